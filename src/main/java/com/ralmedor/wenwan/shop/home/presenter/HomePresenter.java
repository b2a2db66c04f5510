/*
 * Fetches one page of goods for a category and hands the parsed HomeInfoModel, or the failure, to
 * a HomeInterface callback. It shows ShopHome's loading spinner before the request and hides it
 * when the request finishes.
 */
package com.ralmedor.wenwan.shop.home.presenter;

import android.content.Context;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.shop.home.HomeInterface;
import com.ralmedor.wenwan.shop.home.ShopHome;
import com.ralmedor.wenwan.shop.home.model.HomeInfoModel;
import com.ralmedor.wenwan.tool.OkHttpClientManager;

import java.io.IOException;

public class HomePresenter {

    private Context context;

    public HomePresenter(Context context){
        this.context = context;
    }


    public  void  HomeHttp(final HomeInterface next, final int page, final int kind){
        // Goes through the static ShopHome.shopHome whatever callback is passed, so that field
        // must be set before any call.
        ShopHome.shopHome.loadStatus(1);
        // Only a path is passed to OkHttpClientManager; page size is fixed at 20, the same as
        // ShopHome.pageSize.
        String url = "/wenwan/shop/main?page="+page+"&pagesize=20&kind="+kind;
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // The spinner is hidden on failure too, and next gets the IOException, so the
                // caller's refresh and load-more indicators are finished on this path as well.
                ShopHome.shopHome.loadStatus(0);
                next.next(e);
            }

            @Override
            public void onResponse(String response) {
                ShopHome.shopHome.loadStatus(0);
                Gson gson = new Gson();
                // The whole response body is mapped onto HomeInfoModel by Gson.
                HomeInfoModel model = gson.fromJson(response, HomeInfoModel.class);
                next.next(model);
            }
        });

    }

}
