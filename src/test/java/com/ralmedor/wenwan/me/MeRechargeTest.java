/*
 * Checks that choosing an amount on MeRecharge creates an order and starts Pay with type "2". Pay
 * shows the amount to two decimals with the points option hidden and greyed out, and a paid answer
 * from PayTask closes Pay and opens MeIntegralMain. The 8 option is hidden by default and can be
 * used once Config.newYear is 1, where it creates a separate order.
 */
package com.ralmedor.wenwan.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralmedor.wenwan.AppTest;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.audit.Pay;
import com.ralmedor.wenwan.audit.PayTest;
import com.ralmedor.wenwan.tool.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MeRechargeTest extends AppTest {

    /**
     * Clears any starts queued during setup, clicks the amount button and waits, because Pay
     * starts only after the order has been created; it returns Pay's intent once the target class
     * and type are checked.
     */
    private Intent recharge(int button) throws InterruptedException {
        MeRecharge r = Robolectric.buildActivity(MeRecharge.class).setup().get();
        shadowOf(r).clearNextStartedActivities();
        r.findViewById(button).performClick();
        waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
        Intent pay = shadowOf(r).getNextStartedActivity();
        assertEquals(Pay.class.getName(), pay.getComponent().getClassName());
        assertEquals("2", pay.getStringExtra("type"));
        return pay;
    }

    @Test
    public void anAmountMakesAnOrderAndPaysItWithoutPoints() throws Exception {
        signIn("recharger");
        assertNotEquals(View.VISIBLE, Robolectric.buildActivity(MeRecharge.class).setup().get()
                .findViewById(R.id.pay_8).getVisibility());
        Intent order = recharge(R.id.pay_100);
        // PayTest.open builds Pay from the order id and type "2".
        Pay pay = PayTest.open(order.getStringExtra("id"), "2");
        assertEquals("￥100.00元", ((TextView) pay.findViewById(R.id.amout)).getText().toString());
        assertEquals(View.GONE, pay.findViewById(R.id.integral).getVisibility());
        assertEquals(Color.parseColor("#dadada"), ((TextView) pay.findViewById(R.id.integral_txt)).getCurrentTextColor());

        // Only a test may make the billing stand-in answer paid.
        PayTask.answer("9000");
        // The answer is set back in finally, so a failed wait cannot leave later tests with paid
        // answers.
        try {
            pay.findViewById(R.id.btn_pay).performClick();
            waitFor(pay::isFinishing);
        } finally {
            PayTask.answer("6001");
        }
        assertEquals("支付成功，请稍后查看结果！", ShadowToast.getTextOfLatestToast());
        assertEquals(MeIntegralMain.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        Config.newYear = 1;
        Intent first = recharge(R.id.pay_8);
        // The new order's id differs from the first one, so each press creates its own order.
        assertNotEquals(order.getStringExtra("id"), first.getStringExtra("id"));
        assertEquals("￥8.00元", ((TextView) PayTest.open(first.getStringExtra("id"), "2").findViewById(R.id.amout)).getText().toString());
    }
}
