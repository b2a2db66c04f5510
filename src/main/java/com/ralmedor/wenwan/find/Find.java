/*
 * Fragment for the discover page, with a menu list and a two-column "guess" grid. When
 * Config.WenWan is non-empty the menu list is shown, and otherwise a login prompt takes its place.
 * The menu adapter is passed through a Handler message, and handleMessage sets it and stretches
 * the ListView to the height of all its rows. The grid is filled by refresh from
 * "/wenwan/find/main" when the change button is pressed. When Config.ad is set, the grid is shown
 * empty and the button only shows a toast. A grid item click opens Detail with that item's id.
 */
package com.ralmedor.wenwan.find;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.base.FragmentBase;
import com.ralmedor.wenwan.index.Detail;
import com.ralmedor.wenwan.tool.CommomDialog;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
import com.ralmedor.wenwan.user.Login;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Find extends FragmentBase
{
	private List<Map<String, Object>> list;
	protected FindSimpleAdapter adapter;
	/**
	 * Kept so the change button's listener can call refresh on this fragment.
	 */
	protected Find find;
	private ListView listView;
	MyRecyclerViewAdapter mAdapter;//自定义的适配器
	private RecyclerView mRecyclerView;
	
	/**
	 * Receives the menu adapter in msg.obj and sets it on the list. It then adds up each row's
	 * measured height so the ListView is tall enough to show every row at once inside the page's
	 * ScrollView. The loop counts with the adapter field, which _menu sets to the same object it
	 * sends.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			listView.setAdapter((FindSimpleAdapter) msg.obj);
			int totalHeight = 0;
			for (int i = 0; i < adapter.getCount(); i++)
			{
				View listItem = adapter.getView(i, null, listView);
				// Passing 0 for both specs is MeasureSpec.UNSPECIFIED, so each row reports its
				// natural height.
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// One divider between each pair of rows: 3 rows of 100 px with a 2 px divider give 300
			// + 2 × 2 = 304 px.
			params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
			listView.setLayoutParams(params);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.find_main, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		listView = getView().findViewById(R.id.menu_list);
		find = this;
		getView().findViewById(R.id.change).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// With Config.ad set, no request is made; otherwise the grid is reloaded and the
				// outer ScrollView jumps back to the top.
				if(Config.ad){
					Toast.makeText(getContext(),"已关闭",Toast.LENGTH_LONG).show();
					return;
				}
				find.refresh();
				((ScrollView) getView().findViewById(R.id.sv)).fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The menu is rebuilt on every resume, so a login made on another screen shows up when the
		// user returns.
		_menu();
		if(Config.ad){
			// The grid is bound to an empty list here without any request.
			guess(new ArrayList<Map<String, Object>>());
		}
	}

	private void _menu()
	{
		// A non-empty Config.WenWan is treated as signed in; an empty one shows the login prompt
		// and hides the menu.
		if (!"".equals(Config.WenWan))
		{
			getView().findViewById(R.id.re_no_login).setVisibility(View.GONE);
			getView().findViewById(R.id.list).setVisibility(View.VISIBLE);
			list = new ArrayList<Map<String, Object>>();
			adapter = new FindSimpleAdapter(getActivity(), list, R.layout.find_menu_simple, new String[] { "name", "icon" }, new int[] { R.id.name, R.id.icon });
			Message msg = Message.obtain();
			msg.obj = adapter;
			// The adapter reaches the list through the handler, so it is set and measured when the
			// message is handled, not inside this call.
			handler.sendMessage(msg);
		}
		else
		{
			getView().findViewById(R.id.re_no_login).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.list).setVisibility(View.GONE);
			getView().findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{

					new CommomDialog(getActivity(), R.style.dialog, "请先登录或注册？", new CommomDialog.OnCloseListener()
					{
						@Override
						public void onClick(Dialog dialog, boolean confirm)
						{
							if (confirm)
							{
								Intent intent = new Intent(getContext(), Login.class);
								startActivity(intent);
								dialog.dismiss();
							}
						}
					}).setTitle("提示").show();
				}
			});
		}
	}
	
	/**
	 * One method for reading and writing the "wenwan" preferences. An empty value means read:
	 * cache("k", "") returns the stored string, or "" if none. Any other value is written and "ok"
	 * is returned, so an empty string can never be stored this way.
	 */
	public String cache(String key, String value)
	{
		SharedPreferences sharedPre = getActivity().getSharedPreferences("wenwan", Context.MODE_PRIVATE);
		String result = "";
		if ("".equals(value))
		{
			result = sharedPre.getString(key, "");
		}
		else
		{
			SharedPreferences.Editor editor = sharedPre.edit();
			editor.putString(key, value);
			// commit writes synchronously before "ok" is returned.
			editor.commit();
			result = "ok";
		}
		return result;
	}
	public void refresh()
	{
		// The shared loading indicator on Home is shown here and hidden in both the failure and
		// the success path.
		Home.home.load(View.VISIBLE);
		OkHttpClientManager.getAsyn("/wenwan/find/main", new OkHttpClientManager.StringCallback()
		{
			@Override
			public void onFailure(Request request, IOException e)
			{
				Home.home.load(View.GONE);
				e.printStackTrace();
			}

			@Override
			public void onResponse(String str)
			{
				try
				{
					Home.home.load(View.GONE);
					// The page may have been left while the request ran: its view is gone.
					if (getView() == null)
					{
						return;
					}
					//解析数据
					JSONObject object = new JSONObject(str);

					if (object.getInt("code") == -1)
					{
						return;
					}
					// Only data.guess is used: it is turned back into text and parsed again as the
					// array of grid items.
					str = object.getJSONObject("data").getJSONArray("guess").toString();
					JSONArray array = new JSONArray(str);
					List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
					if (array.length() > 0)
					{
						for (int i = 0; i < array.length(); i++)
						{
							JSONObject desc = array.getJSONObject(i);
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("id", desc.getString("id"));
							map.put("photo", desc.getString("photo"));
							map.put("name", desc.getString("name"));
							map.put("expert_status", desc.getString("expert_status"));
							map.put("expert_status_number", desc.getString("expert_status_number"));
							map.put("hits", desc.getString("hits"));
							map.put("nikename", desc.getString("nikename"));
							map.put("headimg", desc.getString("headimg"));
							map.put("created", desc.getString("created"));
							list.add(map);
						}
					}
					// Called even when the array is empty, which binds an empty grid.
					guess(list);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	private void guess(List<Map<String, Object>> list)
	{
		mRecyclerView = getView().findViewById(R.id.recyclerView);//对应xml中添加的RecyclerView
		// This linear manager is replaced two lines below by a two-column grid, and the grid is
		// what takes effect.
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		mRecyclerView.setNestedScrollingEnabled(false);
		mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));//网格
		// A new adapter is built on every call, so the grid always shows exactly the list passed
		// in.
		mAdapter = new MyRecyclerViewAdapter(list);//添加数据适配器
		mAdapter.setOnItemClickListener(new MyRecyclerViewAdapter.OnItemClickListener()
		{
			@Override
			public void onItemClick(View view, int position, String id)
			{
				Intent intent = new Intent(getContext(), Detail.class);
				intent.putExtra("id", id);
				getContext().startActivity(intent);
			}
		});
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setAdapter(mAdapter);//添加适配器
	}
}
