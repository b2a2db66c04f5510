/*
 * Adapts a conversation's messages for a ListView, with two row layouts chosen by each map's
 * Integer "right" value. Layouts are recycled, and getViewTypeCount makes the list reuse a view
 * only for a row of the same type, so a left bubble never lands in a right-side layout. Each bind
 * sets the time header, the avatar image and the message text.
 */
package com.ralmedor.wenwan.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.tool.Image;
import com.ralmedor.wenwan.tool.RoundImageView;

import java.util.List;
import java.util.Map;

public class ChatSimpleAdapter extends BaseAdapter {
	
	private List<Map<String, Object>> list;
	private LayoutInflater mInflater;
	
	public ChatSimpleAdapter(List<Map<String, Object>> list, Context context){
		super();
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// The position itself serves as both the item and its id.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getItemViewType(int position){
		// The value must be an Integer of 0 or 1, because ListView expects types in the range 0 to
		// getViewTypeCount() - 1.
		return (Integer)list.get(position).get("right");
	}
	
	@Override
	public int getViewTypeCount(){
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view always has this row's type, so only a new view needs its layout chosen:
		// 0 gives the left layout, anything else the right.
		if(convertView == null){
			if(getItemViewType(position) == 0){
				convertView = mInflater.inflate(R.layout.chat_content_left, null);  
			} else {
				convertView = mInflater.inflate(R.layout.chat_content_right, null);  
			}
		}
		
		String content = (String)list.get(position).get("content");
		String url = (String)list.get(position).get("headimg");
		String time = (String)list.get(position).get("time");
		
		RelativeLayout time_box_layout = convertView.findViewById(R.id.time);
		TextView time_box_text = convertView.findViewById(R.id.time_text);
		// An empty time hides the header. The text is also cleared so a recycled view keeps no
		// older time.
		if("".equals(time)){
			time_box_layout.setVisibility(View.GONE);
			time_box_text.setText("");
		}else{
			time_box_layout.setVisibility(View.VISIBLE);
			time_box_text.setText(time);
		}
		
		RoundImageView img = convertView.findViewById(R.id.headimg);
		Image image = new Image();
		// The avatar is requested again on every bind, including for recycled views.
		image.showImageByThread(img, url);
		
		TextView tv_content = convertView.findViewById(R.id.tv_content);
		tv_content.setText(content);
		
		return convertView;
	}

}
