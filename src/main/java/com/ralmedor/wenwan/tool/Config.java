package com.ralmedor.wenwan.tool;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * App-wide settings and the signed-in user's session, kept in statics. MainActivity fills them from
 * the "wenwan" preferences at start; sign-in and sign-out screens update them.
 */
public class Config {

    /** Base address of the app's server; request paths that start with "/" are put after it. */
    public static String url = "http://127.0.0.1";

    // 会话与用户信息
    public static String WenWan = "";
    public static String username = "";
    public static String nikename = "请登录或注册";
    public static String headimg = "";
    public static int user_id = 0;
    public static String invite = "";
    public static String mobile = "";

    // 应用信息
    public static String channel = "app";
    public static String appName = "";

    // 1 once the privacy policy, or the permission notice, has been agreed to
    public static Integer is_privacy = 0;
    public static Integer is_priv = 0;

    public static int newYear = 0;
    public static int look_status = 0;
    public static boolean young = false;
    public static boolean ad = false;
    // index of the tab Home shows
    public static int menu = 0;
    // "2" for a points recharge order, as Pay received it
    public static String payType = "";

    // 微信: the app id from the WeChat open platform, the sign-in scope and state
    public static String wxKey = "";
    public static String wxS = "snsapi_userinfo";
    public static String wxSS = "wenwan";

    /** The app's version name, or "" when it can't be read. */
    public static String getVerName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** The app's version code, or 0 when it can't be read. */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /** The current time in whole seconds since 1970. */
    public static Integer getSecondTimestamp() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** The current time in the given format, e.g. "MM-dd HH:mm". */
    public static String getNowTime(String format) {
        return new SimpleDateFormat(format).format(new Date());
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the camera (photos of items) and storage (saving images) permissions. */
    public static void permission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, 1);
    }
}
