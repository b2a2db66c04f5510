/*
 * Tests the Find tab of Home under Robolectric, using the server and helpers that AppTest
 * supplies. The first test uploads goods and appraises two of them, then opens the tab and waits
 * for the grid to fill. It reads the six grid cells into a map keyed by name and checks each
 * cell's text, image tags and mark. It then checks the tap that opens Detail, rebinding of a
 * recycled holder, the change button and what the ad switch does. The second test checks which
 * panel the tab shows when signed out and when signed in.
 */
package com.ralmedor.wenwan.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmedor.wenwan.AppTest;
import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.index.Detail;
import com.ralmedor.wenwan.me.MePrivacy;
import com.ralmedor.wenwan.tool.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

public class FindTest extends AppTest {

    /** The expert mark's drawable, or 0 when hidden. */
    private static int mark(View row) {
        // Returns 0 for a GONE mark so an unappraised row can be compared with 0. Otherwise the
        // drawable shadow gives the resource the drawable came from, for example
        // R.drawable.find_table_false for the fake vase.
        ImageView mark = row.findViewById(R.id.expert_status);
        return mark.getVisibility() == View.GONE ? 0 : shadowOf(mark.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void findTab_guessGridFromTheServer_opensDetail_changes_andTheAdSwitchStopsIt() throws Exception {
        signIn("finder");
        int doubtful = upload("存疑的壶", 1, 0), fake = upload("仿品瓶", 1, 0);
        // This upload is never appraised, so its row is the one expected to show no mark.
        int plain = upload("未鉴定的砚", 1, 0);
        // Each appraise call here leads to the mark asserted below for that goods: doubtful for
        // the pot, false for the vase.
        server.appraise(doubtful, 4, false, "", "", "");
        server.appraise(fake, 3, false, "", "", "");
        ActivityController<Home> c = Robolectric.buildActivity(Home.class).setup();
        Home home = c.get();
        home.findViewById(R.id.re_find).performClick();
        RecyclerView grid = home.findfragment.getView().findViewById(R.id.recyclerView);
        // The grid holds six cells: the three uploads plus goods the test never uploaded, such as
        // the bowl and the coin checked below.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 6);

        // The cells are keyed by name because the test never asserts the grid's order.
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < 6; i++) {
            View row = grid.getChildAt(i);
            rows.put(text(row, R.id.name), row);
            assertTrue(text(row, R.id.hits).matches("\\d+ 人气"));
            assertTrue(text(row, R.id.created).matches("\\d{4}-\\d\\d-\\d\\d"));
        }
        View bowl = rows.get("清代青花缠枝莲纹碗");
        assertEquals("聚宝斋", text(bowl, R.id.nikename));
        // Both images are expected as view tags carrying Config.url plus the file path, so the
        // check does not depend on loading the image.
        assertEquals(Config.url + "/files/head_jubaozhai.png", bowl.findViewById(R.id.headimg).getTag());
        assertEquals(Config.url + "/files/bowl1.png", bowl.findViewById(R.id.photo).getTag());
        assertEquals(R.drawable.find_table_doubtful, mark(rows.get("存疑的壶")));
        assertEquals(R.drawable.find_table_false, mark(rows.get("仿品瓶")));
        assertEquals(R.drawable.find_table_really, mark(rows.get("乾隆通宝")));
        assertEquals(0, mark(rows.get("未鉴定的砚")));

        rows.get("仿品瓶").performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(Detail.class.getName(), detail.getComponent().getClassName());
        assertEquals("" + fake, detail.getStringExtra("id"));
        // the marked row bound again, as when recycled, for the unappraised goods; a long-press listener gets it
        MyRecyclerViewAdapter adapter = (MyRecyclerViewAdapter) grid.getAdapter();
        String[] pressed = new String[1];
        adapter.setOnItemLongClickListener((v, position, id) -> pressed[0] = id);
        View row = rows.get("仿品瓶");
        // Binds the fake vase's holder at the unappraised inkstone's position. Its mark must then
        // clear to 0, and a long press must report the inkstone's id rather than the vase's, so no
        // state from the earlier binding may survive.
        adapter.bindViewHolder((MyRecyclerViewAdapter.ViewHolder) grid.getChildViewHolder(row), grid.getChildAdapterPosition(rows.get("未鉴定的砚")));
        assertEquals(0, mark(row));
        row.performLongClick();
        assertEquals("" + plain, pressed[0]);

        RecyclerView.Adapter<?> before = grid.getAdapter();
        home.findfragment.getView().findViewById(R.id.change).performClick();
        // The change button installs a new adapter, so the wait compares adapter identity rather
        // than contents.
        waitFor(() -> grid.getAdapter() != before);
        assertEquals(6, grid.getAdapter().getItemCount());

        // The switch is toggled on a separate MePrivacy screen. Its effect reaches this tab:
        // change now shows the toast and leaves the same adapter in place.
        Robolectric.buildActivity(MePrivacy.class).setup().get().findViewById(R.id.ad_switch).performClick();
        RecyclerView.Adapter<?> shown = grid.getAdapter();
        home.findfragment.getView().findViewById(R.id.change).performClick();
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
        assertSame(shown, grid.getAdapter());
        c.pause().resume();
        // After a pause and resume with the switch toggled, the grid's adapter holds no items.
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void findTab_signedOutShowsTheLoginPanel_signedInTheMenuList() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.re_find).performClick();
        View find = home.findfragment.getView();
        assertEquals(View.VISIBLE, find.findViewById(R.id.re_no_login).getVisibility());
        assertEquals(View.GONE, find.findViewById(R.id.list).getVisibility());
        find.findViewById(R.id.btn_login).performClick();
        // Signed out, the list stays GONE and the login button only asks for confirmation.
        confirm("请先登录或注册？");

        signIn("menuUser");
        // A new Home is built after sign-in, and its tab is the one expected to show the menu list
        // in place of the login panel.
        home = Robolectric.buildActivity(Home.class).setup().get();
        home.findViewById(R.id.re_find).performClick();
        find = home.findfragment.getView();
        assertEquals(View.GONE, find.findViewById(R.id.re_no_login).getVisibility());
        assertEquals(View.VISIBLE, find.findViewById(R.id.list).getVisibility());
        assertEquals(0, ((ListView) find.findViewById(R.id.menu_list)).getAdapter().getCount());
    }
}
