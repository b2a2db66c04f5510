/*
 * Acts as the start screen. It asks for privacy-policy consent once, then loads stored user
 * settings into Config and hands over to Home. Consent is kept as is_privacy in the "wenwan"
 * preferences. While it is 0 a Privacy dialog is shown, and only acceptance leads to init().
 * init() finishes this activity after starting Home, so it is not left in the back stack.
 */
package com.ralmedor.wenwan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.HookUtils;
import com.ralmedor.wenwan.tool.alert.Privacy;
import com.ralmedor.wenwan.tool.nineGrid.NineGridView;
import com.ralmedor.wenwan.wxapi.WxLoginUtil;
import com.squareup.picasso.Picasso;

public class MainActivity extends Activity {
    public static MainActivity main;
    /**
     * Reads the channel string from the application meta-data; "app" is returned only when the
     * package info lookup fails.
     */
    private String getChannel(){
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("UMENG_CHANNELS");
        }catch (PackageManager.NameNotFoundException e){
            return "app";
        }
    }
    /**
     * Copies saved preferences into Config fields, each with a default for a first run, such as
     * user_id 0 and nikename 请登录或注册. It then runs WxLoginUtil.initWx and installs the nine-grid
     * image loader before starting Home.
     */
    public void init() {
        SharedPreferences pref = getSharedPreferences("wenwan", MODE_PRIVATE);
        Config.WenWan = pref.getString("WenWan","");
        Config.username = pref.getString("username", "");
        Config.nikename = pref.getString("nikename", "请登录或注册");
        Config.headimg = pref.getString("headimg", "");
        Config.user_id = pref.getInt("user_id", 0);
        Config.invite = pref.getString("invite", "");
        Config.channel = getChannel();
        Config.appName = Config.getVerName(getBaseContext());
        Config.is_privacy = pref.getInt("is_privacy",0);
        Config.is_priv = pref.getInt("is_priv", 0);
        Config.mobile = pref.getString("mobile","");
        Config.newYear = pref.getInt("newYear",0);
        Config.young = pref.getBoolean("young",false);
        Config.ad = pref.getBoolean("ad", false);
        WxLoginUtil.initWx(this);
        NineGridView.setImageLoader(new PicassoImageLoader());
        // main is the static set in onCreate, so it refers to this activity whether init runs
        // directly from onCreate or from the dialog.
        Intent intent = new Intent(main, Home.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start);
        main = this;
        HookUtils.hookMacAddress("Z-Application",getApplicationContext());
        HookUtils.hookMacAddress("Z-MainActivity",this);
        // The consent flag is read directly here because init() has not yet loaded the other
        // preferences.
        Integer is_privacy = getSharedPreferences("wenwan", MODE_PRIVATE).getInt("is_privacy",0);
        Config.is_privacy = is_privacy;
        if (is_privacy == 0) {
            new Privacy(main,R.style.dialog,"欢迎来到文玩鉴定！\n请你务必审慎阅读、充分理解“隐私政策”各条款,包括但不限于:为了向你提供文件存储、内容分享等服务,我们需要收集你的设备信息、操作日志等信息。你可以在“设置”中查看、变更、删除个人信息并管理你的授权。", new Privacy.OnCloseListener() {
                @Override
                public void onClick(Dialog dialog, boolean confirm) {
                    if (confirm) {
                        SharedPreferences.Editor editor = main.getSharedPreferences("wenwan", MODE_PRIVATE).edit();
                        editor.putInt("is_privacy",1);
                        // commit writes synchronously, so the flag is stored as 1 before init()
                        // reads it back into Config.
                        editor.commit();
                        dialog.dismiss();
                        main.init();
                    }else{
                        // Declining closes the start screen without storing anything, so the
                        // dialog appears again on the next launch.
                        Toast.makeText(main, "拒绝后将会影响您的用户体验", Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }).setTitle("隐私政策").show();
        }else{
            main.init();
        }
    }

    /**
     * Loads nine-grid images with Picasso and uses the same default drawable while loading and on
     * error. getCacheImage always returns null, so no cached bitmap is offered.
     */
    private class PicassoImageLoader implements NineGridView.ImageLoader {

        @Override
        public void onDisplayImage(Context context, ImageView imageView, String url) {
            Picasso.get().load(url)
                    .placeholder(R.drawable.ic_default_image)
                    .error(R.drawable.ic_default_image)
                    .into(imageView);
        }

        @Override
        public Bitmap getCacheImage(String s) {
            return null;
        }
    }

}
