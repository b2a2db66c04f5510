/*
 * Drives the MeAudit list screen through Robolectric for the values "0" to "3" of its "type"
 * extra. It checks each row's text, which buttons a row shows, the dialogs and toasts that row
 * actions raise, and the intents that row links start. It also covers paging by ten, the reload
 * after the screen comes back, and the empty notice. Every test gets a signed-in user first, then
 * opens MeAudit. Rows are always read by asking the adapter for a fresh view, and results that
 * arrive later are awaited with waitFor rather than asserted at once.
 */
package com.ralmedor.wenwan.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ralmedor.wenwan.AppTest;
import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.audit.Pay;
import com.ralmedor.wenwan.index.Detail;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.user.Login;
import com.ralmedor.wenwan.web.Web;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MeAuditTest extends AppTest {

    /**
     * Builds and sets up MeAudit with the list kind passed as a string extra.
     */
    private MeAudit open(String type) {
        return Robolectric.buildActivity(MeAudit.class, new Intent().putExtra("type", type)).setup().get();
    }

    /**
     * Inflates row i anew from the adapter, with no recycled view and no parent, so it reflects
     * the adapter's data at the moment of the call; after any action the tests fetch the row again
     * to see the change.
     */
    private static View row(MeAudit a, int i) {
        return a.adapter.getView(i, null, null);
    }

    /**
     * Pops the next activity started from a, or null once none are queued; the drain loop in the
     * first test depends on that null to stop.
     */
    private static Intent next(MeAudit a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Presses submit on the most recent dialog, which is the confirm step of both the hide prompt
     * and the delete prompt.
     */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
    }

    @Test
    public void appraisedGoods_saleFilter_publicCertSaleShelvesAndDetail() throws Exception {
        // Logs in through the Login screen itself rather than signIn, then treats a positive
        // Config.user_id as the sign that login has finished.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText("jubaozhai");
        ((EditText) login.findViewById(R.id.et_password)).setText("jubaozhai");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> Config.user_id > 0);

        // Kind "3" shows the sale filter bar and, for this account, loads two rows.
        MeAudit a = open("3");
        assertEquals(View.VISIBLE, a.findViewById(R.id.sale).getVisibility());
        waitFor(() -> a.adapter != null && a.adapter.getCount() == 2);
        View jade = row(a, 0);
        String id = "2";
        assertEquals("和田白玉平安扣", text(jade, R.id.audit_name));
        // Rows of this kind hide delete but offer hide-from-home (隐藏) and take-off-shelf (下架).
        assertEquals(View.GONE, jade.findViewById(R.id.audit_delete).getVisibility());
        assertEquals("隐藏", text(jade, R.id.audit_public));
        assertEquals("下架", text(jade, R.id.audit_shelves));

        // Hiding asks for confirmation first; once it is confirmed and the toast arrives, a
        // freshly fetched row shows 公开 on the button and makes the tv_public marker visible.
        jade.findViewById(R.id.audit_public).performClick();
        assertEquals("确定从首页隐藏?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content));
        confirm();
        waitFor(() -> "已从首页隐藏".equals(ShadowToast.getTextOfLatestToast()));
        jade = row(a, 0);
        assertEquals("公开", text(jade, R.id.audit_public));
        assertEquals(View.VISIBLE, jade.findViewById(R.id.tv_public).getVisibility());

        // Taking an item off the shelf needs no dialog, and afterwards the button reads 上架.
        jade.findViewById(R.id.audit_shelves).performClick();
        waitFor(() -> "下架成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("上架", text(row(a, 0), R.id.audit_shelves));

        while (next(a) != null) ;
        // Older starts were drained just before this, so each next(a) below returns exactly the
        // intent its own click started; the cert, sale and goods links all carry the row's id, "2"
        // here.
        jade.findViewById(R.id.audit_cert).performClick();
        assertEquals("http://www.site.example/wenwan/cert_new/detail?queryNum=" + id, next(a).getStringExtra("href"));
        jade.findViewById(R.id.audit_sale).performClick();
        Intent sale = next(a);
        assertEquals(Web.class.getName(), sale.getComponent().getClassName());
        assertEquals("http://www.site.example/wenwan/shop/sale?id=" + id, sale.getStringExtra("href"));
        jade.findViewById(R.id.audit_goods).performClick();
        Intent detail = next(a);
        assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
        assertEquals(id, detail.getStringExtra("id"));

        // The filter tabs reload the list: ing keeps one row, shelves keeps the other, and all
        // brings both back.
        a.findViewById(R.id.ing).performClick();
        waitFor(() -> a.adapter.getCount() == 1 && "清代青花缠枝莲纹碗".equals(text(row(a, 0), R.id.audit_name)));
        a.findViewById(R.id.shelves).performClick();
        waitFor(() -> a.adapter.getCount() == 1 && "和田白玉平安扣".equals(text(row(a, 0), R.id.audit_name)));
        a.findViewById(R.id.all).performClick();
        waitFor(() -> a.adapter.getCount() == 2);
    }

    @Test
    public void unpaidGoods_pagedByTen_deleteAfterConfirming_andPay() throws Exception {
        // Eleven unpaid uploads are one more than a page of ten, so the eleventh only appears
        // through loadMore.
        signIn("auditor");
        for (int i = 1; i <= 11; i++) upload("藏品" + i, 1, 0); // unpaid

        // Kind "1" hides the sale filter bar, and its first load stops at ten rows.
        MeAudit a = open("1");
        assertEquals(View.GONE, a.findViewById(R.id.sale).getVisibility());
        waitFor(() -> a.adapter != null && a.adapter.getCount() == 10);
        // loadMore is called directly, then the main looper is idled for 300 ms so anything it
        // posts within that time runs before the wait for the eleventh row.
        a.loadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> a.adapter.getCount() == 11);

        // The latest upload, 藏品11, comes first, and unpaid rows hide the public button.
        View first = row(a, 0);
        assertEquals("藏品11", text(first, R.id.audit_name));
        assertEquals(View.GONE, first.findViewById(R.id.audit_public).getVisibility());
        // Pay starts as its own activity with type "1" and a non-empty item id.
        first.findViewById(R.id.audit_pay).performClick();
        Intent pay = next(a);
        assertEquals(Pay.class.getName(), pay.getComponent().getClassName());
        assertEquals("1", pay.getStringExtra("type"));
        assertTrue(pay.getStringExtra("id").length() > 0);

        // The delete prompt names the row's tv_id text. Cancelling leaves all eleven rows;
        // confirming removes the row, leaving ten with 藏品10 on top.
        first.findViewById(R.id.audit_delete).performClick();
        String sn = text(first, R.id.tv_id);
        assertEquals("确认删除？" + sn, text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content));
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertEquals(11, a.adapter.getCount());
        first.findViewById(R.id.audit_delete).performClick();
        confirm();
        waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, a.adapter.getCount());
        assertEquals("藏品10", text(row(a, 0), R.id.audit_name));

        // A newly opened kind "0" list loads ten rows, none of them 藏品11, so the deletion held for
        // a fresh load and not only in the old adapter.
        MeAudit all = open("0");
        waitFor(() -> all.adapter != null && all.adapter.getCount() == 10);
        for (int i = 0; i < 10; i++) assertTrue(!text(row(all, i), R.id.audit_name).equals("藏品11"));
    }

    @Test
    public void backFromAnItemAfterMorePages_showsTheFirstPageAfresh() throws Exception {
        signIn("returner");
        // Eleven uploads fill two pages, and a twelfth is added after the second page has loaded.
        for (int i = 1; i <= 11; i++) upload("藏品" + i, 1, 0);
        ActivityController<MeAudit> c = Robolectric.buildActivity(MeAudit.class, new Intent().putExtra("type", "1")).setup();
        MeAudit a = c.get();
        waitFor(() -> a.adapter != null && a.adapter.getCount() == 10);
        a.loadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> a.adapter.getCount() == 11);
        upload("藏品12", 1, 0);
        // The pause, stop, restart and resume cycle brings the screen back as it would after
        // returning from an item. The list must drop back to ten rows with 藏品12 first, so the
        // return reloads page one instead of keeping the eleven rows already shown.
        c.pause().stop().restart().resume(); // restart runs onRestart and onStart
        waitFor(() -> a.adapter.getCount() == 10 && "藏品12".equals(text(row(a, 0), R.id.audit_name)));
    }

    @Test
    public void noneShowsTheEmptyNoticeThatOpensTheKindTab() throws Exception {
        signIn("newcomer");
        // A new user has nothing of kind "2", so the empty notice shows; tapping it starts Home on
        // page 2.
        MeAudit a = open("2");
        waitFor(() -> a.findViewById(R.id.re_empty).getVisibility() == View.VISIBLE);
        assertEquals("暂无数据，快去鉴定吧！", text(a.findViewById(R.id.re_empty), R.id.tv_empty));
        a.findViewById(R.id.re_empty).performClick();
        Intent home = next(a);
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        assertEquals(2, home.getIntExtra("page", 0));
    }
}
