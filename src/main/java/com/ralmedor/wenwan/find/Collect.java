/*
 * Lists the user's collected goods, one page at a time, in a LoadListView. onStart clears the list
 * and loads page 1. When the list asks for more, loadMore waits 200 ms, increments page and calls
 * refresh again. refresh appends each page's rows to the same list. On page 1 it creates and binds
 * the adapter; on later pages it notifies the existing adapter. An empty first page shows the
 * Empty notice, and an empty later page tells the list there is nothing more to load.
 */
package com.ralmedor.wenwan.find;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.base.ActivityBase;
import com.ralmedor.wenwan.list.LoadListView;
import com.ralmedor.wenwan.tool.Empty;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
import com.ralmedor.wenwan.tool.Title;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Collect extends ActivityBase implements LoadListView.OnLoadMoreListener {
	private List<Map<String, Object>> list;
	private LoadListView listView;
	private CollectSimpleAdapter adapter;
	private Collect collect;
	/**
	 * A 1-based page number sent as the page query parameter.
	 */
	public int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_collect_main);
		
		listView = findViewById(R.id.collect_list);
		listView.setLoadMoreListener(this);
		
		Title title = new Title();
		title.init(this).name("我的收藏");
		
		collect =this;
		page = 1;
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		
		list = new ArrayList<Map<String, Object>>();
		// the list is rebuilt, so loading starts again from the first page
		page = 1;
		
		refresh();
	}
	
	@Override
	public void loadMore() {
		
		// Posted with a 200 ms delay before the next page is requested.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				page++;
				refresh();
				// Called as soon as the request is started; the rows arrive later through the
				// callback.
				listView.loadComplete();
			}
			
		}, 200);
		
	}

	protected void refresh(){
		// Looked up on each call and hidden in both the failure and response callbacks.
		final ProgressBar loading = findViewById(R.id.loading);
		OkHttpClientManager.getAsyn("/wenwan/collect/my?page=" + page, new OkHttpClientManager.StringCallback(){

			@Override
			public void onFailure(Request request, IOException e) {
				loading.setVisibility(View.GONE);	
				e.printStackTrace();
			}

			@Override
			public void onResponse(String str) {
				try{
					loading.setVisibility(View.GONE);
					
					JSONObject json = new JSONObject(str);
					int code = json.getInt("code");
					// A code of -1 returns without a message and leaves the list unchanged.
					if(code == -1){
						return;
					}

					JSONArray data = json.getJSONArray("data");

					// Created before the length check so it can either be shown or hidden below.
					Empty empty = new Empty().init(collect);

					if(data.length() == 0){
						// Only the first page shows the empty notice. An empty page 2 or later
						// means the end was reached, and loadFinish is called.
						if(page == 1){
							empty.setText("您还没有收藏哦，快去首页看看吧！")
							.home(0).show();
						}
						else{
							listView.loadFinish();
						}

						return;
					}else{
						empty.hide();
					}
					
					for(int i = 0; i < data.length(); i++){
						Map<String, Object> map = new HashMap<String, Object>(); 
						JSONObject obj = data.getJSONObject(i);  

						map.put("goods_id", obj.getString("goods_id"));
						// The JSON fields name, note and photo are stored under the collect_ keys
						// that the adapter's flag array expects.
						map.put("collect_name", obj.getString("name"));
						map.put("collect_note", obj.getString("note"));
						map.put("collect_photo", obj.getString("photo"));

						list.add(map);  
					}
					
					// The adapter keeps a reference to this list, so later pages only need a
					// notify. For example, page 1 with 3 rows and page 2 with 2 rows leave 5 rows
					// in the same list.
					if(page == 1){
						adapter = new CollectSimpleAdapter(collect, list, R.layout.find_collect_simple,
								new String[] {"collect_name", "collect_note", "collect_photo"},
								new int[] {R.id.collect_name, R.id.collect_note, R.id.collect_photo});
						listView.setAdapter(adapter);	
					}
					else{
						adapter.notifyDataSetChanged();
					}
				}catch (JSONException e){
					e.printStackTrace();
				}
			}
			
		});
	}

}
