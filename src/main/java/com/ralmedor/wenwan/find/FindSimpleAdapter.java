/*
 * Adapter for the discover menu: each row is filled from its map by pairing keys with view ids,
 * and a click on the row is routed in a fixed order. A user who is not signed in gets a login
 * dialog. A user without a phone number gets the Mobile dialog. Otherwise an href beginning with
 * "http" opens the Web screen, and any other href is loaded as an activity class name.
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

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.tool.CommomDialog;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.Image;
import com.ralmedor.wenwan.tool.alert.Mobile;
import com.ralmedor.wenwan.user.Login;
import com.ralmedor.wenwan.web.Web;

import java.util.List;
import java.util.Map;

public class FindSimpleAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private int layoutID;
	private String[] flag;
	private List<Map<String, Object>> list;
	private int[] ItemIDs;
	private Context mcontext;

	public FindSimpleAdapter(Context context, List<Map<String, Object>> list, int layoutID, String[] flag, int[] ItemIDs)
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
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A fresh row is inflated on every call; the convertView argument is ignored.
		convertView = mInflater.inflate(layoutID, null);
		for (int i = 0; i < flag.length; i++)
		{
			if (convertView.findViewById(ItemIDs[i]) instanceof ImageView)
			{
				ImageView iv = ((ImageView) convertView.findViewById(ItemIDs[i]));
				// An Integer value is used as a drawable resource id; any other value is cast to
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
			// "href" is not one of the keys in flag, but every row's map still needs it for the
			// click below.
			final String href = (String) list.get(position).get("href");
			convertView.findViewById(R.id.menu).setOnClickListener(new android.view.View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The checks run in order, so the login check comes first, then the phone
					// number, and only then is href used.
					if ("".equals(Config.WenWan))
					{
						new CommomDialog(mcontext, R.style.dialog, "请先登录或注册？", new CommomDialog.OnCloseListener()
						{
							@Override
							public void onClick(Dialog dialog, boolean confirm)
							{
								if (confirm)
								{
									Intent intent = new Intent(mcontext, Login.class);
									mcontext.startActivity(intent);
									dialog.dismiss();
								}
							}
						}).setTitle("提示").show();
					}else if("".equals(Config.mobile)){
						new Mobile(mcontext, R.style.dialog, new Mobile.OnCloseListener()
						{
							@Override
							public void onClick(Dialog dialog, boolean confirm)
							{
								if (confirm)
								{
									dialog.dismiss();
								}
							}
						}).show();
						
					}else if ("http".equals(href.substring(0, 4)))
					{
						// An href starting with "http" covers both http and https addresses; it is
						// passed to Web under the "href" extra.
						Intent intent = new Intent(mcontext, Web.class);
						intent.putExtra("href", href);
						mcontext.startActivity(intent);
					}
					else
					{
						try
						{
							// Any other href must be a fully qualified activity class name. If no
							// such class exists the exception is swallowed and the click does
							// nothing.
							Intent intent = new Intent(mcontext, Class.forName(href));
							mcontext.startActivity(intent);
						}
						catch (ClassNotFoundException e)
						{}
					}
				}
			});
		}
		return convertView;
	}
}
