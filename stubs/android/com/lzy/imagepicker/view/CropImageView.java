/*
 * Stand-in for lzy ImagePicker's com.lzy.imagepicker.view.CropImageView (the picker library is
 * served by no registry we can use). Only its Style enum is used (ImagePicker.setStyle); this
 * stand-in has no crop screen, the callers turn cropping off.
 */
package com.lzy.imagepicker.view;

public class CropImageView {

    public enum Style {
        RECTANGLE, CIRCLE
    }
}
