/*
 * Drives the home feed fragment inside Home. The header row at position 0 holds the rotating
 * banner, the shortcuts and the kind filters, and goods rows follow. Refresh and load-more are
 * triggered through SmartRefreshLayout with synthetic drags. open sets the fields home and list,
 * which every helper reads, so it must run first; list is reassigned when the fragment's view is
 * made again. rows waits for both the item count and the refresh state, so assertions run only
 * after a load has finished.
 */
package com.ralmedor.wenwan.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmedor.wenwan.AppTest;
import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.index.adapter.IndexQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class IndexTest extends AppTest {

    private Home home;
    private RecyclerView list;

    private void open() throws Exception {
        home = Robolectric.buildActivity(Home.class).setup().get();
        list = home.indexfragment.getView().findViewById(R.id.recyclerView);
        // More than one item means goods rows arrived below the header.
        waitFor(() -> list.getAdapter().getItemCount() > 1);
    }

    private Intent next() {
        return shadowOf(home).getNextStartedActivity();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View row(int position) {
        // The list is scrolled and the looper idled first, so the holder is laid out;
        // findViewHolderForAdapterPosition gives null for positions not on screen.
        list.scrollToPosition(position);
        idle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private SmartRefreshLayout refresh() {
        return home.indexfragment.getView().findViewById(R.id.refreshLayout);
    }

    /** A finger drag on the feed from y to y2, as a pull down (refresh) or up (load more). */
    private void drag(float y, float y2) throws Exception {
        View v = refresh();
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        // Ten moves at 10 ms steps split the distance evenly; for drag(300, 20), move 5 lands at
        // y=160.
        for (int k = 1; k <= 10; k++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, 100, y + (y2 - y) * k / 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y2, 0));
    }

    private void rows(int n) throws Exception {
        waitFor(() -> {
            idle(100);
            // The count is n rows plus the header. State None means the refresh or load-more
            // animation has ended. Idling inside the predicate moves the main looper on between
            // checks.
            return list.getAdapter().getItemCount() == n + 1 && refresh().getState() == RefreshState.None;
        });
    }

    @Test
    public void feedPagesBannerColumnsKindsAndRows() throws Exception {
        signIn("eve");
        for (int i = 0; i < 18; i++) upload("g" + i, 1, 3);
        open();
        // The first page holds 20 rows under the header.
        assertEquals(1 + 20, list.getAdapter().getItemCount());
        ViewGroup heads = (ViewGroup) row(0);
        ViewGroup banner = (ViewGroup) heads.getChildAt(0);
        TextView title = (TextView) banner.getChildAt(1);
        assertEquals("每日签到领积分", title.getText().toString());
        banner.performClick();
        assertEquals("com.ralmedor.wenwan.me.MeSignIn", next().getComponent().getClassName());
        // The banner moves to its next slide every 3500 ms; the second slide opens Detail for
        // goods 1, the third a web page.
        idle(3500);
        assertEquals("聚宝斋：清代青花缠枝莲纹碗", title.getText().toString());
        banner.performClick();
        Intent i = next();
        assertEquals(Detail.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("id"));
        idle(3500);
        banner.performClick();
        assertEquals("http://app.example/wenwan/art/main", next().getStringExtra("href"));

        heads.findViewById(R.id.shop).performClick();
        assertEquals("com.ralmedor.wenwan.shop.home.ShopHome", next().getComponent().getClassName());
        heads.findViewById(R.id.auction).performClick();
        assertEquals("拍卖图录", next().getStringExtra("title"));
        heads.findViewById(R.id.news).performClick();
        assertEquals("在线专家", next().getStringExtra("title"));
        heads.findViewById(R.id.cert).performClick();
        assertEquals("http://app.example/wenwan/cert_new/main", next().getStringExtra("href"));

        // kind 4 (铜器) holds only the 18 uploads; tapping it again clears the filter
        heads.findViewById(R.id.re_kind_4).performClick();
        rows(18);
        // A selected kind shows 0xffffc125 and an unselected one 0xff353535.
        assertEquals(0xffffc125, ((TextView) heads.findViewById(R.id.tv_kind_4)).getCurrentTextColor());
        heads.findViewById(R.id.re_kind_4).performClick();
        rows(20);
        assertEquals(0xff353535, ((TextView) heads.findViewById(R.id.tv_kind_4)).getCurrentTextColor());

        row(20);
        // Dragging up at the last row loads a second page, adding one row for 21.
        drag(300, 20);
        rows(21);
        row(0);
        // Dragging down at the top refreshes back to the first 20 rows.
        drag(20, 300);
        rows(20);

        View top = home.indexfragment.getView().findViewById(R.id.btn_top);
        assertEquals(View.GONE, top.getVisibility());
        row(15);
        // The back-to-top button shows once the list is scrolled to row 15, and hides 1000 ms
        // after it is tapped.
        assertEquals(View.VISIBLE, top.getVisibility());
        top.performClick();
        idle(1000);
        assertEquals(View.GONE, top.getVisibility());

        row(1).performClick();
        // Row 1 is the newest goods, id 21.
        assertEquals("21", next().getStringExtra("id"));
        row(2).findViewById(R.id.tv_comment).performClick();
        i = next();
        assertEquals("20", i.getStringExtra("id"));
        // The comment icon opens Detail with from=1, the value that scrolls Detail to its
        // comments.
        assertEquals(1, i.getIntExtra("from", 0));

        row(1).findViewById(R.id.tv_collect).performClick();
        // Each collect tap toggles the state: the server's toast is awaited, then the icon's
        // selected flag is checked.
        waitFor(() -> "收藏了".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(row(1).findViewById(R.id.collect_icon).isSelected());
        row(1).findViewById(R.id.tv_collect).performClick();
        waitFor(() -> "取消了".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(row(1).findViewById(R.id.collect_icon).isSelected());
    }

    @Test
    public void shortSlideLink_recycledRow_andTheFeedsViewMadeAgain() throws Exception {
        // The two added slides become the fourth and fifth banner slides.
        server.addSlide("短链", "/files/slide1.png", "abc");
        server.addSlide("网页", "/files/slide1.png", "http://app.example/wenwan/art/main?id=2");
        signIn("fay");
        upload("素面盘", 1, 0);
        open();
        ViewGroup heads = (ViewGroup) row(0);
        idle(3 * 3500); // the fourth slide: a link too short to name anything opens nothing
        // Earlier intents are cleared, so a null next() means the tap started nothing.
        shadowOf(home).clearNextStartedActivities();
        heads.getChildAt(0).performClick();
        assertNull(next());
        idle(3500); // the fifth: a web address with a query opens in Web
        heads.getChildAt(0).performClick();
        assertEquals("http://app.example/wenwan/art/main?id=2", next().getStringExtra("href"));

        heads.findViewById(R.id.re_kind_1).performClick(); // the plain upload, then the vip seller's appraised bowl
        rows(2);
        RecyclerView.ViewHolder bowl = list.getChildViewHolder(row(2));
        assertEquals(View.VISIBLE, bowl.itemView.findViewById(R.id.vip_icon).getVisibility());
        assertEquals(View.VISIBLE, bowl.itemView.findViewById(R.id.status_2).getVisibility());
        ((IndexQuickAdapter) list.getAdapter()).bindViewHolder((BaseViewHolder) bowl, 1); // recycled for the plain one
        // Binding the plain goods into the vip bowl's holder must reset the vip icon, the status,
        // the bold name and the name's color to the plain defaults.
        assertEquals(View.GONE, bowl.itemView.findViewById(R.id.vip_icon).getVisibility());
        assertEquals(View.GONE, bowl.itemView.findViewById(R.id.status_2).getVisibility());
        TextView name = bowl.itemView.findViewById(R.id.tv_goods_user_name);
        assertFalse(name.getPaint().isFakeBoldText());
        assertEquals(context().getColor(R.color.textColor), name.getCurrentTextColor());

        row(2);
        drag(300, 20); // load more: page 2 of the kind is empty
        // The empty second page still moves page to 2.
        waitFor(() -> { idle(100); return home.indexfragment.page == 2 && refresh().getState() == RefreshState.None; });
        FragmentManager fm = home.getSupportFragmentManager(); // the feed's view made again
        // Detaching and attaching the fragment makes its view again. list is fetched again because
        // the old RecyclerView belonged to the view that was destroyed.
        fm.beginTransaction().detach(home.indexfragment).commitNow();
        fm.beginTransaction().attach(home.indexfragment).commitNow();
        list = home.indexfragment.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() > 4); // page 1 of all kinds, under the heads
        // The rebuilt feed has its header again at position 0.
        assertNotNull(row(0).findViewById(R.id.shop));
    }

    @Test
    public void collectSignedOutShowsTheServersMessage() throws Exception {
        open();
        row(1).findViewById(R.id.tv_collect).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        // Signed out, the server's message is shown as a toast and the icon stays unselected.
        assertFalse(row(1).findViewById(R.id.collect_icon).isSelected());
    }
}
