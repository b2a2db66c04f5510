/*
 * Points screen: onCreate binds its links and shortcuts, then fetches the current points total for
 * display. bindClick opens either a web page or an activity named by class, and bindHomeClick
 * opens Home on a given page. The market button opens the app's store page and reports the visit
 * to the server.
 */
package com.ralmedor.wenwan.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.base.ActivityBase;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
import com.ralmedor.wenwan.tool.Title;
import com.ralmedor.wenwan.web.Web;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MeIntegralMain extends ActivityBase {
	
	/**
	 * An empty href binds nothing. Otherwise href must be at least four characters long, because
	 * its first four characters are compared with "http" on each click. Other values are taken as
	 * a full class name, and an unknown class makes the click do nothing.
	 */
	protected void bindClick(int id, final String href) {
		if("".equals(href)) {
			return;
		}
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if("http".equals(href.substring(0, 4))) {
					Intent intent = new Intent(MeIntegralMain.this, Web.class);
					intent.putExtra("href", href);
					startActivity(intent);
				}else{
					try {
						Intent intent = new Intent(MeIntegralMain.this, Class.forName(href));
						startActivity(intent);
					} catch (ClassNotFoundException e) {
					}
				}
			}
		});
	}

	/**
	 * Home gets the tab index as its "page" extra: 2 for audit_goods, and 0 for comment and share.
	 */
	protected void bindHomeClick(int id, final int index) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(MeIntegralMain.this, Home.class);
				intent.putExtra("page", index);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_integral_main);

		new Title().init(this).name("我的积分");

		bindClick(R.id.integral_deailt, "http://www.site.example/wenwan/integral/main");
		// This value does not start with "http", so it is loaded as a class and started directly.
		bindClick(R.id.sign_mission,"com.ralmedor.wenwan.me.MeSignIn");
		
		
		bindHomeClick(R.id.audit_goods, 2);
		bindHomeClick(R.id.comment, 0);
		bindHomeClick(R.id.share, 0);

		findViewById(R.id.market).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Any exception from startActivity, such as when no app can open the market link,
				// is caught; the report request below is sent either way.
				Uri uri = Uri.parse("market://details?id=com.ralmedor.wenwan");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(intent);
				} catch(Exception e) {
					e.printStackTrace();
				}

				OkHttpClientManager.getAsyn("/wenwan/integral/market", new OkHttpClientManager.StringCallback() {

					@Override
					public void onFailure(Request request, IOException e) {
					}

					@Override
					public void onResponse(String response) {
					}
				});
			}
		});

		final ProgressBar loading = findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		// The spinner is hidden on both outcomes; a response without a data object or integral
		// field throws JSONException and leaves the total unchanged.
		OkHttpClientManager.getAsyn("/wenwan/integral/tongji", new OkHttpClientManager.StringCallback() {

			@Override
			public void onFailure(Request request, IOException e) {
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onResponse(String response) {
				loading.setVisibility(View.GONE);

				try {
					JSONObject json = new JSONObject(response);
					JSONObject data = json.getJSONObject("data");
					String integral = data.getString("integral");
					((TextView)findViewById(R.id.integral)).setText(integral);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}
}
