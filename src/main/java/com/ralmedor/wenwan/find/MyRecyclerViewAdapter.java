/*
 * Binds a list of string-keyed maps to RecyclerView rows inflated from find_guess_item. Each row
 * shows two images handed to Image, four text fields and a status icon chosen from the map's
 * "expert_status_number". Click and long-click listeners are optional and set on the adapter. For
 * each row they are wrapped in small listener objects that pass the bound position and the item's
 * "id" string back to the caller. The adapter keeps the caller's list reference, so item count and
 * binding read whatever that list holds at the time.
 */
package com.ralmedor.wenwan.find;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.tool.Image;

import java.util.List;
import java.util.Map;

public class MyRecyclerViewAdapter extends RecyclerView.Adapter<MyRecyclerViewAdapter.ViewHolder>{
	/**
	 * 自定义接口，用于回调点击事件
	 */
	public interface OnItemClickListener{
		/**
		 * position is the one captured when the row was bound, and id is the map's "id" value,
		 * null if that key is absent.
		 */
		void onItemClick(View view, int position, String id);
	}

	/**
	 * 自定义接口，用于回调长按事件
	 */
	public interface OnItemLongClickListener{
		/**
		 * Called with the same position and id as a click; the adapter's wrapper then reports the
		 * long press as handled.
		 */
		void onItemLongClick(View view, int position, String id);
	}

	/**
	 * Rows map to list entries in order; values read by key are cast to String, so a non-String
	 * value under one of those keys throws ClassCastException during binding.
	 */
	private List<Map<String, Object>> list;

	public MyRecyclerViewAdapter(List<Map<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	/**
	 * Either listener may stay null, in which case onBindViewHolder attaches no handler of that
	 * kind.
	 */
	private OnItemClickListener onItemClickListener;
	private OnItemLongClickListener onItemLongClickListener;
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
		this.onItemLongClickListener = onItemLongClickListener;
	}


    /**点击事件**/
    private class MyOnClickListener implements View.OnClickListener{

		private int position;
		private String data;

		public MyOnClickListener(int position, String data){
			this.position = position;
			this.data = data;
		}

		@Override
		public void onClick(View v) {
			onItemClickListener.onItemClick(v, position, data);
		}
	}

	/**长按事件**/
	private class MyOnLongClickListener implements View.OnLongClickListener{

		private int position;
		private String data;

		public MyOnLongClickListener(int position, String data){
			this.position = position;
			this.data = data;
		}

		@Override
		public boolean onLongClick(View v) {
			onItemLongClickListener.onItemLongClick(v, position, data);
			// Returning true marks the long press as consumed, so the view does not also deliver a
			// click for it.
			return true;
		}
	}

	@Override
    public void onBindViewHolder(MyRecyclerViewAdapter.ViewHolder holder, final int position) {
        // A new Image helper is created for each image on every bind, fed the map's "photo" and
        // "headimg" strings.
        new Image().showImageByThread(holder.photo,(String)list.get(position).get("photo"));
        new Image().showImageByThread(holder.headimg, (String)list.get(position).get("headimg"));
		holder.nikename.setText((String)list.get(position).get("nikename"));
		holder.name.setText((String)list.get(position).get("name"));
		holder.created.setText((String)list.get(position).get("created"));
		// A "hits" of "12" shows as "12 人气"; a missing value concatenates as "null 人气".
		holder.hits.setText((String)list.get(position).get("hits")+" 人气");

		// Only "2", "3" and "4" set an icon; any other value, including null, hides it, since a
		// recycled row may still show the icon of the item it was bound to before.
		String expert_status_number = (String)list.get(position).get("expert_status_number");
		if ("2".equals(expert_status_number)) {
			holder.expertStatus.setImageResource(R.drawable.find_table_really);
			holder.expertStatus.setVisibility(View.VISIBLE);
		} else if ("3".equals(expert_status_number)) {
			holder.expertStatus.setImageResource(R.drawable.find_table_false);
			holder.expertStatus.setVisibility(View.VISIBLE);
		} else if ("4".equals(expert_status_number)) {
			holder.expertStatus.setImageResource(R.drawable.find_table_doubtful);
			holder.expertStatus.setVisibility(View.VISIBLE);
		} else {
			holder.expertStatus.setVisibility(View.GONE);
		}

		// The callbacks get the bind-time position and the id of the item at that position.
		//回调点击事件
		if (onItemClickListener!=null){
			holder.itemView.setOnClickListener(new MyOnClickListener(position, (String)list.get(position).get("id")));
		}
		//回调长按事件
		if (onItemLongClickListener!=null){
			holder.itemView.setOnLongClickListener(new MyOnLongClickListener(position, (String)list.get(position).get("id")));
		}
    }

    @Override
    public MyRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the layout's own params apply while
        // RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.find_guess_item, parent, false);
        return new MyRecyclerViewAdapter.ViewHolder(view);
    }

    /**
     * Looks each child view up once per inflated row, so rebinding a recycled row needs no further
     * view searches.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
    	ImageView photo;
		ImageView headimg;
		ImageView expertStatus;
		TextView nikename;
		TextView name;
		TextView created;
		TextView hits;
        ViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photo);
            headimg = itemView.findViewById(R.id.headimg);
            expertStatus = itemView.findViewById(R.id.expert_status);
			nikename = itemView.findViewById(R.id.nikename);
			name = itemView.findViewById(R.id.name);
			created = itemView.findViewById(R.id.created);
			hits = itemView.findViewById(R.id.hits);
        }
    }

}
