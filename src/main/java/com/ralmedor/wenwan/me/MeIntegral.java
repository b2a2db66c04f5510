/*
 * Invite screen: on every start it shows the user id from Config and asks /wenwan/invite/main for
 * the invite count, a number and five description texts, writing them into the layout.
 */
package com.ralmedor.wenwan.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.base.ActivityBase;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
import com.ralmedor.wenwan.tool.Title;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MeIntegral extends ActivityBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_integral);
		new Title().init(this).name("邀请好友");
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		((TextView)findViewById(R.id.user_id)).setText(Config.user_id + "");

		// On a failure or a code of -1 nothing is written, so these views keep whatever the layout
		// or an earlier start put there.
		OkHttpClientManager.getAsyn("/wenwan/invite/main", new OkHttpClientManager.StringCallback() {
			@Override
			public void onResponse(final String response) {
				try {
					JSONObject json = new JSONObject(response);
					int code = json.getInt("code");
					if (code == -1) {
					} else {
						// Every key read below must be present; the first missing one throws
						// JSONException and leaves the later views unchanged.
						final JSONObject data = json.getJSONObject("data");
						((TextView)findViewById(R.id.count)).setText(data.getInt("count") + "位");
						((TextView)findViewById(R.id.number)).setText(data.getInt("number") + "");
						((TextView)findViewById(R.id.desc)).setText(data.getString("desc"));
						((TextView)findViewById(R.id.desc_1)).setText(data.getString("desc_1"));
						((TextView)findViewById(R.id.desc_2)).setText(data.getString("desc_2"));
						((TextView)findViewById(R.id.desc_3)).setText(data.getString("desc_3"));
						((TextView)findViewById(R.id.desc_4)).setText(data.getString("desc_4"));

						// These four reads keep no value, but each still throws JSONException if
						// its key is missing, which ends the handler before the listener below is
						// set.
						data.getString("share_img");
						data.getString("share_url");
						data.getString("share_title");
						data.getString("share_desc");

						findViewById(R.id.integral).setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
			}
		});
	}
}
