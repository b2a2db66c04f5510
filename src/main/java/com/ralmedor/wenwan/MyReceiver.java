/*
 * Handles JPush broadcasts by logging each recognized action. When a notification is opened, it
 * reads the "key" field of the notification's extra JSON and starts an activity from it. The key
 * can be a class name with query parameters, which are copied as string extras. It can also be an
 * http address, which is shown in Web, or a plain class name.
 */
package com.ralmedor.wenwan;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.ralmedor.wenwan.web.Web;

import org.json.JSONObject;

/**
 *		极光推送消息
 */

public class MyReceiver extends BroadcastReceiver {       
	private static final String TAG = "MyReceiver";
	/**
	 * Obtained on the first broadcast and kept for later calls on this receiver instance.
	 */
	private NotificationManager nm;

	@Override
	public void onReceive(Context context, Intent intent) {   
		if (nm == null) {
			nm = (NotificationManager)context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		}
		Bundle bundle = intent.getExtras();
		// Actions other than these four fall through with no effect; only an opened notification
		// leads to further work.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			Log.e("JPush", "用户注册成功");
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.e("JPush", "接受到推送下来的自定义消息");
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.e("JPush", "接受到推送下来的通知");
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.e("JPush", "用户点击打开了通知");
			openNotification(context,bundle);
		}
	}
	// key 可为 "类名?参数=值&..."、以 http 开头的网址或类名
	private void openNotification(Context context, Bundle bundle){
		String extras=bundle.getString(JPushInterface.EXTRA_EXTRA);
		try {
			JSONObject object=new JSONObject(extras);
			String key=object.optString("key");
			// For a key like "com.x.Detail?id=7&t=a", queryIndex is 12, so the class is
			// "com.x.Detail" with extras id="7" and t="a".
			int queryIndex=key.indexOf("?");
			Intent intent;
			// An http key containing '?' goes to the else branch, so the whole URL stays intact.
			if(queryIndex>0 && !key.startsWith("http")){
				intent = new Intent(context,Class.forName(key.substring(0, queryIndex)));
				String[] params=key.substring(queryIndex+1).split("&");
				for(int i=0; i<params.length; i++){
					int equalsIndex=params[i].indexOf('=');
					// Pairs without '=' are skipped, and a value keeps any further '=' characters
					// after the first one.
					if(equalsIndex!=-1) intent.putExtra(params[i].substring(0,equalsIndex), params[i].substring(equalsIndex+1));
				}
			}else{
				// A missing or short key (fewer than four characters) makes substring throw, and
				// the catch below logs it.
				if("http".equals(key.substring(0,4))){
					intent = new Intent(context,Web.class);
					intent.putExtra("href", key);
				}else intent = new Intent(context,Class.forName(key));
			}
			// A receiver's context is not an activity, so starting an activity from it needs a new
			// task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}catch (Exception e){ Log.e(TAG, "openNotification", e); }
	}
}
