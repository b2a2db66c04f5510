package com.ralmedor.wenwan.find;

import static com.ralmedor.wenwan.chat.ChatTest.confirm;
import static com.ralmedor.wenwan.chat.ChatTest.get;
import static com.ralmedor.wenwan.chat.ChatTest.row;
import static com.ralmedor.wenwan.chat.ChatTest.signInWithMobile;
import static com.ralmedor.wenwan.chat.ChatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
import com.ralmedor.wenwan.tool.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class MyListsTest extends AppTest {

    /** POST of the server's API as the signed-in user: multipart when it is the upload, else a form. */
    static String post(String path, String... kv) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Config.url + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("WenWan", Config.WenWan);
        StringBuilder b = new StringBuilder();
        if (path.endsWith("upload/main")) {
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=ww");
            b.append("--ww\r\nContent-Disposition: form-data; name=\"file0\"; filename=\"a.png\"\r\n\r\npng\r\n");
            for (int i = 0; i < kv.length; i += 2) {
                b.append("--ww\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n");
            }
            b.append("--ww--\r\n");
        } else {
            for (int i = 0; i < kv.length; i += 2) b.append(kv[i] + "=" + kv[i + 1] + "&");
        }
        c.getOutputStream().write(b.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Uploads a public goods of the signed-in user and returns its id. */
    static int upload(String name) throws Exception {
        String r = post("/wenwan/upload/main", "name", name, "size", "10cm", "note", "老物件", "type", "1", "kind", "0", "public", "1");
        return new JSONObject(r).getInt("data");
    }

    /** Me tab's entry (collect / comment) and the screen it starts. */
    private static <T extends Activity> T fromMe(int entry, Class<T> cls) {
        Home home = Robolectric.buildActivity(Home.class, new Intent().putExtra("page", 4)).setup().get();
        home.mefragment.getView().findViewById(entry).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup().get();
    }

    /**
     * A user's drags up the list until its end shows (at least one), each let go without a fling;
     * gives the footer's text then, and lets the list's 200 ms delay pass.
     */
    private static String scrollToEnd(ListView list) {
        for (int i = 0; i < 20; i++) {
            long t = i * 10000L;
            for (int y : new int[] {300, 200, 20, 20}) {
                int action = y == 300 ? MotionEvent.ACTION_DOWN : t % 10000 == 3000 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
                list.dispatchTouchEvent(MotionEvent.obtain(i * 10000L, t, action, 100, y, 0));
                t += 1000;
            }
            if (list.getLastVisiblePosition() == list.getCount() - 1) break;
        }
        String shown = footer(list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shown;
    }

    private static String footer(ListView list) {
        TextView footer = (TextView) ((ViewGroup) row(list, list.getCount() - 1)).getChildAt(0);
        return footer.getVisibility() == View.VISIBLE ? footer.getText().toString() : "";
    }

    @Test
    public void myCollects_pagedToTheEnd_uncollect_andGoodsOpensDetail() throws Exception {
        signInWithMobile("collector", "13800000010");
        int last = 0;
        for (int id = 1; id <= 12; id++) get("/wenwan/collect/main?goods_id=" + (last = id > 3 ? upload("藏品" + id) : id));

        Collect collect = fromMe(R.id.collect, Collect.class);
        ListView list = collect.findViewById(R.id.collect_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11); // 10 rows and the footer
        assertEquals("藏品12", text(row(list, 0), R.id.collect_name));
        assertEquals("加载中...", scrollToEnd(list));
        waitFor(() -> list.getAdapter().getCount() == 13);
        assertEquals("清代青花缠枝莲纹碗", text(row(list, 11), R.id.collect_name));
        scrollToEnd(list);
        waitFor(() -> "没有更多了".equals(footer(list)));
        assertEquals("没有更多了", scrollToEnd(list));
        assertEquals(3, collect.page);

        row(list, 0).findViewById(R.id.collect_goods).performClick();
        Intent detail = shadowOf(collect).getNextStartedActivity();
        assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
        assertEquals("" + last, detail.getStringExtra("id"));

        row(list, 0).findViewById(R.id.collect_content).performClick();
        confirm("确定取消收藏？");
        waitFor(() -> list.getAdapter().getCount() == 12);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
        assertFalse(get("/wenwan/collect/my?page=1").contains("\"goods_id\":\"" + last + "\""));
    }

    @Test
    public void myComments_myAndReceivedTabs_paged_delete_andGoodsOpensDetail() throws Exception {
        signIn("potter");
        int vase = upload("梅瓶");
        signInWithMobile("critic", "13800000011");
        for (int i = 1; i <= 11; i++) post("/wenwan/comment/main", "goods_id", "" + vase, "content", "c" + i);

        Comment comment = fromMe(R.id.comment, Comment.class);
        ListView list = comment.findViewById(R.id.collect_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
        View first = row(list, 0);
        assertEquals("c11", text(first, R.id.content));
        assertEquals("梅瓶", text(first, R.id.name));
        assertEquals("加载中...", scrollToEnd(list));
        waitFor(() -> list.getAdapter().getCount() == 12);

        first.findViewById(R.id.goods).performClick();
        assertEquals("" + vase, shadowOf(comment).getNextStartedActivity().getStringExtra("id"));
        first.findViewById(R.id.delete).performClick();
        confirm("确认删除？");
        waitFor(() -> list.getAdapter().getCount() == 11);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(get("/wenwan/comment/my?page=1&type=0").contains("c11"));

        signIn("potter");
        Comment received = Robolectric.buildActivity(Comment.class).setup().get();
        ListView rows = received.findViewById(R.id.collect_list);
        waitFor(() -> received.findViewById(R.id.re_empty).getVisibility() == View.VISIBLE);
        assertEquals("您还没有评论哦，快去首页看看吧！", text(received.findViewById(R.id.re_empty), R.id.tv_empty));
        received.findViewById(R.id.receive).performClick();
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 11);
        assertEquals(View.GONE, received.findViewById(R.id.re_empty).getVisibility());
        assertEquals("critic", text(row(rows, 0), R.id.nikename));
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
        assertEquals(0, next.getIntExtra("page", -1));
    }
}
