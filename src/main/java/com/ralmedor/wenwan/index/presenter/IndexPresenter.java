package com.ralmedor.wenwan.index.presenter;

import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.index.IndexInterface;
import com.ralmedor.wenwan.index.model.IndexInfoModel;
import com.ralmedor.wenwan.tool.OkHttpClientManager;

import java.io.IOException;

/**
 * Fetches one page of the home feed and passes the parsed model, or the IOException of a failed
 * request, to the caller.
 */
public class IndexPresenter  {

    /**
     * 需要在构造函数中有context的处理
     */

        private Context context;
    public IndexPresenter(Context context) {
        this.context = context;
    }
    /**
     *  请求首页数据，结果交给回调接口
     * @param callback
     * @param page
     * @param kind
     */
    public void IndexHttp(final IndexInterface callback,int page,int kind) {
        // The loading overlay is hidden on both failure and success.
        Home.home.load(View.VISIBLE);
        // The page size is fixed at 20; kind is passed through unchanged.
        OkHttpClientManager.getAsyn("/wenwan/index/index?page="+page+"&pagesize=20&kind="+kind, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                //隐藏加载页面
                Home.home.load(View.GONE);
                callback.next(e);
            }

            @Override
            public void onResponse(String response) {
                Home.home.load(View.GONE);
                //解析返回的数据
                IndexInfoModel indexInfoModel = new Gson().fromJson(response,IndexInfoModel.class);
                callback.next(indexInfoModel);
            }



        });

    }






}
