/*
 * Tests the Detail screen of a single goods. open starts Detail with the id and from extras while
 * holding the server's lock, then waits for the loading view to be GONE. tapAndConfirm taps a
 * control, checks that the expected dialog is showing, presses submit on a CommomDialog and
 * returns the activity started next. The tests cover an appraised goods' info, expert and
 * certificate and its comments, and the pay link for unappraised goods. They also cover the
 * in-progress text, collect and chat, and the sign-in, mobile, youth-mode and empty-text gates.
 */
package com.ralmedor.wenwan.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralmedor.wenwan.AppTest;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.audit.Pay;
import com.ralmedor.wenwan.tool.CommomDialog;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.alert.Mobile;
import com.ralmedor.wenwan.user.Login;
import com.ralmedor.wenwan.web.Web;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DetailTest extends AppTest {

    public static Detail open(String id, int from) throws Exception {
        Intent i = new Intent(context(), Detail.class).putExtra("id", id).putExtra("from", from);
        Detail d;
        synchronized (server) { // the server answers after the first frame, as over a real network
            d = Robolectric.buildActivity(Detail.class, i).setup().get();
        }
        // The lock is released by now, so the server can answer; loading going GONE is the test's
        // sign that the page has been filled.
        waitFor(() -> d.findViewById(R.id.loading).getVisibility() == View.GONE);
        return d;
    }

    private static Intent tapAndConfirm(Detail d, int id, Class<? extends Dialog> dialog) {
        d.findViewById(id).performClick();
        Dialog shown = ShadowDialog.getLatestDialog();
        // The dialog must be of the expected class and showing.
        assertTrue(dialog.isInstance(shown) && shown.isShowing());
        // Only a CommomDialog has its submit pressed; other dialog types are just checked and
        // closed.
        if (shown instanceof CommomDialog) shown.findViewById(R.id.submit).performClick();
        shown.dismiss();
        return shadowOf(d).getNextStartedActivity();
    }

    @Test
    public void appraisedGoodsShowsItsInfoExpertCertificateAndComments() throws Exception {
        signIn("fay");
        api("/wenwan/comment/main?goods_id=1&content=nice");
        pointAtServer();
        // from=1 is the value checked below to scroll the page to its comments.
        Detail d = open("1", 1);
        assertEquals("胎质细腻，青花发色浓艳", text(d, R.id.note));
        assertEquals("聚宝斋", text(d, R.id.tv_name));
        assertEquals("鉴定估价", text(d, R.id.goods_type));
        assertTrue(text(d, R.id.tv_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals(View.VISIBLE, d.findViewById(R.id.vip_icon).getVisibility());
        // The goods shows three pictures in the nine-grid.
        assertEquals(3, ((ViewGroup) d.findViewById(R.id.nineGrid)).getChildCount());
        assertEquals(View.GONE, d.findViewById(R.id.no_audit).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.expert_audit).getVisibility());
        assertEquals("张鉴定师", text(d, R.id.expert_name));
        assertEquals("真品", text(d, R.id.goods_status));
        assertEquals("清中期", text(d, R.id.goods_year));
        ListView comments = d.findViewById(R.id.comment_list);
        assertEquals(1, comments.getAdapter().getCount());
        ScrollView sv = d.findViewById(R.id.sv); // from=1: scrolled to the bottom, where the comments are
        // The bottom scroll position is the content height minus the ScrollView's height;
        // requiring more than 0 proves the content really overflows.
        waitFor(() -> sv.getScrollY() > 0 && sv.getScrollY() == sv.getChildAt(0).getHeight() - sv.getHeight());
        d.findViewById(R.id.goods_cert).performClick();
        Intent cert = shadowOf(d).getNextStartedActivity();
        assertEquals(Web.class.getName(), cert.getComponent().getClassName());
        // The certificate link carries the goods id as queryNum.
        assertEquals("http://collection.example/wenwan/cert_new/detail?queryNum=1", cert.getStringExtra("href"));
        assertEquals("证书", cert.getStringExtra("title"));

        // a visitor: collect, chat and share ask to sign in first, and confirming opens Login
        for (int id : new int[]{R.id.collect, R.id.chat, R.id.share}) {
            assertEquals(Login.class.getName(), tapAndConfirm(d, id, CommomDialog.class).getComponent().getClassName());
        }
    }

    @Test
    public void payLinkProgressAndTheSignedInGates() throws Exception {
        signIn("gus");
        // A fresh upload has no appraisal yet, so the pay link shows and the expert panel stays
        // GONE.
        String id = "" + upload("cup", 1, 0);
        Detail d = open(id, 0);
        assertEquals("未鉴定，去支付鉴定费用>>", text(d, R.id.no_audit));
        assertEquals(View.GONE, d.findViewById(R.id.expert).getVisibility());
        d.findViewById(R.id.no_audit).performClick();
        Intent pay = shadowOf(d).getNextStartedActivity();
        assertEquals(Pay.class.getName(), pay.getComponent().getClassName());
        assertEquals(id, pay.getStringExtra("id"));
        // The pay screen gets the goods id and type "1".
        assertEquals("1", pay.getStringExtra("type"));
        // signed in without a mobile: collect, chat and share ask for one
        for (int v : new int[]{R.id.collect, R.id.chat, R.id.share}) tapAndConfirm(d, v, Mobile.class);

        // This appraise call puts the goods in the state that a newly opened Detail shows as in
        // progress.
        server.appraise(Integer.parseInt(id), 0, false, "", "", "");
        assertEquals("鉴定中...", text(open(id, 0), R.id.no_audit));

        signInWithMobile("gus", "13800000001");
        d = open("3", 0);
        // Goods 3 shows an expert panel, but no certificate and no vip icon.
        assertEquals(View.VISIBLE, d.findViewById(R.id.expert).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.goods_cert).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.vip_icon).getVisibility());
        d.findViewById(R.id.collect).performClick();
        // d is assigned again later, so the lambda needs this copy that is never reassigned.
        Detail d1 = d;
        waitFor(() -> "已收藏".equals(text(d1, R.id.collect_name)));
        // A newly opened Detail shows the collected state too, so it was stored on the server.
        assertEquals("已收藏", text(open("3", 0), R.id.collect_name));
        d.findViewById(R.id.chat).performClick();
        Intent chat = shadowOf(d).getNextStartedActivity();
        // The chat link carries gid=3, to=2 and the seller's name, URL-encoded as UTF-8; the same
        // name is the title checked next.
        assertEquals("http://collection.example/wenwan/cang/Chat/content?gid=3&to=2&nikename=%E5%8F%A4%E9%9F%B5%E8%BD%A9", chat.getStringExtra("href"));
        assertEquals("古韵轩", chat.getStringExtra("title"));
    }

    @Test
    public void commentPassesItsGatesInOrderThenShowsOnTop() throws Exception {
        // Nobody is signed in, so the first gate met is the sign-in dialog.
        Detail d = open("2", 0);
        assertEquals(View.VISIBLE, d.findViewById(R.id.no_comment).getVisibility());
        assertEquals(Login.class.getName(), tapAndConfirm(d, R.id.comment_send, CommomDialog.class).getComponent().getClassName());
        signIn("hal");
        tapAndConfirm(d, R.id.comment_send, Mobile.class);
        signInWithMobile("hal", "13800000002");
        // Config.young is static, so it is set back to false right after, or the later steps in
        // this test would hit the youth-mode block.
        Config.young = true;
        d.findViewById(R.id.comment_send).performClick();
        assertEquals("青少年模式禁止此功能", ShadowToast.getTextOfLatestToast());
        Config.young = false;
        d.findViewById(R.id.comment_send).performClick();
        assertEquals("评论内容不能为空！", ShadowToast.getTextOfLatestToast());
        TextView field = d.findViewById(R.id.et_content);
        field.setText("fine jade");
        d.findViewById(R.id.comment_send).performClick();
        // The second tap comes while the first is still being submitted and gets the in-progress
        // toast.
        d.findViewById(R.id.comment_send).performClick();
        assertEquals("评论正在提交！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        // On success the field is cleared and the no-comment view hides.
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, d.findViewById(R.id.no_comment).getVisibility());
        ListView comments = d.findViewById(R.id.comment_list);
        // A null convertView makes the adapter build row 0 from scratch.
        View top = comments.getAdapter().getView(0, null, comments);
        assertEquals("fine jade", ((TextView) top.findViewById(R.id.content)).getText().toString());
        assertEquals("hal", ((TextView) top.findViewById(R.id.nikename)).getText().toString());
        // findViewById returns the first content view on the page; in a newly opened Detail that
        // is the new comment, so the comment was stored.
        assertEquals("fine jade", ((TextView) open("2", 0).findViewById(R.id.content)).getText().toString());
    }
}
