package com.ralmedor.wenwan;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over a fixed list of views, one page per view (Demo's image pages).
 */
public class MyPageAdapter extends PagerAdapter {

    private ArrayList<View> viewlist;

    /**
     * The pages are ready-made views, so the context Demo passes is not needed to build them.
     */
    public MyPageAdapter(ArrayList<View> viewlist, Context context) {
        this.viewlist = viewlist;
    }

    @Override
    public int getCount() {
        return viewlist.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewlist.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
