/*
 * Stand-in for lzy ImagePicker's com.lzy.imagepicker.loader.ImageLoader (the picker library is
 * served by no registry we can use). The app's GlideImageLoader implements it; the picker's
 * screens show their images through it.
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);

    void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height);

    void clearMemoryCache();
}
