/*
 * Shows the signed-in user's private conversations in a fragment, reloading them from the server
 * each time it resumes while Config.menu is 1. refresh() first checks login: with no Config.WenWan
 * it shows a login panel instead of the list and stops. In young mode it shows the list but sends
 * no request. Otherwise it fetches the conversations, turns each JSON entry into a map and binds a
 * ChatListSimpleAdapter. Home.home.load shows a shared loading indicator before the request and
 * hides it in both callbacks.
 */
package com.ralmedor.wenwan.chat;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.base.FragmentBase;
import com.ralmedor.wenwan.tool.CommomDialog;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.Empty;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
import com.ralmedor.wenwan.user.Login;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatList extends FragmentBase {
	private ChatList chatList;
	private ListView listView;
	/**
	 * Rebuilt on every refresh, so repeated refreshes never append a second copy of the rows; each
	 * map is keyed by the JSON field names.
	 */
	private List<Map<String, Object>> list;
	private ChatListSimpleAdapter adapter;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Looked up here rather than in onCreateView, because getView() returns the inflated
        // layout only after onCreateView has returned it.
        listView = getView().findViewById(R.id.chat_list);
        chatList = this;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.chat_main, container, false);
    }
	
	@Override
	public void onResume(){
		super.onResume();
		// The list reloads only when Config.menu equals 1; any other value leaves the rows from
		// the last load on screen.
		if(Config.menu == 1)
			refresh();
	}
	
	public void refresh(){
		// An empty Config.WenWan takes the not-logged-in branch: the login panel replaces the list
		// and no request is sent.
		if("".equals(Config.WenWan)){
			getView().findViewById(R.id.re_no_login).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.chat_list).setVisibility(View.GONE);
			// Registered again on every refresh; the new listener replaces the old one, so one tap
			// still opens one dialog.
			getView().findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {			
					new CommomDialog(getActivity(), R.style.dialog, "请先登录或注册？",
							new CommomDialog.OnCloseListener() {
								@Override
								public void onClick(Dialog dialog, boolean confirm) {
									// Only a confirm is handled here; it opens Login and closes
									// the dialog.
									if (confirm) {
										Intent intent = new Intent(getContext(),
												Login.class);
										startActivity(intent);
										dialog.dismiss();
									}
								}
					}).setTitle("提示").show();			
				}				
			});
			return;
		}else{
			getView().findViewById(R.id.re_no_login).setVisibility(View.GONE);
			getView().findViewById(R.id.chat_list).setVisibility(View.VISIBLE);
		}
		
		// In young mode the list view is made visible but nothing is fetched, so it keeps whatever
		// adapter was bound before.
		if(Config.young)
			return;
		
		list = new ArrayList<Map<String, Object>>();
		
		// Both onFailure and onResponse hide the indicator, so it cannot stay visible after the
		// request ends.
		Home.home.load(View.VISIBLE);
		
		OkHttpClientManager.getAsyn("/wenwan/chat/main", new OkHttpClientManager.StringCallback(){

			@Override
			public void onFailure(Request request, IOException e) {
				Home.home.load(View.GONE);	
				e.printStackTrace();
			}

			@Override
			public void onResponse(String str) {
				try{
					// Hidden before parsing, so a malformed reply that throws below still clears
					// the indicator.
					Home.home.load(View.GONE);
					
					JSONObject json = new JSONObject(str);
					int code = json.getInt("code");
					// A code of -1 shows the server's msg as a toast and keeps the current rows.
					if(code == -1){
						Toast.makeText(getActivity(), json.getString("msg"), Toast.LENGTH_LONG).show();
						return;
					}
					
					JSONArray data = json.getJSONArray("data");
					if(data.length() == 0){
						new Empty().init(getActivity())
						.setText("您还没有私信哦，快去鉴定藏品吧！").home(0).show();
						getView().findViewById(R.id.re_empty).setVisibility(View.VISIBLE);
						// An adapter over the still-empty list is bound so that rows from an
						// earlier load disappear.
						adapter = new ChatListSimpleAdapter(getActivity(), list, R.layout.chat_list_simple,
								new String[] {"headimg", "nikename", "content", "time", "read"},
								new int[] {R.id.headimg, R.id.nikename, R.id.content, R.id.time, R.id.msg_number});
						listView.setAdapter(adapter);
						return;
					} else {
						// The null check skips hiding when the layout has no re_empty view.
						if(getView().findViewById(R.id.re_empty) != null){
							getView().findViewById(R.id.re_empty).setVisibility(View.GONE);
						}
					}
					
					// Every element needs all six string fields. A missing one makes getString
					// throw, the catch below logs it, and no new adapter is bound.
					for(int i = 0; i < data.length(); i++){
						Map<String, Object> map = new HashMap<String, Object>(); 
						JSONObject obj = data.getJSONObject(i);  

						map.put("nikename", obj.getString("nikename"));
						map.put("headimg", obj.getString("headimg"));
						map.put("content", obj.getString("content"));
						map.put("time", obj.getString("time"));
						// "to" is not shown in the row, but the adapter reads it when the row is
						// tapped.
						map.put("to", obj.getString("to"));
						map.put("read", obj.getString("read"));
						
						list.add(map);  
					}
					
					// The key and view-ID arrays are parallel: "read" at index 4 feeds msg_number.
					adapter = new ChatListSimpleAdapter(getActivity(), list, R.layout.chat_list_simple,
							new String[] {"headimg", "nikename", "content", "time", "read"},
							new int[] {R.id.headimg, R.id.nikename, R.id.content, R.id.time, R.id.msg_number});
					listView.setAdapter(adapter);					
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			
		});
	}
}
