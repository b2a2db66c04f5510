/*
 * Shows a paged list of shop goods, filtered by one of eight category tiles, and refreshes or
 * extends it through pull-to-refresh and load-more gestures. Every request goes through
 * HomePresenter.HomeHttp with the current page and kind. The result comes back in next, which
 * replaces the list when page is 1 and appends otherwise, keeping addGoods in step with the
 * adapter. Item clicks read addGoods by position to open the goods detail page in Web. The static
 * shopHome reference lets the presenter toggle this activity's loading spinner.
 */
package com.ralmedor.wenwan.shop.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.base.ActivityBase;
import com.ralmedor.wenwan.shop.home.adapter.HomeQuickAdapter;
import com.ralmedor.wenwan.shop.home.model.HomeInfoModel;
import com.ralmedor.wenwan.shop.home.presenter.HomePresenter;
import com.ralmedor.wenwan.tool.Title;
import com.ralmedor.wenwan.web.Web;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ShopHome extends ActivityBase implements HomeInterface {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.shop_user_home);
        // Must be set before the first HomeHttp call, which reaches this activity through shopHome
        // to show the spinner. setContentView must come first too, since loadStatus looks up the
        // spinner view.
        ShopHome.shopHome = this;

        new Title().init(this).name("古玩城");

        index = new HomePresenter(this);
        index.HomeHttp(this,page,kind);

        mAdapter = new HomeQuickAdapter();
        recyclerView = findViewById(R.id.HomerecyclerView);
        refreshLayout = findViewById(R.id.HomerefreshLayout);

        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, OrientationHelper.VERTICAL, false));
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                getPageNumber(position);
                Intent intent = new Intent(ShopHome.this,Web.class);
                // addGoods holds every loaded item in adapter order, so the click position indexes
                // it directly; this relies on next adding to both lists the same way.
                intent.putExtra("href", "http://ww.store.example/wenwan/shop/detail?id=" + addGoods.get(position).getId());
                startActivity(intent);
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull final RefreshLayout refreshLayout) {
                // A refresh always restarts at the first page, which makes next replace the list
                // instead of appending.
                page=1;
                index.HomeHttp(ShopHome.this,page,kind);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull final RefreshLayout refreshLayout) {
                // page is advanced before the request; next reads it to choose append, and undoes
                // it if the request fails.
                page++;
                index.HomeHttp(ShopHome.this,page,kind);
            }
        });

        final int[] linearLayouts = {
                R.id.kind_1,
                R.id.kind_2,
                R.id.kind_3,
                R.id.kind_4,
                R.id.kind_5,
                R.id.kind_6,
                R.id.kind_7,
                R.id.kind_8,
        };
        final int[] kindText = {
                R.id.kind_1_name,
                R.id.kind_2_name,
                R.id.kind_3_name,
                R.id.kind_4_name,
                R.id.kind_5_name,
                R.id.kind_6_name,
                R.id.kind_7_name,
                R.id.kind_8_name,
        };
        for(int i=0;i<linearLayouts.length;i++){
            final int k = i;
            findViewById(linearLayouts[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tile index k maps to kind k+1, so kind 0 means no category filter, and
                    // tapping the selected tile again clears it. Example: with kind 3, tapping
                    // tile 2 gives 3-1 == 2, so kind becomes 0; tapping tile 4 sets kind 5.
                    if(kind-1 == k){
                        kind = 0;
                    }else{
                        kind = k+1;
                    }
                    //使点击后变色
                    for(int i=0;i<8;i++){
                        TextView textView = findViewById(kindText[i]);
                        // Only the tapped tile is highlighted, and none when the tap just cleared
                        // the filter.
                        if(i == k && kind > 0){
                            textView.setTextColor(0xFFFFC125);
                        }else{
                            textView.setTextColor(0xFF353535);
                        }
                    }
                    // A new filter starts from page 1, so its response replaces the list.
                    page = 1;
                    goods = null;
                    index.HomeHttp(ShopHome.this,page,kind);
                    mAdapter.openLoadAnimation();
                }
            });
        }

    }

    /**
     * Most recently created instance; HomePresenter calls loadStatus through it.
     */
    public static ShopHome shopHome; //供静态调用


    RecyclerView recyclerView; //列表
    SmartRefreshLayout refreshLayout; //下拉/加载刷新

    private List<HomeInfoModel.DataBean.GoodsBean> addGoods = new ArrayList<>(); //累计数据
    private HomePresenter index;
    private HomeQuickAdapter mAdapter;

    public int page = 1;  //加载分页
    /**
     * Same as the pagesize=20 that HomePresenter puts in the URL; getPageNumber uses it.
     */
    public int pageSize = 20; //加载分页
    public int kind = 0; //分类


    @Override
    public void next(Object ob) {
        // HomeInterface is implemented raw, so anything other than a HomeInfoModel, such as the
        // IOException of a failed request, is taken as failure.
        if(ob instanceof  HomeInfoModel){

            HomeInfoModel model = (HomeInfoModel) ob;
            goods = model.getData().getGoods();
            if(page == 1){
                //刷新
                addGoods.clear();
                addGoods.addAll(goods);
                mAdapter.replaceData(goods);
                refreshLayout.finishRefresh();
            }else{
                //追加
                mAdapter.addData(goods);
                addGoods.addAll(goods);
                refreshLayout.finishLoadMore();
            }


        }else{
            // A failed request (its IOException) ends the indicator of the gesture that sent it;
            // a page that failed to load is asked for again by the next load-more.
            if(page == 1){
                refreshLayout.finishRefresh(false);
            }else{
                page--;
                refreshLayout.finishLoadMore(false);
            }
        }

    }

    private List<HomeInfoModel.DataBean.GoodsBean> goods;

    //获取数组索引
    public int getPageNumber(int position){
        // Reduces to position - (page-1)*pageSize. Example: page 2, pageSize 20, position 25 gives
        // number 20 and 25 - 19 - 1 = 5.
        int number = (this.page-1)*this.pageSize;
        return  position - (number-1) -1;
    }

    public void onDestroyView() {
        super.onDestroy();
    }

    //切换请求状态
    public  void loadStatus(int status){

        ProgressBar bar = findViewById(R.id.loading);
        // Status 1 shows the spinner; any other value hides it.
        if(status == 1){
            bar.setVisibility(View.VISIBLE);
        }else{
            bar.setVisibility(View.GONE);
        }

    }
}
