/*
 * Delivers WeChat pay responses to WXPayEntryActivity as its launch intent and checks the toast
 * and follow-up screen for each errCode. With 0, a payType of "2" opens MeIntegralMain and "1"
 * opens MeAudit with type "2"; -1 and -2 start nothing and only toast. Every answer must leave the
 * activity finishing.
 */
package com.ralmedor.wenwan.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.ralmedor.wenwan.AppTest;
import com.ralmedor.wenwan.me.MeAudit;
import com.ralmedor.wenwan.me.MeIntegralMain;
import com.ralmedor.wenwan.tool.Config;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WXPayEntryActivityTest extends AppTest {

    /** WeChat's pay answer, as WeChat delivers it (its token, package and checksum over the content). */
    private WXPayEntryActivity answer(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        // toBundle writes the response fields as extras, and the message extras that follow
        // accompany them in the launch intent.
        resp.toBundle(b);
        String content = "weixin://pay";
        Intent i = new Intent().putExtras(b).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"));
        WXPayEntryActivity a = Robolectric.buildActivity(WXPayEntryActivity.class, i).setup().get();
        // The activity finishes during setup whatever the errCode.
        assertTrue(a.isFinishing());
        return a;
    }

    @Test
    public void paidOpensPointsOrMyAudits_failedAndCancelledOnlySaySo() {
        // Config.payType must be set before answer, since the response is handled while the
        // activity is set up.
        Config.payType = "2";
        Intent next = shadowOf(answer(0)).getNextStartedActivity();
        assertEquals("支付成功，请稍后查看结果！", ShadowToast.getTextOfLatestToast());
        assertEquals(MeIntegralMain.class.getName(), next.getComponent().getClassName());

        Config.payType = "1";
        next = shadowOf(answer(0)).getNextStartedActivity();
        assertEquals(MeAudit.class.getName(), next.getComponent().getClassName());
        // A paid audit opens MeAudit on type "2".
        assertEquals("2", next.getStringExtra("type"));

        assertNull(shadowOf(answer(-1)).getNextStartedActivity());
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(answer(-2)).getNextStartedActivity());
        assertEquals("支付取消！", ShadowToast.getTextOfLatestToast());
    }
}
