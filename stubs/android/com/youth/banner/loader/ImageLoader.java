/*
 * Stand-in for youth Banner 1.4's com.youth.banner.loader.ImageLoader (the banner library is
 * served by no registry we can use). The app subclasses it to load one banner image into the
 * banner's ImageView.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
