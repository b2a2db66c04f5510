/*
 * Drives the Me page of Home under Robolectric, signed out and signed in, checking header texts,
 * tip labels, the menu adapter, the rating prompt, and which screen or dialog each entry opens.
 * openMe builds Home on page 4, waits for the menu when a session is set, and drains activities
 * started during setup. This lets started() report only what the click under test launched. click
 * and started both read from the shared home field, so a test must assign home, through openMe or
 * directly, before calling either. ShadowDialog is reset on each open so the latest dialog always
 * belongs to this open.
 */
package com.ralmedor.wenwan.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralmedor.wenwan.AppTest;
import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.tool.CommomDialog;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.alert.Mobile;
import com.ralmedor.wenwan.user.Login;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class MeTest extends AppTest {

    /**
     * Activity under test; started() and click() read launches from it, so it is replaced on every
     * openMe.
     */
    private Home home;

    private Me openMe() throws InterruptedException {
        // Without the reset, a prompt from an earlier open would still be the latest dialog, and
        // the null check after the second openMe in the rating test would fail.
        ShadowDialog.reset();
        // The "page" extra 4 makes mefragment the shown fragment without a tab click.
        home = Robolectric.buildActivity(Home.class, new Intent().putExtra("page", 4)).setup().get();
        Me me = home.mefragment;
        // Waits for the menu adapter only when Config.WenWan holds a value; signed out, the test
        // does not wait on it.
        if (!"".equals(Config.WenWan)) waitFor(() -> me.adapter != null);
        while (started() != null) ; // what came before
        return me;
    }

    /**
     * Returns the class name of the launched screen, or null when the click only showed a dialog
     * or did nothing.
     */
    private String click(Me me, int id) {
        me.getView().findViewById(id).performClick();
        return started();
    }

    /**
     * Each launch is reported once, because the shadow consumes the intent it hands back.
     */
    private String started() {
        Intent next = shadowOf(home).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void signedOut_panelOpensLoginAfterThePrompt_andEveryEntryIsGated() throws Exception {
        // No page extra here, so the test switches tabs through re_me and idles the main looper so
        // the posted fragment change runs before the title is read.
        home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.re_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("我的", ((TextView) home.findViewById(R.id.title_name)).getText().toString());
        Me me = home.mefragment;
        View v = me.getView();
        assertTrue(me.isVisible());
        assertEquals(View.VISIBLE, v.findViewById(R.id.re_no_login).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.re_myinfo).getVisibility());

        // Each gated entry starts no screen by itself, shows a CommomDialog asking to log in, and
        // only its submit button starts Login.
        for (int id : new int[]{R.id.btn_login, R.id.integral, R.id.setting}) {
            assertEquals(null, click(me, id));
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d instanceof CommomDialog && d.isShowing());
            assertEquals("请先登录或注册？", ((TextView) d.findViewById(R.id.content)).getText().toString());
            d.findViewById(R.id.submit).performClick();
            assertEquals(Login.class.getName(), started());
        }
        // web entries are open to all
        assertEquals(com.ralmedor.wenwan.web.Web.class.getName(), click(me, R.id.privacy));
        // my audits are gated by the mobile only
        assertEquals(null, click(me, R.id.audit));
        // Signed out, the audit entry shows the Mobile dialog rather than the login prompt.
        assertTrue(ShadowDialog.getLatestDialog() instanceof Mobile);
    }

    @Test
    public void signedIn_headerTipsMenuVersionAndTheDeclinedRatingPrompt() throws Exception {
        // Seeding 30 points and server version "2" before opening gives the points tip and the
        // new-version tip something to show.
        int uid = signIn("mei");
        server.addPoints(uid, 30);
        server.setVersion("2");
        Me me = openMe();
        View v = me.getView();
        assertEquals(View.VISIBLE, v.findViewById(R.id.re_myinfo).getVisibility());
        assertEquals("mei", text(v, R.id.tv_name));
        assertEquals("登录名：mei", text(v, R.id.tv_fxid));
        assertEquals("邀请得积分", text(v, R.id.friend_tip));
        assertEquals("必读", text(v, R.id.notice_tip));
        assertEquals("首充优惠", text(v, R.id.recharge_tip));
        assertEquals(Color.parseColor("#FF4040"), ((TextView) v.findViewById(R.id.recharge_tip)).getCurrentTextColor());
        // The points tip is read only after the main looper advances one second; the version tip
        // is polled with waitFor instead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("30", text(v, R.id.integral_tip));
        waitFor(() -> "有新版本".equals(text(v, R.id.setting_tip)));

        // Seven menu rows, with the daily sign-in entry at position 0.
        assertEquals(7, me.adapter.getCount());
        View row = me.adapter.getView(0, null, null);
        assertEquals("每日签到", text(row, R.id.me_menu_name));
        assertEquals("签到领积分", text(row, R.id.me_menu_tip));

        // The first signed-in open shows the rating prompt; cancel stores a positive marketTime in
        // the "wenwan" prefs and starts nothing.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.cancel).performClick();
        assertTrue(home.getSharedPreferences("wenwan", 0).getInt("marketTime", 0) > 0);
        assertEquals(null, started());

        // asked within 7 days: no prompt; an older app version: no tip
        server.setVersion("1");
        me = openMe();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals("", text(me.getView(), R.id.setting_tip));
    }

    @Test
    public void menuAnswerAfterTheScreenIsLeft_isDropped() throws Exception {
        signIn("leaver");
        // The controller is kept so the activity can be paused, stopped and destroyed while a
        // refresh is still pending.
        ActivityController<Home> c = Robolectric.buildActivity(Home.class, new Intent().putExtra("page", 4)).setup();
        Me me = c.get().mefragment;
        waitFor(() -> me.adapter != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View loading = c.get().findViewById(R.id.loading);
        // The screen is torn down right after refresh starts; the looper then advances in 400 ms
        // steps until loading is GONE, so the late answer must not throw or leave loading shown.
        me.refresh();
        c.pause().stop().destroy();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            return loading.getVisibility() == View.GONE;
        });
    }

    @Test
    public void agreeingToRateOpensTheMarketAndTheRewardShowsInMyPoints() throws Exception {
        signIn("rater");
        Me me = openMe();
        // Accepting the rating prompt starts a market intent for the app's own package.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=com.ralmedor.wenwan", market.getDataString());

        // Each round refreshes and advances one second until the points tip reads 20, since the
        // reward is not there at once.
        waitFor(() -> {
            me.refresh();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "20".equals(text(me.getView(), R.id.integral_tip));
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signedInEntriesNeedAMobileExceptSettingAndFeedback_thenOpenTheirScreens() throws Exception {
        // Without a mobile, integral opens Mobile and menu row 0 starts nothing, while setting and
        // feedback open their screens directly.
        signIn("gated");
        Me me = openMe();
        assertEquals(null, click(me, R.id.integral));
        assertTrue(ShadowDialog.getLatestDialog() instanceof Mobile);
        me.adapter.getView(0, null, null).findViewById(R.id.menu).performClick();
        assertEquals(null, started());
        assertEquals(MeSetting.class.getName(), click(me, R.id.setting));
        assertEquals(MeFeedback.class.getName(), click(me, R.id.feedback));

        // Once a mobile is bound, the same entries open MeIntegralMain, the collect screen, MeEdit
        // and MeSignIn.
        signInWithMobile("gated", "13900000001");
        me = openMe();
        assertEquals(MeIntegralMain.class.getName(), click(me, R.id.integral));
        assertEquals("com.ralmedor.wenwan.find.Collect", click(me, R.id.collect));
        assertEquals(MeEdit.class.getName(), click(me, R.id.re_myinfo));
        me.adapter.getView(0, null, null).findViewById(R.id.menu).performClick();
        assertEquals(MeSignIn.class.getName(), started());
        // Row 6 opens Web, with the certificate page as its href.
        me.adapter.getView(6, null, null).findViewById(R.id.menu).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals("http://app.example/wenwan/cert_new/main", web.getStringExtra("href"));
        // The four audit buttons map in order to type "0" through "3" on the MeAudit intent.
        String[] ids = {"0", "1", "2", "3"};
        int[] buttons = {R.id.audit, R.id.no_pay, R.id.no_audit, R.id.complete};
        for (int i = 0; i < 4; i++) {
            me.getView().findViewById(buttons[i]).performClick();
            Intent audit = shadowOf(home).getNextStartedActivity();
            assertEquals(MeAudit.class.getName(), audit.getComponent().getClassName());
            assertEquals(ids[i], audit.getStringExtra("type"));
        }
    }
}
