/*
 * Fills the shop through upload and putInShop, then drives ShopHome's list: the first page and a
 * row's contents, a failed then a successful load-more, a pull refresh, a kind filter switched on
 * and off, and a row click that opens Web. row() measures and lays out the RecyclerView at 1000 by
 * 20000 pixels so its children exist to read. Config.url is pointed at an unreachable address and
 * then back, so the load-more steps must run in this order.
 */
package com.ralmedor.wenwan.shop.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmedor.wenwan.AppTest;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.nineGrid.NineGridView;
import com.ralmedor.wenwan.web.Web;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class ShopHomeTest extends AppTest {

    /**
     * With no window to lay the list out, measure and layout attach the children; i indexes
     * attached children, which match adapter positions here because the list starts at the top.
     */
    private static View row(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list.getChildAt(i);
    }

    @Test
    public void pagesRefreshKindsAndARowOpensTheGoodsPage() throws Exception {
        signIn("dealer");
        int last = 0;
        for (int i = 0; i < 18; i++) { // with the seed's 3: 21 goods in the shop
            // Even i passes 0 as the last argument and odd i passes 5; last keeps the id from i =
            // 17, the newest upload.
            last = upload("藏品" + i, 1, i % 2 == 0 ? 0 : 5);
            server.putInShop(last, (100 + i) + "元", "包老保真" + i);
        }
        ShopHome shop = Robolectric.buildActivity(ShopHome.class).setup().get();
        assertEquals("古玩城", ((TextView) shop.findViewById(R.id.title_name)).getText().toString());
        RecyclerView list = shop.findViewById(R.id.HomerecyclerView);
        // The first page holds 20 of the 21 goods.
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        View top = row(list, 0);
        assertEquals("dealer", text(top, R.id.tv_goods_user_name));
        // The top row is i = 17, so its price is 100 + 17 = "117元".
        assertEquals("117元", text(top, R.id.tv_goods_price));
        assertEquals("包老保真17", text(top, R.id.goods_node));
        RecyclerView tags = top.findViewById(R.id.rv_identification_category);
        assertEquals(2, tags.getAdapter().getItemCount()); // 木器, 鉴定估价
        assertEquals(1, ((NineGridView) top.findViewById(R.id.nineGrid)).getChildCount());

        SmartRefreshLayout refresh = shop.findViewById(R.id.HomerefreshLayout);
        Config.url = "http://127.0.0.1:1"; // no server there: the load-more fails, and its indicator ends
        refresh.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return refresh.getState() == RefreshState.None;
        });
        // With the real base URL back, the next load-more fetches the 21st item and the indicator
        // returns to None.
        Config.url = server.baseUrl();
        refresh.autoLoadMore(); // as pulling up at the end of the list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter().getItemCount() == 21 && refresh.getState() == RefreshState.None;
        });
        // A refresh reloads only the first page, so the count drops back from 21 to 20.
        refresh.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> list.getAdapter().getItemCount() == 20);

        TextView ceramics = shop.findViewById(R.id.kind_1_name);
        // Turning kind_1 on narrows the list to 10 and colours its name 0xFFFFC125; a second click
        // restores 20 rows and 0xFF353535.
        shop.findViewById(R.id.kind_1).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 10); // 9 of mine and the seed's bowl
        assertEquals(0xFFFFC125, ceramics.getCurrentTextColor());
        // The nine even uploads (i = 0, 2, …, 16) are the ones that match, and i = 16 is the
        // newest of them, so its note is on row 0.
        assertEquals("包老保真16", text(row(list, 0), R.id.goods_node));
        shop.findViewById(R.id.kind_1).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 20);
        assertEquals(0xFF353535, ceramics.getCurrentTextColor());

        // Clearing earlier launches means the next started activity comes from the row click.
        shadowOf(shop).clearNextStartedActivities();
        row(list, 0).performClick();
        Intent web = shadowOf(shop).getNextStartedActivity();
        assertEquals(Web.class.getName(), web.getComponent().getClassName());
        // The detail href ends with the id of the newest upload, the one on row 0.
        assertEquals("http://ww.store.example/wenwan/shop/detail?id=" + last, web.getStringExtra("href"));
    }
}
