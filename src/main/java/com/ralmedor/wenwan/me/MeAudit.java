/*
 * Lists the user's appraisal records page by page in a LoadListView. onStart and the three filter
 * buttons go back to page 1 with a fresh list and call refresh, while reaching the end of the list
 * calls loadMore, which asks for the next page. refresh requests one page for the current type,
 * page and saleType and appends its rows to the shared list. A page-1 response builds a new
 * MeAuditSimpleAdapter over that list, and later pages only notify the existing adapter.
 */
package com.ralmedor.wenwan.me;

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

public class MeAudit extends ActivityBase implements LoadListView.OnLoadMoreListener {
	/**
	 * Page number sent with the next request; it starts at 1, goes up by one for each load-more
	 * and down by one when a request fails.
	 */
	public int page = 1;

	protected MeAuditSimpleAdapter adapter;

	private LoadListView listView;
	private List<Map<String, Object>> list;

	protected String type;
	protected MeAudit meAudit;

	/**
	 * Waits 200 ms, then moves to the next page and starts its request; loadComplete runs as soon
	 * as the request is sent, not when the response arrives.
	 */
	public void loadMore() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				page++;
				refresh();
				listView.loadComplete();
			}
		}, 200);
	}

	/**
	 * Sale filter sent as saleType: 0, 1 or -1, set by the all, ing and shelves buttons
	 * respectively.
	 */
	private int saleType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_audit_main);
		listView = findViewById(R.id.audit_list);
		meAudit = this;
		listView.setLoadMoreListener(this);

		// The launching Intent must carry a "type" extra, because equals is called on it directly
		// below; the value "3" also shows the sale filter row.
		type = getIntent().getStringExtra("type");
		new Title().init(this).name("我的鉴定");

		if (type.equals("3")) {
			findViewById(R.id.sale).setVisibility(View.VISIBLE);
		}

		// Each filter button stores its saleType and calls onStart, which clears the list and
		// reloads from page 1.
		findViewById(R.id.all).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				saleType = 0;
				page = 1;
				onStart();
			}
		});

		findViewById(R.id.ing).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				saleType = 1;
				page = 1;
				onStart();
			}
		});

		findViewById(R.id.shelves).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				saleType = -1;
				page = 1;
				onStart();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// A new list and page 1 on every start, so a page-1 load replaces earlier rows instead of
		// appending to them.
		page = 1;
		list = new ArrayList<Map<String, Object>>();
		refresh();
	}

	protected void refresh() {
		final ProgressBar loading = findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		// For example, type 3, page 2 and the shelves filter give
		// /wenwan/audit/main?type=3&page=2&saleType=-1.
		String url = "/wenwan/audit/main?type=" + type + "&page=" + page + "&saleType=" + saleType;
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.StringCallback() {

			@Override
			public void onFailure(Request request, IOException e) {
				loading.setVisibility(View.GONE);
				// The failed page is asked for again on the next load.
				page--;
				e.printStackTrace();
			}

			@Override
			public void onResponse(String response) {
				try {
					loading.setVisibility(View.GONE);
					JSONObject json = new JSONObject(response);
					int code = json.getInt("code");
					// A code of -1 leaves the list as it was; only the spinner has been hidden.
					if (code == -1) {

					} else {
						JSONArray data = json.getJSONArray("data");
						Empty empty = new Empty().init(meAudit);
						// An empty page 1 still rebuilds the adapter, so rows from an earlier
						// filter are cleared before the empty view shows; an empty later page
						// tells the list there is nothing more to load.
						if (data.length() == 0) {
							if (page == 1) {
								reset();
								empty.setText("暂无数据，快去鉴定吧！").home(2).show();
							} else {
								listView.loadFinish();
							}
						} else {
							empty.hide();
							for (int i = 0; i < data.length(); i++) {
								// Numeric fields are stored as Integer because the adapter unboxes
								// them with int casts; any missing field throws JSONException,
								// which ends the loop and skips the redraw below.
								Map<String, Object> map = new HashMap<String, Object>();
								JSONObject item = data.getJSONObject(i);
								map.put("id", item.getString("id"));
								map.put("sn", item.getString("sn"));
								map.put("photo", item.getString("photo"));
								map.put("sid", item.getInt("sid"));
								map.put("is_shelves", item.getInt("is_shelves"));
								map.put("is_top", item.getInt("is_top"));
								map.put("name", item.getString("name"));
								map.put("size", item.getString("size"));
								map.put("kind", item.getString("kind"));
								map.put("created", item.getString("created"));
								map.put("type", item.getString("type"));
								map.put("note", item.getString("note"));
								map.put("type_key", item.getInt("type_key"));
								map.put("expert_status", item.getInt("expert_status"));
								map.put("charge_status", item.getInt("charge_status"));
								map.put("is_public", item.getInt("is_public"));
								list.add(map);
							}
							// Page 1 needs a new adapter; later pages rely on the adapter made by
							// an earlier page-1 response over this same list.
							if (page == 1) {
								reset();
							} else {
								adapter.notifyDataSetChanged();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	protected void reset() {
		// Keys and view ids pair by position, so sn fills tv_id, photo fills audit_photo and so
		// on; the adapter keeps this list object itself, not a copy.
		adapter = new MeAuditSimpleAdapter(meAudit, list, R.layout.me_audit_simple,
				new String[] { "sn", "photo", "name", "note", "type" }, new int[] { R.id.tv_id, R.id.audit_photo,
						R.id.audit_name, R.id.audit_note, R.id.audit_type });
		listView.setAdapter(adapter);
	}
}
