/*
 * Tests Pay for an uploaded goods. open waits until payment/main has filled in the amount, and
 * then each test picks a method and presses pay. Paying with points compares the fee in points
 * with the balance, deducts it on success and opens MeAudit. Youth mode, the Alipay and WeChat
 * paths, and the feedback and recharge links are checked without a completed outside payment.
 */
package com.ralmedor.wenwan.audit;

import static com.ralmedor.wenwan.audit.AuditTest.resOf;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.ralmedor.wenwan.AppTest;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.me.MeAudit;
import com.ralmedor.wenwan.me.MeFeedback;
import com.ralmedor.wenwan.me.MeRecharge;
import com.ralmedor.wenwan.tool.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class PayTest extends AppTest {

    /** Pay as Audit opens it for a goods, once payment/main has answered. */
    public static Pay open(String id, String type) throws InterruptedException {
        Pay pay = Robolectric.buildActivity(Pay.class, new Intent().putExtra("id", id).putExtra("type", type)).setup().get();
        TextView amount = pay.findViewById(R.id.amout);
        // The amount text stays empty until payment/main answers, so polling for any text marks
        // the page as loaded.
        waitFor(() -> amount.getText().length() > 0);
        return pay;
    }

    @Test
    public void pointsPayTheFeeOnceThereAreEnough() throws Exception {
        int me = signIn("payer");
        Pay pay = open("" + upload("青花瓶", 1, 0), "1");
        // This goods costs ￥30.00, which the points option shows as 300 points, ten points per
        // yuan in this case.
        assertEquals("￥30.00元", text(pay, R.id.amout));
        assertEquals("支付宝支付", text(pay, R.id.alipay_txt));
        assertEquals("微信支付", text(pay, R.id.wxpay_txt));
        assertEquals("积分（需300积分，现有0积分）", text(pay, R.id.integral_txt));

        pay.findViewById(R.id.integral).performClick();
        assertEquals(R.drawable.check_ok, resOf(pay.findViewById(R.id.integral_img)));
        assertEquals(R.drawable.check_un, resOf(pay.findViewById(R.id.alipay_img)));
        pay.findViewById(R.id.btn_pay).performClick();
        // With a balance of 0, paying only toasts the shortfall and Pay stays open.
        waitFor(() -> "积分不足，需要300积分，现有0积分".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        // After 350 points are added, the fee of 300 leaves 50. Removing every non-digit from the
        // tongji reply leaves that balance, "50".
        server.addPoints(me, 350);
        pay.findViewById(R.id.btn_pay).performClick();
        waitFor(pay::isFinishing);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(MeAudit.class.getName(), next.getComponent().getClassName());
        // A successful payment opens MeAudit with type "2" and closes Pay.
        assertEquals("2", next.getStringExtra("type"));
        assertEquals("50", api("/wenwan/integral/tongji").replaceAll("\\D", ""));
    }

    @Test
    public void alipayStaysUnpaid_wechatHandsOverAndCloses_youthModeBlocks_links() throws Exception {
        signIn("payer2");
        String id = "" + upload("铜镜", 2, 3);
        Pay pay = open(id, "1");
        // An upload made with the arguments 2 and 3 costs ￥20.00.
        assertEquals("￥20.00元", text(pay, R.id.amout));

        Config.young = true;
        // Youth mode is checked before any payment method is used.
        pay.findViewById(R.id.btn_pay).performClick();
        assertEquals("青少年模式禁止此功能", ShadowToast.getTextOfLatestToast());
        Config.young = false;

        pay.findViewById(R.id.alipay).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        // In this host the Alipay path ends in the failure toast, and Pay stays open.
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        pay.findViewById(R.id.pay_feedback).performClick();
        assertEquals(MeFeedback.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        // Each link starts its page without closing Pay.
        pay.findViewById(R.id.pay_recharge).performClick();
        assertEquals(MeRecharge.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        // WeChat is not installed here: the SDK's sendReq refuses at its signature check and starts nothing.
        pay.findViewById(R.id.wxpay).performClick();
        assertEquals(R.drawable.check_ok, resOf(pay.findViewById(R.id.wxpay_img)));
        assertEquals(R.drawable.check_un, resOf(pay.findViewById(R.id.alipay_img)));
        shadowOf(pay).clearNextStartedActivities();
        pay.findViewById(R.id.btn_pay).performClick();
        // Pay finishes as soon as it hands over to WeChat, even though nothing was started. The
        // unchanged 20.00 fee from payment/main shows that nothing was paid.
        assertTrue(pay.isFinishing());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertTrue(api("/wenwan/payment/main?type=1&id=" + id).contains("20.00")); // still unpaid
    }
}
