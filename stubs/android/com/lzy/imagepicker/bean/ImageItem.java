/*
 * Stand-in for lzy ImagePicker's com.lzy.imagepicker.bean.ImageItem (the picker library is served
 * by no registry we can use). One picked image: its file path on the device.
 */
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {

    public String path;
}
