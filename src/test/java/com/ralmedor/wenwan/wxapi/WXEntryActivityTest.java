/*
 * Feeds WXEntryActivity SDK responses directly through onResp. An OK auth code becomes a session
 * and opens Home on page 4, and an OK answer with an empty code fails and clears the session.
 * Cancelled or denied answers for login and sharing only toast. answer builds a new activity for
 * each response, while Config keeps its state across calls, which the refusal test relies on.
 */
package com.ralmedor.wenwan.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.ralmedor.wenwan.AppTest;
import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.tool.Config;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WXEntryActivityTest extends AppTest {

    /** WeChat starts the screen; the SDK then hands it the answer, as handleIntent does. */
    private WXEntryActivity answer(BaseResp resp) {
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        // onResp is called by hand in place of the SDK's dispatch of the launch intent.
        wx.onResp(resp);
        return wx;
    }

    /**
     * Builds a login response with just the error code and auth code set.
     */
    private static SendAuth.Resp auth(int err, String code) {
        SendAuth.Resp r = new SendAuth.Resp();
        r.errCode = err;
        r.code = code;
        return r;
    }

    @Test
    public void aSignInCodeIsExchangedForTheSession_andHomeOpensOnMe() throws Exception {
        WXEntryActivity wx = answer(auth(BaseResp.ErrCode.ERR_OK, "wx-code-1"));
        waitFor(() -> Config.user_id > 0);

        SharedPreferences p = wx.getSharedPreferences("wenwan", 0);
        assertEquals(Config.WenWan, p.getString("WenWan", ""));
        // A session made through WeChat gets a username starting with "wx_".
        assertTrue(Config.username.startsWith("wx_"));
        assertEquals(Config.user_id, p.getInt("user_id", 0));
        Intent home = shadowOf(wx).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals(4, home.getIntExtra("page", 0));
    }

    @Test
    public void aRefusalShowsTheMessageAndClearsTheSession() throws Exception {
        // A session is made first so that clearing it afterwards can be observed.
        WXEntryActivity wx = answer(auth(BaseResp.ErrCode.ERR_OK, "wx-code-2"));
        waitFor(() -> Config.user_id > 0);

        // An ERR_OK answer with an empty code still fails, after the server round trip.
        answer(auth(BaseResp.ErrCode.ERR_OK, ""));
        waitFor(() -> "微信登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Config.WenWan);
        assertEquals(0, Config.user_id);
        // The null default shows that the token was written as "" rather than removed.
        assertEquals("", wx.getSharedPreferences("wenwan", 0).getString("WenWan", null));
    }

    @Test
    public void cancelledOrDeniedFails() {
        // Cancel and deny toast at once, with no request and no session.
        answer(auth(BaseResp.ErrCode.ERR_USER_CANCEL, null));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        answer(auth(BaseResp.ErrCode.ERR_AUTH_DENIED, null));
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        // A share response toasts its own message rather than the login one.
        SendMessageToWX.Resp share = new SendMessageToWX.Resp();
        share.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        answer(share);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Config.user_id);
    }
}
