package com.ralmedor.wenwan.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that asks its listener for the next page when the user scrolls to its end, showing
 * "加载中..." in the footer meanwhile. After loadFinish it asks no more and the footer says
 * "没有更多了"; a new adapter starts over.
 */
public class LoadListView extends ListView implements AbsListView.OnScrollListener {
    private TextView footer;
    private OnLoadMoreListener listener;
    private boolean isLoading = false;
    private boolean isFinish = false;
    private int lastVisibleItem;
    private int totalItemCount;

    public LoadListView(Context context) {
        super(context);
        init(context);
    }

    public LoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // The footer row wraps the text, so hiding the text leaves no empty row behind.
        LinearLayout box = new LinearLayout(context);
        footer = new TextView(context);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        footer.setPadding(0, pad, 0, pad);
        footer.setGravity(Gravity.CENTER);
        footer.setVisibility(View.GONE);
        box.addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(box, null, false);
        setOnScrollListener(this);
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        isLoading = false;
        isFinish = false;
        footer.setVisibility(View.GONE);
        super.setAdapter(adapter);
    }

    /** The page asked for is on its way: the footer goes away and the end may ask again. */
    public void loadComplete() {
        isLoading = false;
        footer.setVisibility(View.GONE);
    }

    /** There are no more pages. */
    public void loadFinish() {
        isLoading = false;
        isFinish = true;
        footer.setText("没有更多了");
        footer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.lastVisibleItem = firstVisibleItem + visibleItemCount;
        this.totalItemCount = totalItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && lastVisibleItem == totalItemCount
                && !isLoading && !isFinish && listener != null) {
            isLoading = true;
            footer.setText("加载中...");
            footer.setVisibility(View.VISIBLE);
            listener.loadMore();
        }
    }

    public interface OnLoadMoreListener {
        void loadMore();
    }
}
