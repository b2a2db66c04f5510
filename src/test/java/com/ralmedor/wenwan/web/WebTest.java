/*
 * Exercises the Web activity: the title and URL come from intent extras, and the session headers
 * go only to the app's hosts. It checks back-key handling with page history and with the stored
 * webBack time, and calls each method of the "browse" JavaScript bridge. open builds a fresh Web
 * and drains activities started so far, so next() reports only what later actions launched. js
 * finds bridge methods by name through reflection and passes the arguments a page script would.
 */
package com.ralmedor.wenwan.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralmedor.wenwan.AppTest;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.chat.Chat;
import com.ralmedor.wenwan.index.Detail;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.nineGrid.preview.ImagePreviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

public class WebTest extends AppTest {

    private Web web;

    private Web open(String href, String title) {
        Intent i = new Intent(context(), Web.class).putExtra("href", href);
        // Without a title extra the page shows the default title, as checked after the third open.
        if (title != null) i.putExtra("title", title);
        web = Robolectric.buildActivity(Web.class, i).setup().get();
        while (next() != null) ; // what signing in started
        return web;
    }

    private ShadowWebView view() {
        return shadowOf((WebView) web.findViewById(R.id.wv_web));
    }

    /** Calls the page's JS bridge "browse" as the page's script would. */
    private void js(String name, Object... args) throws Exception {
        Object bridge = view().getJavascriptInterface("browse");
        // Every public method with the given name is invoked; if the argument count or types don't
        // match, invoke throws IllegalArgumentException and the test fails.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(bridge, args);
            }
        }
    }

    private Intent next() {
        return shadowOf(web).getNextStartedActivity();
    }

    @Test
    public void titleHrefHeadersAndBack() throws Exception {
        signIn("ivy");
        open("http://app.example/wenwan/auction/lis", "拍卖图录");
        assertEquals("拍卖图录", ((TextView) web.findViewById(R.id.title_name)).getText().toString());
        assertEquals("http://app.example/wenwan/auction/lis", view().getLastLoadedUrl());
        Map<String, String> headers = view().getLastAdditionalHttpHeaders();
        // The first load carries the session token together with the from, WWBrowse and appName
        // headers.
        assertEquals(Config.WenWan, headers.get("WenWan"));
        assertEquals("wenwan", headers.get("from"));
        assertEquals("1.0", headers.get("WWBrowse"));
        assertTrue(headers.containsKey("appName"));

        WebView wv = web.findViewById(R.id.wv_web);
        // A link to the app host is loaded again with the WenWan header, while an outside host
        // gets none.
        view().getWebViewClient().shouldOverrideUrlLoading(wv, "http://app.example/wenwan/auction/2");
        assertEquals(Config.WenWan, view().getLastAdditionalHttpHeaders().get("WenWan"));
        view().getWebViewClient().shouldOverrideUrlLoading(wv, "http://other.example/news");
        assertEquals("http://other.example/news", view().getLastLoadedUrl());
        assertNull(view().getLastAdditionalHttpHeaders().get("WenWan")); // the session stays with the app's own hosts
        view().pushEntryToHistory("http://app.example/wenwan/auction/lis"); // the page's own history
        view().pushEntryToHistory("http://app.example/wenwan/auction/2");
        // With two history entries, back is consumed and calls goBack once.
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, view().getGoBackInvocations());

        SharedPreferences pref = context().getSharedPreferences("wenwan", 0);
        // With webBack set 400 seconds in the past, the next back press makes no second goBack and
        // writes a newer stamp.
        int before = Config.getSecondTimestamp() - 400;
        pref.edit().putInt("webBack", before).commit();
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, view().getGoBackInvocations());
        assertTrue(pref.getInt("webBack", 0) > before);

        open("http://app.example/x", null);
        assertEquals("文玩鉴定", ((TextView) web.findViewById(R.id.title_name)).getText().toString());
        open("", null); // no page: a key press must not crash
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void bridge() throws Exception {
        signIn("jon");
        open("http://app.example/wenwan/cang/Chat/content", "jon");
        // An empty "to" argument starts nothing; a full one starts Chat with to, nikename and name
        // extras.
        js("chat", "", "x", "y");
        assertNull(next());
        js("chat", "2", "古韵轩", "cup");
        Intent i = next();
        assertEquals(Chat.class.getName(), i.getComponent().getClassName());
        assertEquals("2", i.getStringExtra("to"));
        assertEquals("古韵轩", i.getStringExtra("nikename"));
        assertEquals("cup", i.getStringExtra("name"));

        // The go argument is a class name with a query, and the query becomes extras, so id=3
        // arrives as the string "3".
        js("go", "com.ralmedor.wenwan.index.Detail?id=3&from=1");
        i = next();
        assertEquals(Detail.class.getName(), i.getComponent().getClassName());
        assertEquals("3", i.getStringExtra("id"));
        js("go", "com.ralmedor.wenwan.me.MeVip");
        assertEquals("com.ralmedor.wenwan.me.MeVip", next().getComponent().getClassName());
        js("go", "com.lzy.imagepicker.ui.ImageGridActivity"); // not one of the app's own screens
        assertNull(next());

        // Semicolon-separated URLs give two images, and the second argument sets CURRENT_ITEM to
        // 1.
        js("showImg", "http://a/1.png;http://a/2.png", 1);
        i = next();
        assertEquals(ImagePreviewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, ((List<?>) i.getSerializableExtra("IMAGE_INFO")).size());
        assertEquals(1, i.getIntExtra("CURRENT_ITEM", 0));

        String img = server.baseUrl() + "/files/bowl1.png";
        // Before WRITE_EXTERNAL_STORAGE is granted, the save is refused with a toast; afterwards
        // exactly one file appears in DCIM/Camera.
        js("down", img);
        assertEquals("没有相册权限", ShadowToast.getTextOfLatestToast());
        shadowOf((Application) context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        js("down", img);
        waitFor(() -> "图片已保存到相册！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, camera.list().length);

        // unsetUserInfo clears user_id and the token in Config; the "?" default shows that the
        // pref was written as "" rather than removed.
        js("unsetUserInfo");
        assertEquals(0, Config.user_id);
        assertEquals("", Config.WenWan);
        assertEquals("", context().getSharedPreferences("wenwan", 0).getString("WenWan", "?"));
    }
}
