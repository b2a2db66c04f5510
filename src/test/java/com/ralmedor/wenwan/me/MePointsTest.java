/*
 * Covers the points screens reached from the Me tab: MeIntegralMain's tally and task links,
 * MeSignIn's once-a-day card, and the invite flow between two users on MeIntegral and
 * MePutIntegral. Each test starts from meTab because these screens are opened from views on the Me
 * tab. Points come either from server.addPoints or from the flows themselves.
 */
package com.ralmedor.wenwan.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.web.Web;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MePointsTest extends MeBase {

    @Test
    public void pointsScreen_showsTheTallyAndOpensItsTasks() throws Exception {
        meTab("points", "13800000001");
        // Points added on the server after the Me tab opened still appear on MeIntegralMain, so
        // the tally is loaded when that screen opens.
        server.addPoints(Config.user_id, 35);
        MeIntegralMain m = open(home, me(R.id.integral));
        waitFor(() -> "35".equals(text(m, R.id.integral)));

        m.findViewById(R.id.integral_deailt).performClick();
        Intent web = shadowOf(m).getNextStartedActivity();
        assertEquals(Web.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.site.example/wenwan/integral/main", web.getStringExtra("href"));
        // The appraise, comment and share tasks each start Home, on pages 2, 0 and 0, matched by
        // index.
        int[] ids = {R.id.audit_goods, R.id.comment, R.id.share};
        int[] pages = {2, 0, 0};
        for (int i = 0; i < 3; i++) {
            m.findViewById(ids[i]).performClick();
            Intent home = shadowOf(m).getNextStartedActivity();
            assertEquals(Home.class.getName(), home.getComponent().getClassName());
            assertEquals(pages[i], home.getIntExtra("page", -1));
        }
        m.findViewById(R.id.market).performClick();
        assertEquals("market://details?id=com.ralmedor.wenwan", shadowOf(m).getNextStartedActivity().getDataString());
        // Reopening shows 55, twenty more than the earlier 35, so the actions above credited 20
        // points between the two openings.
        MeIntegralMain again = open(home, me(R.id.integral));
        waitFor(() -> "55".equals(text(again, R.id.integral)));
    }

    @Test
    public void signIn_turnsTheCardOncePerDay() throws Exception {
        meTab("signer", "13800000002");
        MeIntegralMain m = open(home, me(R.id.integral));
        MeSignIn s = open(m, R.id.sign_mission);
        // 0 and 8 are View.VISIBLE and View.GONE: the front face stays shown until the first
        // sign-in turns the card.
        assertEquals(0, s.findViewById(R.id.main_fl_card_front).getVisibility());
        assertEquals("签到成功，积分+10", toastAfter(s.findViewById(R.id.card_item2)));
        assertEquals(8, s.findViewById(R.id.main_fl_card_front).getVisibility());
        // A second tap on the same day is refused, and a newly opened sign-in screen loads with
        // the card already turned.
        assertEquals("今日已签到！", toastAfter(s.findViewById(R.id.card_item2)));

        MeSignIn later = open(m, R.id.sign_mission);
        waitFor(() -> later.findViewById(R.id.main_fl_card_front).getVisibility() == 8);
    }

    @Test
    public void invite_codeFromOneUserCreditsBoth() throws Exception {
        meTab("inviter", "13800000003");
        MeIntegral mine = open(home, me(R.id.friend));
        // The code shown here is the user's id, as the later check of this same view against
        // inviter confirms.
        String code = text(mine, R.id.user_id); // what the invite screen shows as 我的邀请码
        int inviter = Config.user_id;
        // Running meTab for a second user switches the signed-in account, and Config.invite then
        // holds the invitee's own code.
        meTab("invitee", "13800000004");
        MePutIntegral put = open(home, menuRow("填写邀请码"));
        EditText et = put.findViewById(R.id.et_invite);
        // Four tries run in order: empty, the user's own code, an unknown code and the inviter's
        // code. Only the last one succeeds, and it closes the screen.
        String[] codes = {"", Config.invite, "999999", code};
        String[] says = {"邀请码不能为空", "不能填写自己的邀请码", "邀请码不存在", "邀请码填写成功！"};
        for (int i = 0; i < 4; i++) {
            et.setText(codes[i]);
            assertEquals(says[i], toastAfter(put.findViewById(R.id.btn_submit)));
        }
        assertTrue(put.isFinishing());

        // Signing back in as the inviter shows one invited friend and 50 points earned from it.
        meTab("inviter", "13800000003");
        MeIntegral inv = open(home, me(R.id.friend));
        waitFor(() -> "1位".equals(text(inv, R.id.count)));
        assertEquals("" + inviter, text(inv, R.id.user_id));
        assertEquals("50", text(inv, R.id.number));
        assertEquals("我的邀请码：" + code, text(inv, R.id.desc));
        assertEquals("3. 您和好友各得50积分", text(inv, R.id.desc_3));
    }
}
