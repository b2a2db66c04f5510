/*
 * Shows a paged, filterable list of goods beneath a header of slides and shortcut buttons.
 * onCreateView resets the paging state, builds the list and its listeners, and asks IndexPresenter
 * for page 1. Each answer comes back through next. On the first success, next builds the header
 * views; it then either replaces the list (page 1) or appends to it. The fields page and kind are
 * shared by pull-to-refresh, load-more and the eight kind buttons. addGoods keeps every loaded
 * good in adapter order, so that click handlers can look up the good behind a position.
 */
package com.ralmedor.wenwan.index;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.base.FragmentBase;
import com.ralmedor.wenwan.index.adapter.IndexQuickAdapter;
import com.ralmedor.wenwan.index.model.IndexInfoModel;
import com.ralmedor.wenwan.index.presenter.IndexPresenter;
import com.ralmedor.wenwan.shop.home.ShopHome;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
import com.ralmedor.wenwan.web.Web;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Index extends FragmentBase implements IndexInterface {

    private Banner banner;
    /**
     * Slides from the latest successful response; banner() reads them when it builds the header.
     */
    private List<IndexInfoModel.DataBean.SlideBean> slide;
    /**
     * Goods from the latest response only; next overwrites them on each success, and choosing a
     * kind sets them to null.
     */
    private List<IndexInfoModel.DataBean.GoodsBean> goods;
    /**
     * Every good loaded since the last page 1, in the same order as the adapter's data; item and
     * child clicks index into this list by position.
     */
    private List<IndexInfoModel.DataBean.GoodsBean> addGoods = new ArrayList<>();
    private IndexPresenter index;
    private IndexQuickAdapter mAdapter;
    /**
     * One-based number of the page last requested; load-more raises it before the request, and a
     * failed load-more lowers it again.
     */
    public int page = 1;
    public int pageSize = 20;
    /**
     * Kind filter sent with every request: 0 means no filter, 1 to 8 means the kind button at
     * index 0 to 7.
     */
    public int kind = 0;

    RecyclerView recyclerView;
    MaterialHeader header;
    SmartRefreshLayout refreshLayout;

    /**
     * banner
     */
    private void banner() {

        // Builds the three header views (banner, shortcut column, kind buttons), in the order they
        // are added to the adapter; next calls this only while banner is null, so it runs once per
        // created view. Titles are collected even when slide is null; in that case the banner gets
        // an empty title list and no images or click handler.
        ArrayList<String> list_title = new ArrayList<>();
        if (this.slide != null)
            for (int i = 0; i < this.slide.size(); i++)
                list_title.add(this.slide.get(i).getTitle());

        //创建头部
        this.banner = (Banner) LayoutInflater.from(this.getContext()).inflate(R.layout.listitem_movie_header, recyclerView, false);
        this.banner.setImageLoader(new GlideImageLoader());
        this.banner.setDelayTime(3500);
        this.banner.setBannerTitles(list_title);
        this.banner.setIndicatorGravity(5);
        if (this.slide != null) {
            ArrayList<String> image_list = new ArrayList<>();
            // href is filled in the same order as image_list, so a banner click position selects
            // the link of the slide shown.
            final ArrayList<String> href = new ArrayList<>();
            Iterator<IndexInfoModel.DataBean.SlideBean> iterator = this.slide.iterator();

            while (iterator.hasNext()) {
                IndexInfoModel.DataBean.SlideBean slideBean = iterator.next();
                image_list.add(slideBean.getImage());
                href.add(slideBean.getHref());
            }
            this.banner.setImages(image_list);
            this.banner.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    Intent intent;
                    try {
                        String url = href.get(position);
                        // A link is read in one of three ways. If it has a "?" after its first
                        // character and does not start with "http", the part before "?" is an
                        // activity class name and each name=value pair becomes a string extra:
                        // "a.B?id=3&t" opens a.B with extra id="3", and "t" is skipped because it
                        // has no "=". Any link starting with "http", with or without "?", opens
                        // Web with the link as href. Anything else is taken whole as a class name.
                        int pos = url.indexOf("?");
                        if (pos > 0 && !url.startsWith("http")) {
                            intent = new Intent(getContext(), Class.forName(url.substring(0, pos)));
                            String[] params = url.substring(pos + 1).split("&");
                            int i = 0;
                            while (i < params.length) {
                                int k = params[i].indexOf('=');
                                if (k != -1)
                                    intent.putExtra(params[i].substring(0, k), params[i].substring(k + 1));
                                i++;
                            }
                        } else if (url.startsWith("http")) {
                            intent = new Intent(getContext(), Web.class);
                            intent.putExtra("href", url);
                        } else {
                            intent = new Intent(getContext(), Class.forName(url));
                        }

                        getContext().startActivity(intent);
                    } catch (ClassNotFoundException e) {

                    }
                }
            });
        }

        //开始轮播
        this.banner.start();

        //将头部添加到mAdapter

        mAdapter.addHeaderView(banner);

        mAdapter.openLoadAnimation();

        //填充头部
        View column = LayoutInflater.from(this.getContext()).inflate(R.layout.index_column, recyclerView, false);

        // Second header, shown below the banner, with the four shortcut buttons.
        mAdapter.addHeaderView(column);

        //商城
        column.findViewById(R.id.shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), ShopHome.class);
                startActivity(intent);
            }
        });
        //拍卖馆
        column.findViewById(R.id.auction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), Web.class);
                intent.putExtra("href", "http://app.example/wenwan/auction/lis");
                intent.putExtra("title", "拍卖图录");
                startActivity(intent);
            }
        });
        //新闻动态
        column.findViewById(R.id.news).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), Web.class);
                intent.putExtra("href", "http://app.example/wenwan/art/main");
                intent.putExtra("title", "在线专家");
                startActivity(intent);
            }
        });
        //证书查询
        column.findViewById(R.id.cert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getContext(), Web.class);
                intent.putExtra("href", "http://app.example/wenwan/cert_new/main");
                intent.putExtra("title", "证书查询");
                startActivity(intent);
            }
        });

        // Third header, holding the eight kind buttons; final so that their listeners can reach
        // its labels.
        final View head = LayoutInflater.from(this.getContext()).inflate(R.layout.index_head, recyclerView, false);
        mAdapter.addHeaderView(head);

        // The two arrays are paired by index: button re_id[i] highlights label tv_id[i].
        final int[] re_id = {R.id.re_kind_1, R.id.re_kind_2, R.id.re_kind_3, R.id.re_kind_4, R.id.re_kind_5, R.id.re_kind_6, R.id.re_kind_7, R.id.re_kind_8};
        final int[] tv_id = {R.id.tv_kind_1, R.id.tv_kind_2, R.id.tv_kind_3, R.id.tv_kind_4, R.id.tv_kind_5, R.id.tv_kind_6, R.id.tv_kind_7, R.id.tv_kind_8};
        for (int i = 0; i < 8; i++) {
            // j fixes the loop index for this listener; the listener uses it as the button's
            // zero-based index.
            final int j = i;
            head.findViewById(re_id[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the chosen kind again clears the filter, and tapping another kind
                    // selects it. For example, with j = 2, kind 3 becomes 0, and kind 0 or 5
                    // becomes 3.
                    if (kind - 1 == j)
                        kind = 0;
                    else
                        kind = j + 1;

                    // Every label is recoloured, so at most the chosen one is highlighted, and
                    // none is when kind is back to 0.
                    for (int k = 0; k < 8; k++) {
                        TextView tv = head.findViewById(tv_id[k]);

                        if (k == j && kind > 0)
                            tv.setTextColor(0xffffc125);
                        else
                            tv.setTextColor(0xff353535);
                    }
                    // Starting again from page 1 makes next replace the list and addGoods instead
                    // of appending to them.
                    page = 1;
                    goods = null;
                    index.IndexHttp(Index.this, page, kind);

                    mAdapter.openLoadAnimation();
                }
            });
        }
    }

    /**
     * Offset of position from the first position of the current page, since the expression reduces
     * to position - (page - 1) * pageSize. For example, page 3 with pageSize 20 and position 45
     * gives 45 - 39 - 1 = 5.
     */
    public int getPageNumber(int position) {
        return position - ((this.page - 1) * this.pageSize - 1) - 1;
    }

    @Override
    public void next(Object res) {

        // Only an IndexInfoModel counts as success; any other object ends up in the failure
        // branch.
        if (res instanceof IndexInfoModel) {
            IndexInfoModel model = (IndexInfoModel) res;
            this.slide = model.getData().getSlide();
            this.goods = model.getData().getGoods();

            if (banner == null) {
                banner();
            }

            // Page 1 resets both the adapter and addGoods to the new goods, while later pages
            // append the same goods to both. This keeps positions in addGoods aligned with the
            // adapter.
            if (this.page == 1) {
                this.addGoods.clear();
                this.addGoods.addAll(this.goods);
                this.mAdapter.replaceData(this.goods);
                this.refreshLayout.finishRefresh();
            } else {
                this.mAdapter.addData(this.goods);
                this.addGoods.addAll(this.goods);
                this.refreshLayout.finishLoadMore();
            }

        } else {
            // A failed request (IndexPresenter passes its IOException) ends the indicator of the
            // gesture that sent it; a page that failed to load is asked for again next time.
            if (this.page == 1) {
                this.refreshLayout.finishRefresh(false);
            } else {
                this.page--;
                this.refreshLayout.finishLoadMore(false);
            }
        }
    }

    /**
     * Banner image loader that hands each path to Glide, bound to the application context rather
     * than to the fragment.
     */
    public class GlideImageLoader extends ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            com.bumptech.glide.Glide.with(context.getApplicationContext()).load(path).into(imageView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.index_index, container, false);

        header = root.findViewById(R.id.header);
        recyclerView = root.findViewById(R.id.recyclerView);
        refreshLayout = root.findViewById(R.id.refreshLayout);

        //检查版本更新
        this.checkVersion();

        // A view made again for this fragment starts over: page 1 of all kinds, and its new
        // adapter gets the banner and the heads again.
        page = 1;
        kind = 0;
        banner = null;

        //请求数据
        index = new IndexPresenter(getContext());
        index.IndexHttp(this, this.page, this.kind);

        mAdapter = new IndexQuickAdapter();
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        recyclerView.setAdapter(mAdapter);


        final ImageView btn_top = root.findViewById(R.id.btn_top);
        // One-column grid whose span lookup also acts as a scroll watcher. The lookup is asked
        // about positions as they are laid out, so the back-to-top button appears once a position
        // above 10 is laid out and hides for positions 0 to 10; every item still takes the single
        // span.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int visibility = btn_top.getVisibility();
                if (position > 10) {
                    if (visibility == View.GONE)
                        btn_top.setVisibility(View.VISIBLE);
                } else {
                    if (visibility == View.VISIBLE)
                        btn_top.setVisibility(View.GONE);
                }
                return 1;
            }
        });
        // This manager replaces the two set earlier, so the one-column grid with the scroll
        // watcher is the one in use.
        recyclerView.setLayoutManager(gridLayoutManager);

        btn_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.smoothScrollToPosition(0);
            }
        });
        //分享
        ImageView btn_share = root.findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Opens the good at this position in addGoods in Detail, passing its id.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                Intent intent = new Intent(getContext(), Detail.class);
                intent.putExtra("id", addGoods.get(position).getId());
                startActivity(intent);
            }
        });

        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {

                Intent intent;

                switch (view.getId()) {
                    case R.id.tv_collect:
                        // The good's id and its collect state are read at tap time; the response
                        // then flips the state relative to that captured value.
                        final String id = addGoods.get(position).getId();
                        final int collect = addGoods.get(position).getCollect();

                        // A failed request leaves the collect state and the display unchanged.
                        OkHttpClientManager.getAsyn("/wenwan/collect/main?goods_id=" + id , new OkHttpClientManager.StringCallback() {
                            @Override
                            public void onFailure(Request request, IOException e) {

                            }

                            @Override
                            public void onResponse(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);

                                    // A code of -1 shows the server's message and keeps the
                                    // current collect state.
                                    if (object.getInt("code") == -1) {
                                        Toast.makeText(getContext(), object.getString("msg"), Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    // Collect flips between 1 and 0, and notifyDataSetChanged
                                    // redraws the rows from the updated goods.
                                    if (collect == 1) {
                                        Toast.makeText(getContext(), "取消了", Toast.LENGTH_SHORT).show();
                                        addGoods.get(position).setCollect(0);
                                        mAdapter.tv_collect.setSelected(false);
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(getContext(), "收藏了", Toast.LENGTH_SHORT).show();
                                        addGoods.get(position).setCollect(1);
                                        mAdapter.tv_collect.setSelected(true);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        break;
                    case R.id.tv_comment:

                        // Same Detail screen as an item click, with from = 1 added.
                        intent = new Intent(getContext(), Detail.class);
                        intent.putExtra("id", addGoods.get(position).getId());
                        intent.putExtra("from", 1);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }

            }
        });

        /**
         * 下拉刷新
         */
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
                // Refresh reloads page 1 under the current kind filter, so a chosen kind survives
                // the pull.
                page = 1;
                index.IndexHttp(Index.this, page, kind);
            }
        });

        /**
         * 加载更多
         */
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // The page number is raised before the request; if the request fails, next lowers
                // it so that the next load-more asks for the same page.
                page = page + 1;
                index.IndexHttp(Index.this, page, kind);
            }
        });

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
