/*
 * Fills one list row per map, pairing each key in flag with the view id at the same index in
 * ItemIDs. Image views take either a drawable resource id given as an Integer or a string passed
 * to Image. Text views take the string. When a row's "chat" is "1", its headimg view also gets a
 * click handler. Depending on Config.WenWan, that handler either shows a dialog leading to Login
 * or opens Web on a chat page built from the row's "gid", "to" and "nikename".
 */
package com.ralmedor.wenwan.index;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.tool.CommomDialog;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.Image;
import com.ralmedor.wenwan.user.Login;
import com.ralmedor.wenwan.web.Web;

import java.util.List;
import java.util.Map;

public class CommentSimpleAdapter extends BaseAdapter {

	private LayoutInflater mInflater; // 动态布局映射
	private List<Map<String, Object>> list; // 数据源
	private int layoutID; // 界面布局ID
	/**
	 * Paired by index with ItemIDs, so ItemIDs must be at least as long as flag or the loop in
	 * getView runs past its end.
	 */
	private String[] flag; // 动态数组中的数据源键名
	private int[] ItemIDs; // 界面布局中组件ID
	private Context mcontext;

	public CommentSimpleAdapter(Context context, List<Map<String, Object>> list,
								int layoutID, String[] flag, int[] ItemIDs) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
		this.layoutID = layoutID;
		this.flag = flag;
		this.ItemIDs = ItemIDs;
		this.mcontext = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 获取list_item布局文件的视图
		convertView = mInflater.inflate(layoutID, null);
		// 根据键名数量，获取list_item布局中组件
		for (int i = 0; i < flag.length; i++) {
			// A view found with neither type, or not found at all, is skipped without error.
			if (convertView.findViewById(ItemIDs[i]) instanceof ImageView) {
				// 获取list_item相应布局中组件
				ImageView iv = convertView.findViewById(ItemIDs[i]);
				// 判断是本地资源，还是远程服务器图片路径
				if (list.get(position).get(flag[i]) instanceof Integer) {
					iv.setImageResource((Integer) list.get(position).get(flag[i]));
				} else {
					new Image().showImageByThread(iv, (String)list.
							get(position).get(flag[i]));
				}
			} else if (convertView.findViewById(ItemIDs[i]) instanceof TextView) {
				// 获取list_item相应布局中组件，设置值
				((TextView) convertView.findViewById(ItemIDs[i]))
						.setText((String) list.get(position).get(flag[i]));
			}
			// These keys are read directly from the row's map, independent of the flag and ItemIDs
			// pairing.
			String chat = (String)list.get(position).get("chat");
			final String to = (String)list.get(position).get("to");
			final String goodsNikename = (String)list.get(position).get("nikename");
			final String gid = (String)list.get(position).get("gid");
			//头像
			if ("1".equals(chat)) {
				convertView.findViewById(R.id.headimg).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// An empty Config.WenWan shows a dialog whose confirm button opens Login
						// and dismisses it; otherwise the chat page opens in Web.
						if ("".equals(Config.WenWan)) {
							new CommomDialog(mcontext, R.style.dialog, "请先登录或注册？",
									new CommomDialog.OnCloseListener() {
										@Override
										public void onClick(Dialog dialog, boolean confirm) {
											if (confirm) {
												Intent intent = new Intent(mcontext, Login.class);
												mcontext.startActivity(intent);
												dialog.dismiss();
											}
										}
									}).setTitle("提示").show();
						} else {
							Intent intent = new Intent(mcontext, Web.class);
							// Web receives the chat page address in "href" (the nickname encoded as a
							// query value) and the nickname as its title.
							intent.putExtra("href", "http://ww.example/wenwan/cang/Chat/content?gid="+gid+"&to="+to+"&nikename="+Uri.encode(goodsNikename));
							intent.putExtra("title", goodsNikename);
							mcontext.startActivity(intent);
						}
					}
				});
			}
		}
		// The row is returned with every mapped view filled and, for chat rows, the headimg
		// handler attached.
		return convertView;
	}
}
