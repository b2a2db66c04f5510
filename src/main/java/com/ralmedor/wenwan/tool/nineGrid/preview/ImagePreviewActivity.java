/*
 * onCreate reads the list and the start index from the intent. A ViewPager then makes one
 * ImageView per page on demand and removes it when the pager drops the page. Each page uses the
 * shared NineGridView loader: a cached thumbnail first, then the big picture. The counter is set
 * once for the start page and again on each page change.
 */
package com.ralmedor.wenwan.tool.nineGrid.preview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.tool.nineGrid.ImageInfo;
import com.ralmedor.wenwan.tool.nineGrid.NineGridView;

import java.util.List;

/**
 * Shows the big pictures of "IMAGE_INFO" one page each, from "CURRENT_ITEM", with an "n/total"
 * counter. A tap on a picture closes the preview.
 */
public class ImagePreviewActivity extends Activity {
    public static final String IMAGE_INFO = "IMAGE_INFO";
    public static final String CURRENT_ITEM = "CURRENT_ITEM";

    private List<ImageInfo> imageInfo;
    private TextView tvPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nine_grid_preview);

        // The extra must be present, since getCount and showPager call size on it.
        imageInfo = (List<ImageInfo>) getIntent().getSerializableExtra(IMAGE_INFO);
        // Without the extra, the preview opens on the first picture.
        int current = getIntent().getIntExtra(CURRENT_ITEM, 0);

        tvPager = findViewById(R.id.tv_pager);
        ViewPager viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageInfo.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page object is the ImageView itself, so an identity check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImagePreviewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                ImageInfo info = imageInfo.get(position);
                NineGridView.ImageLoader loader = NineGridView.getImageLoader();
                // Without a loader, pages stay blank.
                if (loader != null) {
                    // The thumbnail, when already in memory, shows until the big picture arrives.
                    Bitmap cached = loader.getCacheImage(info.thumbnailUrl);
                    if (cached != null) {
                        imageView.setImageBitmap(cached);
                    }
                    loader.onDisplayImage(ImagePreviewActivity.this, imageView, info.bigImageUrl);
                }
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same view that instantiateItem added and returned.
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPager(position);
            }
        });
        viewPager.setCurrentItem(current);
        // Set directly, because no page change fires when the start page is already the pager's
        // current one, as with index 0.
        showPager(current);
    }

    private void showPager(int position) {
        // Position 2 of 5 pictures shows "3/5".
        tvPager.setText((position + 1) + "/" + imageInfo.size());
    }
}
