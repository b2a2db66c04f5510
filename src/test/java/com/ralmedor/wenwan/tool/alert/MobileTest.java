/*
 * Drives the Mobile binding dialog opened from Me's audit entries. It covers the local toasts for
 * empty fields, a code request and its countdown, a wrong code, and the right code, which stores
 * the mobile in Config and in prefs and closes the dialog. It also covers a number the server
 * refuses. tap clicks inside the dialog and returns the latest toast text, and type fills a field;
 * both use the shared field m, which must be set from ShadowDialog first.
 */
package com.ralmedor.wenwan.tool.alert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmedor.wenwan.AppTest;
import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.me.MeAudit;
import com.ralmedor.wenwan.tool.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MobileTest extends AppTest {

    private Mobile m;

    /**
     * Returns the newest toast, which may be older than this click if the click showed none.
     */
    private String tap(int id) {
        m.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private void type(int id, String s) {
        ((EditText) m.findViewById(id)).setText(s);
    }

    @Test
    public void bindingTheMobileFromMyAudits_codeCountdownAndVerify() throws Exception {
        signIn("mo");
        Home home = Robolectric.buildActivity(Home.class, new Intent().putExtra("page", 4)).setup().get();
        home.findViewById(R.id.audit).performClick();
        m = (Mobile) ShadowDialog.getLatestDialog();
        assertTrue(m.isShowing());

        // With both fields empty, both buttons ask for the mobile; once a number is typed, verify
        // asks for the code.
        assertEquals("请填写手机号码", tap(R.id.getCode));
        assertEquals("请填写手机号码", tap(R.id.btn_cert));
        type(R.id.et_mobile, "13800000002");
        assertEquals("请填写验证码", tap(R.id.btn_cert));

        tap(R.id.getCode);
        waitFor(() -> "验证码已发送，2分钟内有效".equals(ShadowToast.getTextOfLatestToast()));
        TextView getCode = m.findViewById(R.id.getCode);
        // The pattern accepts 120 or 119 because a second may have passed before the read; the
        // button is unclickable while counting.
        assertTrue(getCode.getText().toString().matches("重新获取1(20|19)秒")); // the 120-second countdown has begun
        assertFalse(getCode.isClickable());

        String code = server.smsCode("13800000002");
        // Picks whichever of "0000" and "1111" differs from the real code, so the attempt is
        // always wrong.
        type(R.id.et_code, code.equals("0000") ? "1111" : "0000");
        tap(R.id.btn_cert);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong code leaves Config.mobile empty.
        assertEquals("", Config.mobile);

        type(R.id.et_code, code);
        tap(R.id.btn_cert);
        waitFor(() -> "手机号绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800000002", Config.mobile);
        assertEquals("13800000002", home.getSharedPreferences("wenwan", 0).getString("mobile", ""));
        assertFalse(m.isShowing());

        while (shadowOf(home).getNextStartedActivity() != null) ;
        // Once a mobile is bound, the same audit entry opens MeAudit instead of the dialog.
        home.findViewById(R.id.audit).performClick();
        assertEquals(MeAudit.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theServerRefusesAMalformedNumber() throws Exception {
        signIn("mo2");
        Home home = Robolectric.buildActivity(Home.class, new Intent().putExtra("page", 4)).setup().get();
        home.findViewById(R.id.no_pay).performClick();
        m = (Mobile) ShadowDialog.getLatestDialog();
        type(R.id.et_mobile, "12345");
        tap(R.id.getCode);
        waitFor(() -> "手机号码格式不正确".equals(ShadowToast.getTextOfLatestToast()));
        // The refused number leaves the button at its first label, so no countdown began.
        assertEquals("获取验证码", ((TextView) m.findViewById(R.id.getCode)).getText().toString());
    }
}
