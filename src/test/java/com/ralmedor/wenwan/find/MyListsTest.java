/*
 * Tests the Collect and Comment screens that open from the Me tab. It covers paging by touch drags
 * down to the list footer, the footer's loading and no-more texts, uncollect and delete through
 * confirm dialogs, the tabs for own and received comments, and the empty notice. fromMe opens Home
 * on the Me page and builds whatever activity that page starts. scrollToEnd scrolls by feeding raw
 * MotionEvents and then lets the main looper run on, so the next page's request can go out. Server
 * answers are awaited with waitFor before each assertion.
 */
package com.ralmedor.wenwan.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralmedor.wenwan.AppTest;
import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.index.Detail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MyListsTest extends AppTest {

    /** Me tab's entry (collect / comment) and the screen it starts. */
    private static <T extends Activity> ActivityController<T> fromMe(int entry, Class<T> cls) {
        // The extra page 4 makes Home show mefragment, whose entry views are clicked next.
        Home home = Robolectric.buildActivity(Home.class, new Intent().putExtra("page", 4)).setup().get();
        home.mefragment.getView().findViewById(entry).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // The activity is built from the intent Home actually started, so any extras Home put on
        // it reach the screen under test.
        return Robolectric.buildActivity(cls, next).setup();
    }

    /**
     * A user's drags up the list until its end shows (at least one), each let go without a fling;
     * gives the footer's text then, and lets the list's 200 ms delay pass.
     */
    private static String scrollToEnd(ListView list) {
        for (int i = 0; i < 20; i++) {
            // Each drag gets its own down time, i times 10000 ms, so no gesture overlaps the one
            // before.
            long t = i * 10000L;
            for (int y : new int[] {300, 200, 20, 20}) {
                // The y values 300, 200, 20, 20 fall at t offsets 0, 1000, 2000 and 3000. That
                // gives DOWN, MOVE, MOVE, then UP at the same y as the last move, so the finger
                // stops before letting go and the list does not fling.
                int action = y == 300 ? MotionEvent.ACTION_DOWN : t % 10000 == 3000 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                list.dispatchTouchEvent(MotionEvent.obtain(i * 10000L, t, action, 100, y, 0));
                t += 1000;
            }
            // Stops as soon as the footer, the adapter's last item, is on screen; at most 20 drags
            // are tried.
            if (list.getLastVisiblePosition() == list.getCount() - 1) break;
        }
        // The footer text is read before the 200 ms idle, because the delayed load may change it.
        String shown = footer(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shown;
    }

    private static String footer(ListView list) {
        // The footer is the adapter's last item, and its text is its first child.
        TextView footer = (TextView) ((ViewGroup) row(list, list.getCount() - 1)).getChildAt(0);
        // A footer that is not VISIBLE counts as "" so callers can compare text directly.
        return footer.getVisibility() == View.VISIBLE ? footer.getText().toString() : "";
    }

    @Test
    public void myCollects_pagedToTheEnd_uncollect_andGoodsOpensDetail() throws Exception {
        signInWithMobile("collector", "13800000010");
        int last = 0;
        // Goods 1 to 3 are collected as they are, and ids 4 to 12 are new uploads. That makes 12
        // collects, and last ends as the id of the upload 藏品12, the newest one, which shows first.
        for (int id = 1; id <= 12; id++) api("/wenwan/collect/main?goods_id=" + (last = id > 3 ? upload("藏品" + id, 1, 0) : id));

        Collect collect = fromMe(R.id.collect, Collect.class).get();
        ListView list = collect.findViewById(R.id.collect_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11); // 10 rows and the footer
        assertEquals("藏品12", text(row(list, 0), R.id.collect_name));
        // The first page holds 10 rows; scrolling to the footer shows the loading text and fetches
        // page 2, which brings the count to 13, that is 12 rows plus the footer.
        assertEquals("加载中...", scrollToEnd(list));
        waitFor(() -> list.getAdapter().getCount() == 13);
        assertEquals("清代青花缠枝莲纹碗", text(row(list, 11), R.id.collect_name));
        scrollToEnd(list);
        // A further scroll asks for page 3, which brings nothing; the footer switches to the
        // no-more text and page stays at 3.
        waitFor(() -> "没有更多了".equals(footer(list)));
        assertEquals("没有更多了", scrollToEnd(list));
        assertEquals(3, collect.page);

        row(list, 0).findViewById(R.id.collect_goods).performClick();
        Intent detail = shadowOf(collect).getNextStartedActivity();
        assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
        assertEquals("" + last, detail.getStringExtra("id"));

        // Uncollecting asks for confirmation, then the row goes: 13 items become 12.
        row(list, 0).findViewById(R.id.collect_content).performClick();
        confirm("确定取消收藏？");
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        // The server's own list is checked too, not just the screen.
        assertFalse(api("/wenwan/collect/my?page=1").contains("\"goods_id\":\"" + last + "\""));
    }

    @Test
    public void myComments_myAndReceivedTabs_paged_delete_andGoodsOpensDetail() throws Exception {
        signIn("potter");
        int vase = upload("梅瓶", 1, 0);
        signInWithMobile("critic", "13800000011");
        // critic comments 11 times on potter's vase, so one page of 10 is not enough.
        for (int i = 1; i <= 11; i++) api("/wenwan/comment/main", "goods_id", "" + vase, "content", "c" + i);

        ActivityController<Comment> c = fromMe(R.id.comment, Comment.class);
        Comment comment = c.get();
        ListView list = comment.findViewById(R.id.collect_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
        View first = row(list, 0);
        // The newest comment, c11, comes first.
        assertEquals("c11", text(first, R.id.content));
        assertEquals("梅瓶", text(first, R.id.name));
        assertEquals("加载中...", scrollToEnd(list));
        waitFor(() -> list.getAdapter().getCount() == 12);

        first.findViewById(R.id.goods).performClick();
        assertEquals("" + vase, shadowOf(comment).getNextStartedActivity().getStringExtra("id"));
        c.pause().stop().restart().resume(); // back from Detail: the list starts again from page 1
        waitFor(() -> list.getAdapter().getCount() == 11);
        scrollToEnd(list);
        waitFor(() -> list.getAdapter().getCount() == 12);
        first = row(list, 0);
        // Deletes c11, the top row, bringing 12 items back down to 11.
        first.findViewById(R.id.delete).performClick();
        confirm("确认删除？");
        waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(api("/wenwan/comment/my?page=1&type=0").contains("c11"));
        comment.findViewById(R.id.receive).performClick(); // none received: the notice covers the old rows
        View empty = comment.findViewById(R.id.re_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // An opaque background lets the notice hide the rows left in the list behind it.
        assertEquals(PixelFormat.OPAQUE, empty.getBackground().getOpacity());

        // potter owns the vase, so its own-comments tab is empty and its received tab holds
        // critic's comments.
        signIn("potter");
        Comment received = Robolectric.buildActivity(Comment.class).setup().get();
        ListView rows = received.findViewById(R.id.collect_list);
        waitFor(() -> received.findViewById(R.id.re_empty).getVisibility() == View.VISIBLE);
        assertEquals("您还没有评论哦，快去首页看看吧！", text(received.findViewById(R.id.re_empty), R.id.tv_empty));
        received.findViewById(R.id.receive).performClick();
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 11);
        assertEquals(View.GONE, received.findViewById(R.id.re_empty).getVisibility());
        assertEquals("critic", text(row(rows, 0), R.id.nikename));
        // The top received comment is c10, because c11 was deleted above.
        assertEquals("c10", text(row(rows, 0), R.id.content));
    }

    @Test
    public void emptyCollects_showTheNoticeThatOpensHome() throws Exception {
        signIn("nobody");
        Collect collect = Robolectric.buildActivity(Collect.class).setup().get();
        waitFor(() -> collect.findViewById(R.id.re_empty).getVisibility() == View.VISIBLE);
        assertEquals("您还没有收藏哦，快去首页看看吧！", text(collect.findViewById(R.id.re_empty), R.id.tv_empty));
        collect.findViewById(R.id.re_empty).performClick();
        Intent next = shadowOf(collect).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        // The empty notice opens Home at page 0.
        assertEquals(0, next.getIntExtra("page", -1));
    }
}
