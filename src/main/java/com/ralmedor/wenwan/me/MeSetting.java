/*
 * Settings screen for the signed-in user: onCreate sets the layout and title, and onStart attaches
 * a click handler to each row. Logout asks for confirmation, overwrites the stored user values in
 * the "wenwan" preferences and the matching static fields on Config, tells Home to refresh, and
 * closes the screen. The update row asks the server for the latest version number and, when it is
 * above the installed version code, offers to open the download link with ACTION_VIEW. The other
 * rows open Web with "href" and "title" extras, or open MePassword or MePrivacy.
 */
package com.ralmedor.wenwan.me;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.base.ActivityBase;
import com.ralmedor.wenwan.tool.CommomDialog;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
import com.ralmedor.wenwan.tool.Title;
import com.ralmedor.wenwan.web.Web;

import java.io.IOException;

import org.json.JSONObject;

public class MeSetting extends ActivityBase {

    /**
     * Holds this activity so the anonymous listeners can pass it as a Context. It is set in
     * onCreate, which runs before onStart attaches any listener, so it is non-null inside every
     * callback.
     */
    MeSetting meSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_setting);

        meSetting = this;

        new Title().init(this).name("设置");
    }

    @Override
    protected void onStart() {
        // Handlers are attached in onStart, so they are set again each time the screen becomes
        // visible. setOnClickListener replaces any previous listener, so this does not stack
        // handlers.
        super.onStart();

        findViewById(R.id.btn_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new CommomDialog(meSetting, R.style.dialog, "确定退出？", new CommomDialog.OnCloseListener() {
                    @Override
                    public void onClick(Dialog dialog, boolean confirm) {
                        // Only a confirmed choice logs out; every step below is skipped otherwise.
                        if (confirm) {
                            // Logout writes zero or empty values over the user keys instead of
                            // removing them. commit() writes them synchronously before the
                            // in-memory copies on Config are reset.
                            SharedPreferences settings = getSharedPreferences("wenwan", MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();

                            editor.putInt("user_id", 0);
                            editor.putString("username", "");
                            editor.putString("nikename", "");
                            editor.putString("headimg", "");
                            editor.putString("WenWan", "");
                            editor.putInt("newYear", 0);
                            editor.commit();
                            // Config keeps the running process's copy of these values, so code
                            // that reads Config sees the logged-out state without reloading
                            // preferences. nikename is set to a sign-in prompt text rather than to
                            // an empty string.
                            Config.WenWan = "";
                            Config.username = "";
                            Config.nikename = "请登录或注册";
                            Config.user_id = 0;
                            Config.newYear = 0;

                            dialog.dismiss();
                            // Home is notified through its static instance, then this settings
                            // activity finishes.
                            Home.home.msg();
                            finish();
                        }
                    }
                }).setTitle("提示").show();
            }
        });

        findViewById(R.id.updata).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OkHttpClientManager.getAsyn("/wenwan/index/isNewApp", new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {

                    }

                    @Override
                    public void onResponse(String data) {
                        try {
                            // The expected reply has the shape
                            // {"data":{"version":"N","down":"..."}}, and version is read as a
                            // string and then parsed as an int. For example, with an installed
                            // version code of 12, a version of "13" gives 12 < 13 and shows the
                            // download dialog, while "12" shows the up-to-date toast.
                            JSONObject jsonObject = new JSONObject(data).getJSONObject("data");
                            String version = jsonObject.getString("version");
                            if (Config.getVersionCode(meSetting.getBaseContext()) < Integer.parseInt(version)) {
                                // This is final so the dialog's anonymous listener can capture it.
                                // It is read only when the server version is newer.
                                final String down = jsonObject.getString("down");
                                new CommomDialog(meSetting, R.style.dialog, "发现新版本，去下载？", new CommomDialog.OnCloseListener() {
                                    @Override
                                    public void onClick(Dialog dialog, boolean confirm) {
                                        if (confirm) {
                                            Uri uri = Uri.parse(down);
                                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                            startActivity(it);
                                            dialog.dismiss();
                                        }
                                    }
                                }).setTitle("提示").show();
                            } else {
                                Toast.makeText(meSetting, "已经是最新版本！", Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(meSetting, "检查更新失败，请稍后重试。", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(meSetting, Web.class);
                intent.putExtra("href", "http://app.example/wenwan/me/about");
                intent.putExtra("title", "联系我们");
                startActivity(intent);
            }
        });

        // This runs on every onStart, so the cancel-account row follows the value of Config.WenWan
        // at that moment; logout sets it to "". The row still gets its listener below even when it
        // is hidden.
        if ("".equals(Config.WenWan)) {
            findViewById(R.id.off).setVisibility(View.GONE);
        }
        findViewById(R.id.off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(meSetting, Web.class);
                intent.putExtra("href", "http://app.example/wenwan/feedback/h5?from=off");
                intent.putExtra("title", "账户注销");
                startActivity(intent);
            }
        });
        findViewById(R.id.password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(meSetting, MePassword.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.xieyi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MeSetting.this is the same object as meSetting.
                Intent intent = new Intent(MeSetting.this, Web.class);
                intent.putExtra("href", "http://app.example/wenwan/slide/xieyi");
                intent.putExtra("title", "用户协议");
                startActivity(intent);
            }
        });
        findViewById(R.id.complaint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(meSetting, Web.class);
                intent.putExtra("href", "http://app.example/wenwan/feedback/h5?from=complaint");
                intent.putExtra("title", "投诉举报");
                startActivity(intent);
            }
        });
        findViewById(R.id.yinsi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(meSetting, MePrivacy.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.young).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(meSetting, Web.class);
                intent.putExtra("href", "http://app.example/wenwan/slide/young");
                intent.putExtra("title", "未成年人个人信息处置规则");
                startActivity(intent);
            }
        });
    }
}
