/*
 * The login button reads both fields, rejects an empty one with a toast and posts them as a form
 * to /wenwan/login/main. The JSON answer arrives on the main thread. For code -1 only msg is
 * shown. Any other code passes data to WXEntryActivity.loginComplete, then opens Home with page 4
 * and closes this screen.
 */
package com.ralmedor.wenwan.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.base.ActivityBase;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
import com.ralmedor.wenwan.tool.Title;
import com.ralmedor.wenwan.wxapi.WXEntryActivity;
import com.ralmedor.wenwan.wxapi.WxLoginUtil;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with user name and password (a new user name registers), or with WeChat. On success
 * the session is saved as WXEntryActivity saves it and Home opens on the Me tab.
 */
public class Login extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login);

        new Title().init(this).name("登录");

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time and not trimmed, so a name of spaces passes the checks below.
                String username = ((EditText) findViewById(R.id.et_username)).getText().toString();
                String password = ((EditText) findViewById(R.id.et_password)).getText().toString();

                if ("".equals(username)) {
                    Toast.makeText(Login.this, "用户名不能为空", Toast.LENGTH_LONG).show();
                    return;
                }
                if ("".equals(password)) {
                    Toast.makeText(Login.this, "密码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }

                // The relative path is put behind Config.url, and both callbacks run on the main
                // thread, so they can show toasts.
                OkHttpClientManager.postAsyn("/wenwan/login/main", new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        // Both transport errors and non-2xx statuses end here with the same
                        // message.
                        Toast.makeText(Login.this, "网络未连接！", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        try {
                            // An answer without code, or without data when code is not -1, throws
                            // JSONException, which the catch below only prints.
                            JSONObject json = new JSONObject(response);
                            // Only code -1 is a refusal; its reason is shown and the screen stays.
                            if (json.getInt("code") == -1) {
                                Toast.makeText(Login.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                                return;
                            }

                            // Saves the session as the WeChat sign-in does.
                            WXEntryActivity.loginComplete(Login.this, json.getJSONObject("data"));

                            Intent intent = new Intent(Login.this, Home.class);
                            // Page 4 is the Me tab.
                            intent.putExtra("page", 4);
                            // With Home already in the back stack, the activities above it are
                            // closed instead of a second Home being stacked.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            // Finished so that Back from Home does not return to this screen.
                            finish();

                        } catch (JSONException e) {
                            // A malformed answer leaves the screen as it was, with no message.
                            e.printStackTrace();
                        }
                    }
                }, new OkHttpClientManager.Param("username", username),
                        new OkHttpClientManager.Param("password", password));
            }
        });

        // 微信登录: the answer comes back to WXEntryActivity, which saves the session itself.
        findViewById(R.id.btn_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WeChat sign-in only starts here.
                WxLoginUtil.longinWx();
            }
        });
    }
}
