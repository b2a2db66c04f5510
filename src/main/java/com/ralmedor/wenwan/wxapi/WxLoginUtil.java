/*
 * Sets up the WeChat API and sends sign-in requests; initWx must run first, because longinWx uses
 * the stored context and api. The reply arrives in WXEntryActivity.onResp.
 */
package com.ralmedor.wenwan.wxapi;

import android.content.Context;
import android.widget.Toast;

import com.ralmedor.wenwan.tool.Config;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxLoginUtil {

    public static Context mContext;

    public static IWXAPI api;


    /**
     * 初始化微信接口并注册应用
     */
    public static void initWx(Context context) {
        mContext = context;
        api = WXAPIFactory.createWXAPI(context, Config.wxKey, true);
        api.registerApp(Config.wxKey);
        // Registers Config.wxKey a second time, through an API instance made without an app id.
        IWXAPI broadcastapi = WXAPIFactory.createWXAPI(context, null);
        broadcastapi.registerApp(Config.wxKey);
    }

    public static boolean longinWx() {
        if (mContext == null) {
            Toast.makeText(mContext, "未初始化", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!api.isWXAppInstalled()) {
            Toast.makeText(mContext, "未安装微信客户端", Toast.LENGTH_SHORT).show();
            return false;
        }
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = Config.wxS;
        req.state = Config.wxSS;
        // Returns whether WeChat accepted the request; the sign-in result itself comes later
        // through WXEntryActivity.
        return api.sendReq(req);
    }
}
