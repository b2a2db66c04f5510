package com.ralmedor.wenwan.tool.nineGrid;

import android.content.Context;

import java.util.List;

/**
 * The pictures a NineGridView shows, and what a tap on one of them does.
 */
public abstract class NineGridViewAdapter {
    protected Context context;
    private List<ImageInfo> imageInfo;

    public NineGridViewAdapter(Context context, List<ImageInfo> imageInfo) {
        this.context = context;
        this.imageInfo = imageInfo;
    }

    public List<ImageInfo> getImageInfo() {
        return imageInfo;
    }

    /** Called when the index-th picture of the grid is tapped. */
    protected abstract void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo);
}
