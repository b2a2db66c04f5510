/*
 * A tap builds an intent to ImagePreviewActivity carrying the grid's whole list and the tapped
 * index, under the keys that activity reads.
 */
package com.ralmedor.wenwan.tool.nineGrid.preview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralmedor.wenwan.tool.nineGrid.ImageInfo;
import com.ralmedor.wenwan.tool.nineGrid.NineGridView;
import com.ralmedor.wenwan.tool.nineGrid.NineGridViewAdapter;

import java.io.Serializable;
import java.util.List;

/**
 * Nine grid adapter whose pictures open the big-picture preview, starting at the tapped one.
 */
public class NineGridViewClickAdapter extends NineGridViewAdapter {

    public NineGridViewClickAdapter(Context context, List<ImageInfo> imageInfo) {
        super(context, imageInfo);
    }

    @Override
    protected void onImageItemClick(Context context, NineGridView nineGridView, int index, List<ImageInfo> imageInfo) {
        Intent intent = new Intent(context, ImagePreviewActivity.class);
        Bundle bundle = new Bundle();
        // The list itself must implement Serializable, as ArrayList does; any other kind of list
        // fails this cast with a ClassCastException.
        bundle.putSerializable(ImagePreviewActivity.IMAGE_INFO, (Serializable) imageInfo);
        bundle.putInt(ImagePreviewActivity.CURRENT_ITEM, index);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
