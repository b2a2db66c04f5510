/*
 * setAdapter rebuilds the children: one ImageView per picture up to MAX_SIZE, then it picks the
 * column count and starts each thumbnail load. onMeasure derives a square cell size from the
 * available width. onLayout places the children row by row from columns and cellSize, so it relies
 * on a measure pass after the latest setAdapter, which requestLayout asks for. The loader is
 * static and is shared by every grid and by the preview.
 */
package com.ralmedor.wenwan.tool.nineGrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Shows up to 9 pictures in a grid: one picture in one column, 2 or 4 in two columns, otherwise
 * three columns. Pictures are loaded through the app-wide ImageLoader.
 */
public class NineGridView extends ViewGroup {

    private static final int MAX_SIZE = 9;
    /**
     * While it is null, grid cells stay empty.
     */
    private static ImageLoader mImageLoader;

    /**
     * 3 dp in pixels: with density 2 the gap is 6 px.
     */
    private int gap;
    private int columns = 1;
    private int cellSize;

    public NineGridView(Context context) {
        this(context, null);
    }

    public NineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (3 * context.getResources().getDisplayMetrics().density);
    }

    public static void setImageLoader(ImageLoader imageLoader) {
        mImageLoader = imageLoader;
    }

    public static ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public void setAdapter(final NineGridViewAdapter adapter) {
        removeAllViews();
        final List<ImageInfo> imageInfo = adapter.getImageInfo();
        // Pictures past the ninth get no cell, but the full list still goes to the click handler.
        int count = Math.min(imageInfo.size(), MAX_SIZE);
        // 1 picture gives 1 column; 2 or 4 give 2 columns, so 4 makes a 2×2 block; 3, 5 and more
        // give 3 columns.
        columns = count == 1 ? 1 : (count == 2 || count == 4) ? 2 : 3;
        for (int i = 0; i < count; i++) {
            final int index = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onImageItemClick(getContext(), NineGridView.this, index, imageInfo);
                }
            });
            addView(imageView);
            if (mImageLoader != null) {
                mImageLoader.onDisplayImage(getContext(), imageView, imageInfo.get(i).thumbnailUrl);
            }
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec's size is used whatever its mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int count = getChildCount();
        int height = 0;
        if (count > 0) {
            // Ceiling division: 5 pictures in 3 columns gives (5 + 2) / 3 = 2 rows.
            int rows = (count + columns - 1) / columns;
            // Width 306, no padding, gap 3 and 3 columns gives (306 − 6) / 3 = 100, and 2 rows are
            // then 2·100 + 3 = 203 high. Pixels lost to the integer division stay empty on the
            // right.
            cellSize = (width - getPaddingLeft() - getPaddingRight() - gap * (columns - 1)) / columns;
            height = rows * cellSize + gap * (rows - 1);
            int spec = MeasureSpec.makeMeasureSpec(cellSize, MeasureSpec.EXACTLY);
            for (int i = 0; i < count; i++) {
                getChildAt(i).measure(spec, spec);
            }
        }
        // With no children, the height is only the vertical padding.
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // Row-major order: with 3 columns, child 4 lands in column 1 of row 1.
            int left = getPaddingLeft() + (i % columns) * (cellSize + gap);
            int top = getPaddingTop() + (i / columns) * (cellSize + gap);
            getChildAt(i).layout(left, top, left + cellSize, top + cellSize);
        }
    }

    /** Loads the pictures of every grid and preview; set once by the app at start. */
    public interface ImageLoader {
        void onDisplayImage(Context context, ImageView imageView, String url);

        /** A picture already in memory for the url, or null. */
        Bitmap getCacheImage(String url);
    }
}
