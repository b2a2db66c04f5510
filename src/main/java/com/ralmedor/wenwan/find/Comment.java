/*
 * Shows the signed-in user's comments, fetched one page at a time, with two tabs: type 0, the
 * comments the user wrote, and type 1, the comments the user received. onStart clears the list,
 * sets page back to 1 and calls refresh. refresh asks the server for the current page and type,
 * then appends the parsed rows to the shared list. Page 1 binds a new adapter, and later pages
 * only notify it. Scrolling to the end calls loadMore, which moves page forward. A tab click sets
 * type and calls onStart directly to reload from the first page.
 */
package com.ralmedor.wenwan.find;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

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

public class Comment extends ActivityBase implements LoadListView.OnLoadMoreListener
{

	/**
	 * Page number sent in the query; the value 1 also decides whether refresh builds a new adapter
	 * or only notifies the existing one.
	 */
	public int page;
	private Comment activity;
	private List<Map<String, Object>> list;
	protected CommentSimpleAdapter adapter;
	private LoadListView listView;
	/**
	 * Selects the tab sent to the server; it starts as 0 because it is an int field, and the tab
	 * clicks set it to 0 or 1.
	 */
	public int type;
	@Override
	public void loadMore()
	{
		// After 200 ms the page number goes up and the next request is sent. loadComplete runs
		// right after that request starts, not when its reply arrives.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				Comment.this.page++;
				Comment.this.refresh();
				Comment.this.listView.loadComplete();
			}
		}, 200);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_collect_main);
		listView = findViewById(R.id.collect_list);
		activity = this;
		page = 1;
		listView.setLoadMoreListener(this);
		new Title().init(this).name("我的评论");
		findViewById(R.id.type).setVisibility(View.VISIBLE);
		final TextView myTv = findViewById(R.id.my_name);
		final TextView reTv = findViewById(R.id.receive_name);
		myTv.setTextColor(getResources().getColor(R.color.title));
		findViewById(R.id.my).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// onStart is called directly, so the reload works the same way as a first start: a
				// new list and page 1.
				type = 0;
				page = 1;
				myTv.setTextColor(getResources().getColor(R.color.title));
				reTv.setTextColor(getResources().getColor(R.color.textColor));
				onStart();
			}
		});
		findViewById(R.id.receive).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				type = 1;
				page = 1;
				myTv.setTextColor(getResources().getColor(R.color.textColor));
				reTv.setTextColor(getResources().getColor(R.color.title));
				onStart();
			}
		});
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Each start begins with a fresh list from page 1. Page 1 binds an adapter to it, and later
		// pages append to this same list and only notify.
		list = new ArrayList<Map<String, Object>>();
		page = 1;
		refresh();
	}


	protected void refresh()
	{
		final ProgressBar loading = findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		// For example page 2 of the received tab requests "/wenwan/comment/my?page=2&type=1".
		OkHttpClientManager.getAsyn("/wenwan/comment/my?page="+page+"&type="+type, new OkHttpClientManager.StringCallback()
		{
			@Override
			public void onFailure(Request request, IOException e)
			{
				loading.setVisibility(View.GONE);
				e.printStackTrace();
			}
			@Override
			public void onResponse(String str)
			{
				try
				{
					loading.setVisibility(View.GONE);
					//解析数据
					JSONObject object = new JSONObject(str);

					Empty empty = new Empty().init(activity);
					// A code of -1 leaves the list unchanged; the spinner was already hidden
					// above.
					if (object.getInt("code") == -1)
					{
						return;
					}
					JSONArray data = object.getJSONArray("data");
					// An empty page means different things: on page 1 there are no comments at all
					// and the empty view shows; on a later page it tells the list view there is
					// nothing more to load.
					if (data.length() == 0)
					{
						if (Comment.this.page == 1)
						{
							empty.setText("您还没有评论哦，快去首页看看吧！").home(0).show();
						}
						else
						{
							listView.loadFinish();
						}
						return;
					}
					else
					{
						empty.hide();
					}
					// Each row's fields are copied as strings under fixed keys. getString throws
					// on a missing field, which lands in the catch below, and rows added before
					// that stay in the list.
					for (int i = 0; i < data.length(); i++)
					{
						Map<String,Object> map = new HashMap<String,Object>();
						JSONObject desc = data.getJSONObject(i);
						map.put("id",desc.getString("id"));
						map.put("goods_id",desc.getString("goods_id"));
						map.put("time",desc.getString("created_time"));
						map.put("content",desc.getString("content"));
						map.put("photo",desc.getString("photo"));
						map.put("name",desc.getString("name"));
						map.put("note",desc.getString("note"));
						map.put("nikename",desc.getString("nikename"));//昵称
						map.put("headimg",desc.getString("headimg"));//头像
						list.add(map);
					}
					if (Comment.this.page == 1)
					{
						// The key and view-id arrays pair by index, so "headimg" fills
						// R.id.headimg, "nikename" fills R.id.nikename, and so on.
						adapter = new CommentSimpleAdapter(activity, list, R.layout.find_comment_simple, new String[] {"headimg","nikename","time","content","photo","name","note"}, new int[] {R.id.headimg,R.id.nikename,R.id.time,R.id.content,R.id.photo,R.id.name,R.id.note});
						listView.setAdapter(adapter);
					}else
					{
						adapter.notifyDataSetChanged();
					}
				}
				catch (JSONException e)
				{
					// A malformed reply is only printed, and the list keeps whatever was added
					// before the error.
					e.printStackTrace();
				}
			}
		});
	}
}
