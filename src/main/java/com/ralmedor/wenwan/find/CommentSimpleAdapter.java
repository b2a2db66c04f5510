/*
 * Builds one row per comment map: values are copied into views by pairing each key with a view id,
 * the goods area opens Detail for that comment's goods id, and the delete button asks for
 * confirmation before sending a delete request. On a successful reply the row's map is removed
 * from the shared list and the view is notified. The list is the same object the owning screen
 * appends to, so both sides see the same rows.
 */
package com.ralmedor.wenwan.find;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.index.Detail;
import com.ralmedor.wenwan.tool.CommomDialog;
import com.ralmedor.wenwan.tool.Image;
import com.ralmedor.wenwan.tool.OkHttpClientManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentSimpleAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private int layoutID;
	/**
	 * Parallel to ItemIDs: flag[i] is the map key whose value goes into the view with id
	 * ItemIDs[i]. The loop runs over flag.length, so ItemIDs needs at least as many entries.
	 */
	private String[] flag;
	/**
	 * Stored by reference: the caller's later appends show up here once notifyDataSetChanged is
	 * called.
	 */
	private List<Map<String, Object>> list;
	private int[] ItemIDs;
	private Context mcontext;

	public CommentSimpleAdapter(Context context, List<Map<String, Object>> list, int layoutID, String[] flag, int[] ItemIDs)
	{
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.layoutID = layoutID;
		this.flag = flag;
		this.ItemIDs = ItemIDs;
		this.mcontext = context;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		return 0;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call; the passed-in convertView is never reused.
		convertView = mInflater.inflate(layoutID, null);
		for (int i = 0; i < flag.length; i++)
		{
			if (convertView.findViewById(ItemIDs[i]) instanceof ImageView)
			{
				ImageView iv = ((ImageView) convertView.findViewById(ItemIDs[i]));
				// An Integer value is shown as a drawable resource id; any other value is cast to
				// String and passed to Image.showImageByThread.
				if (list.get(position).get(flag[i]) instanceof Integer)
				{
					iv.setImageResource((Integer) list.get(position).get(flag[i]));
				}
				else
				{
					new Image().showImageByThread(iv, (String) list.get(position).get(flag[i]));
				}
			}
			else if (convertView.findViewById(ItemIDs[i]) instanceof TextView)
			{
				((TextView) convertView.findViewById(ItemIDs[i])).setText((String) list.get(position).get(flag[i]));
			}
			// The listeners are bound inside the key loop, so each pass sets them again with the
			// same goods id and comment id for this position.
			final String goods_id = (String) list.get(position).get("goods_id");
			final String id = (String) list.get(position).get("id");
			convertView.findViewById(R.id.goods).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mcontext, Detail.class);
					intent.putExtra("id", goods_id);
					mcontext.startActivity(intent);
				}
			});
			convertView.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					new CommomDialog(mcontext, R.style.dialog, "确认删除？", new CommomDialog.OnCloseListener()
					{
						@Override
						public void onClick(final Dialog dialog, boolean confirm)
						{
							// A cancel only closes the dialog without sending anything.
							if (confirm)
							{
								// A request failure is told to the user. The dialog is dismissed as
								// soon as the request is sent, before the reply comes back.
								OkHttpClientManager.getAsyn("/wenwan/comment/delete?id=" + id, new OkHttpClientManager.StringCallback()
								{
									@Override
									public void onFailure(Request request, IOException e)
									{
										Toast.makeText(mcontext, "网络未连接！", Toast.LENGTH_LONG).show();
									}

									@Override
									public void onResponse(String str)
									{
										try
										{
											JSONObject object = new JSONObject(str);
											// A code of -1 keeps the row and shows no message.
											if (object.getInt("code") == -1)
											{
												return;
											}
											// Removes by the position captured when this row was
											// built, then redraws so the later rows move up.
											list.remove(position);
											notifyDataSetChanged();
											Toast.makeText(mcontext, "删除成功", Toast.LENGTH_LONG).show();
										}
										catch (JSONException e)
										{
											e.printStackTrace();
										}
									}
								});
								dialog.dismiss();
							}
						}
					}).setTitle("提示").show();
				}
			});
		}
		return convertView;
	}
}
