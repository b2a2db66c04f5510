/*
 * Tests the settings screen and the screens it opens: MeSetting's web pages, password and privacy
 * screens, the version check and logout, MePassword's local checks before the server's own,
 * MePrivacy's switches, and the VIP entry on the Me menu. prefs reads the wenwan preferences that
 * logout and the privacy switches are checked against. dialogAfter returns the dialog a click
 * opens by waiting until the latest dialog changes.
 */
package com.ralmedor.wenwan.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.user.Login;
import com.ralmedor.wenwan.web.Web;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MeSettingTest extends MeBase {

    static SharedPreferences prefs() {
        return context().getSharedPreferences("wenwan", Context.MODE_PRIVATE);
    }

    /**
     * Remembers the dialog shown before the click and waits until a different one is the latest,
     * so a dialog left over from earlier steps is never returned.
     */
    static Dialog dialogAfter(View v) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        v.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void setting_opensItsPagesChecksTheVersionAndLogsOut() throws Exception {
        meTab("setter", "13900000001");
        MeSetting s = open(home, me(R.id.setting));
        assertEquals("设置", text(s, R.id.title_name));
        // Five rows open Web with a page under the app site and a matching title; the three arrays
        // are read by the same index.
        int[] ids = {R.id.about, R.id.off, R.id.xieyi, R.id.complaint, R.id.young};
        String[] titles = {"联系我们", "账户注销", "用户协议", "投诉举报", "未成年人个人信息处置规则"};
        String[] hrefs = {"me/about", "feedback/h5?from=off", "slide/xieyi", "feedback/h5?from=complaint", "slide/young"};
        for (int i = 0; i < 5; i++) {
            Web web = open(s, ids[i]);
            assertEquals("http://app.example/wenwan/" + hrefs[i], web.getIntent().getStringExtra("href"));
            assertEquals(titles[i], text(web, R.id.title_name));
        }
        assertTrue(open(s, R.id.password) instanceof MePassword);
        assertTrue(open(s, R.id.yinsi) instanceof MePrivacy);

        // With server version "2" the check offers a download that opens the apk URL with
        // ACTION_VIEW; with "1" it reports the app is already current.
        server.setVersion("2");
        Dialog d = dialogAfter(s.findViewById(R.id.updata));
        assertEquals("发现新版本，去下载？", ((android.widget.TextView) d.findViewById(R.id.content)).getText());
        d.findViewById(R.id.submit).performClick();
        Intent down = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, down.getAction());
        assertEquals("http://app.example/wenwan/down/wenwan.apk", down.getDataString());
        server.setVersion("1");
        assertEquals("已经是最新版本！", toastAfter(s.findViewById(R.id.updata)));

        // The chat badge is made visible by hand so that logout can be seen to hide it.
        View badge = home.findViewById(R.id.chat_number);
        badge.setVisibility(View.VISIBLE);
        // Confirming logout empties the token, sets user_id to 0 in preferences, clears Config,
        // resets the nickname to the sign-in prompt and closes settings.
        dialogAfter(s.findViewById(R.id.btn_logout)).findViewById(R.id.submit).performClick();
        assertEquals("", prefs().getString("WenWan", "x"));
        assertEquals(0, prefs().getInt("user_id", -1));
        assertEquals("", Config.WenWan);
        assertEquals("请登录或注册", Config.nikename);
        assertEquals(View.GONE, badge.getVisibility());
        assertTrue(s.isFinishing());

        // Opened again while signed out, settings hides the account-cancel row.
        MeSetting out = Robolectric.buildActivity(MeSetting.class).setup().get();
        assertEquals(View.GONE, out.findViewById(R.id.off).getVisibility());
    }

    @Test
    public void password_isCheckedHereThenByTheServer() throws Exception {
        // signIn returns the new user's id, which is compared after logging in with the changed
        // password.
        int id = signIn("changer");
        MePassword p = open(Robolectric.buildActivity(MeSetting.class).setup().get(), R.id.password);
        // Each row fills old, new and confirm. The checks run in this order: old length, new
        // length, confirm length, new matching confirm, then the server's old-password check. Six
        // characters pass and five are refused.
        String[][] tries = {{"12345", "abcdef", "abcdef"}, {"secret1", "abcde", "abcdef"},
                {"secret1", "abcdef", "abcde"}, {"secret1", "abcdef", "abcdeg"}, {"wrong1", "abcdef", "abcdef"},
                {"secret1", "abcdef", "abcdef"}};
        String[] says = {"旧密码不能小于6位", "新密码不能小于6位", "确认密码不能小于6位", "新密码与确认密码不一致",
                "原密码错误", "密码修改成功！"};
        int[] fields = {R.id.et_password, R.id.et_new_password, R.id.et_ok_password};
        for (int i = 0; i < tries.length; i++) {
            for (int f = 0; f < 3; f++) ((EditText) p.findViewById(fields[f])).setText(tries[i][f]);
            assertEquals(says[i], toastAfter(p.findViewById(R.id.btn_edit)));
        }
        assertTrue(p.isFinishing());

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("changer");
        ((EditText) login.findViewById(R.id.et_password)).setText("abcdef");
        // user_id is reset so that the wait below can only end when the new login sets it again.
        Config.user_id = 0;
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> Config.user_id == id);
    }

    @Test
    public void privacy_switchesStartFromConfigAndStoreChanges() throws Exception {
        signIn("private");
        // The switches take their start state from Config: ad starts off and young starts on here.
        // Each click flips both Config and the stored preference.
        Config.young = true;
        MePrivacy p = open(Robolectric.buildActivity(MeSetting.class).setup().get(), R.id.yinsi);
        Switch ad = p.findViewById(R.id.ad_switch), young = p.findViewById(R.id.young_switch);
        assertFalse(ad.isChecked());
        assertTrue(young.isChecked());
        ad.performClick();
        young.performClick();
        assertTrue(Config.ad && prefs().getBoolean("ad", false));
        assertFalse(Config.young || prefs().getBoolean("young", true));
    }

    @Test
    public void vip_opensFromTheMenu() throws Exception {
        meTab("member", "13900000002");
        // menuRow finds the row whose name text matches and hands its inner menu view to open,
        // which clicks it.
        MeVip v = open(home, menuRow("会员中心"));
        assertEquals("VIP", text(v, R.id.title_name));
    }
}
