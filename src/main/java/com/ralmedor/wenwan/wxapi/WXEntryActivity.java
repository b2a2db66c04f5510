/*
 * Receives WeChat's reply to a sign-in request sent by WxLoginUtil.longinWx: onCreate hands the
 * Intent to the WeChat API, which reports to onResp, and the Activity then calls finish. A
 * successful sign-in code goes to login, which asks the app server for a session. When the reply's
 * code is not -1, loginComplete saves the user fields to the "wenwan" preferences and to Config,
 * and Home opens on page 4. Web.unsetUserInfo clears the same fields that are saved here.
 */
package com.ralmedor.wenwan.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * These match the WeChat SDK command types for sign-in (1) and sending a message (2), and are
     * compared with resp.getType().
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI weChatApi = WXAPIFactory.createWXAPI(this, Config.wxKey, true);
        weChatApi.handleIntent(getIntent(), this);
        // Finishes right after dispatching; the HTTP callbacks in login still refer to this
        // Activity afterwards.
        finish();
    }

    private void getUserMesg(String access_token, String openid) {
        String getUserMesgUrl = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token +
                "&openid=" + openid;

    }

    /**
     * Public and static, so other screens can store a login result the same way. Every JSON read
     * before commit can throw, so a missing key stops the method before anything is committed, and
     * nothing is stored.
     */
    public static void loginComplete(Context context, JSONObject data) {
        try {
            SharedPreferences setting = context.getSharedPreferences("wenwan", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = setting.edit();
            editor.putInt("user_id", data.getInt("user_id"));
            editor.putString("username", data.getString("username"));
            editor.putString("nikename", data.getString("nikename"));
            editor.putString("headimg", data.getString("headimg"));
            editor.putString("WenWan", data.getString("WenWan"));
            editor.putString("invite", data.getString("invite"));
            editor.putString("mobile", data.getString("mobile"));
            editor.commit();

            // Config is updated only after the commit, from the same data, so the stored and
            // in-memory login stay the same.
            Config.WenWan = setting.getString("WenWan", "");
            Config.username = data.getString("username");
            Config.nikename = data.getString("nikename");
            Config.headimg = data.getString("headimg");
            Config.user_id = data.getInt("user_id");
            Config.invite = data.getString("invite");
            Config.mobile = data.getString("mobile");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //清空存储的用户信息
    private void unsetLoginData() {
        SharedPreferences setting = getSharedPreferences("wenwan", MODE_PRIVATE);
        SharedPreferences.Editor editor = setting.edit();
        editor.putInt("user_id", 0);
        editor.putString("username", "");
        editor.putString("nikename", "");
        editor.putString("headimg", "");
        editor.putString("WenWan", "");
        editor.putString("invite", "");
        editor.putString("mobile", "");
        editor.commit();

        // Config.WenWan is read back after the commit, so it becomes the empty string.
        Config.WenWan = setting.getString("WenWan", "");
        Config.username = "";
        Config.nikename = "";
        Config.headimg = "";
        Config.user_id = 0;
        Config.invite = "";
        Config.mobile = "";
    }

    private void login(String code) {

        // The app server (Config.url) exchanges the WeChat sign-in code for the session.
        String baseUrl = "/xiao/jscode2session?app=1&code=";
        // The code from WeChat is appended without URL encoding.
        baseUrl += code;

        OkHttpClientManager.getAsyn(baseUrl, new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                Toast.makeText(WXEntryActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response) {
                Log.e("aaaa", "onResponse: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // The server reports a rejected login as code -1, with the text to show in
                    // msg; the stored login is then cleared.
                    if (json.getInt("code") == -1) {
                        Toast.makeText(WXEntryActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                        unsetLoginData();
                        return;
                    }

                    JSONObject data = json.getJSONObject("data");

                    loginComplete(WXEntryActivity.this, data);

                    Intent intent = new Intent(WXEntryActivity.this, Home.class);
                    // FLAG_ACTIVITY_CLEAR_TOP returns to an existing Home instance, if one is on
                    // the stack, and clears the screens above it; page 4 picks the tab that Home
                    // opens on.
                    intent.putExtra("page", 4);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                } catch (JSONException e) {
                    // A reply missing "code" or "data" is only logged, and no screen opens.
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onReq(BaseReq baseReq) {
        Log.e("aaaa", baseReq.toString());
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Only sign-in replies are handled on success; a successful share reply does
                // nothing.
                switch (resp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        String code = ((SendAuth.Resp) resp).code;
                        Log.e("aaaa code", code);
                        login(code);
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // Cancelled or denied shares and sign-ins each get their own failure message;
                // other error codes are ignored silently.
                if (RETURN_MSG_TYPE_SHARE == resp.getType()) {
                    Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();

                }
                break;
        }
    }


}
