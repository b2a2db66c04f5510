/*
 * Drives the Home activity in Robolectric. The home helper builds Home with a "page" extra and
 * runs setup, and each test then clicks the bottom tab rows and reads back fragment visibility,
 * title text, selection state and label colours through findViewById. Fragment changes are
 * committed on the main looper, so a test idles it after a tab click before checking which
 * fragment is visible. The badge test seeds chat messages and an upload through the AppTest
 * helpers, then polls with waitFor because the counters come from background loads.
 */
package com.ralmedor.wenwan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralmedor.wenwan.tool.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class HomeTest extends AppTest {

    /**
     * The "page" extra picks the opening tab. home(3) opens on the find tab, as the first
     * assertions of tabsSwitchFragmentsTitlesAndColours show, and home(0) opens on the index tab.
     * setup() takes the activity through create, start and resume.
     */
    private static ActivityController<Home> home(int page) {
        return Robolectric.buildActivity(Home.class, new Intent(context(), Home.class).putExtra("page", page)).setup();
    }

    private static View v(Home h, int id) {
        return h.findViewById(id);
    }

    @Test
    public void launchLoadsTheSavedSessionIntoConfig() throws Exception {
        // The id and Config.WenWan are captured before launch. The assertions below can then show
        // that launching MainActivity and agreeing in its dialog load the same values back into
        // Config.
        int id = signIn("ann");
        String token = Config.WenWan;
        pointAtServer();
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity does not go on to load the session until the submit button in its launch
        // dialog is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
        assertEquals(id, Config.user_id);
        assertEquals(token, Config.WenWan);
        assertEquals("ann", Config.username);
    }

    @Test
    public void tabsSwitchFragmentsTitlesAndColours() throws Exception {
        Home h = home(3).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(h.findfragment.isVisible());
        assertFalse(h.indexfragment.isVisible());
        assertEquals("发现", ((TextView) v(h, R.id.title_name)).getText().toString());
        assertTrue(v(h, R.id.ib_find).isSelected());
        // 0xffffc125 is the selected tab label colour. After the tab moves away from find, the
        // same label reads 0xff999999, the unselected colour.
        assertEquals(0xffffc125, ((TextView) v(h, R.id.tv_find)).getCurrentTextColor());
        v(h, R.id.re_audit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(h.kindfragment.isVisible());
        assertFalse(h.findfragment.isVisible());
        // The audit tab hides the shared title bar, and the chat tab makes it visible again.
        assertEquals(View.GONE, v(h, R.id.title).getVisibility());
        assertTrue(v(h, R.id.ib_audit).isSelected());
        assertFalse(v(h, R.id.ib_find).isSelected());
        assertEquals(0xff999999, ((TextView) v(h, R.id.tv_find)).getCurrentTextColor());
        v(h, R.id.re_chat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(h.chatfragment.isVisible());
        assertEquals("私信", ((TextView) v(h, R.id.title_name)).getText().toString());
        assertEquals(View.VISIBLE, v(h, R.id.title).getVisibility());
        // No idle is needed here, because the title text is set directly by the click. Only
        // fragment visibility waits for the looper.
        v(h, R.id.re_me).performClick();
        assertEquals("我的", ((TextView) v(h, R.id.title_name)).getText().toString());
        v(h, R.id.re_index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(h.indexfragment.isVisible());
        assertEquals("文玩鉴定", ((TextView) v(h, R.id.title_name)).getText().toString());
    }

    @Test
    public void recreatingReusesTheTabFragments() {
        ActivityController<Home> c = home(3);
        // recreate() destroys the activity and builds it again, so the fragment manager restores
        // its fragments into the new instance.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        Home h = c.get();
        // Five fragments means the restored tab fragments were reused. If Home added new ones next
        // to the restored copies, the count would be above five.
        assertEquals(5, h.getSupportFragmentManager().getFragments().size());
        assertTrue(h.findfragment.isVisible());
        assertFalse(h.indexfragment.isVisible());
    }

    @Test
    public void badgesAndLoading() throws Exception {
        int me = signIn("dora");
        signIn("carl");
        // Two messages from carl to dora should make dora's chat badge read "2". The single upload
        // by dora then makes both the audit and me badges read "1".
        api("/wenwan/chat/send?content=hi&to=" + me);
        api("/wenwan/chat/send?content=hi2&to=" + me);
        signIn("dora");
        int gid = upload("bowl", 1, 0);
        ActivityController<Home> c = home(0);
        Home h = c.get();
        // The badges are filled by network loads after setup, so the test polls until the chat
        // badge appears.
        waitFor(() -> v(h, R.id.chat_number).getVisibility() == View.VISIBLE);
        assertEquals("2", ((TextView) v(h, R.id.chat_number)).getText().toString());
        assertEquals("1", ((TextView) v(h, R.id.audit_number)).getText().toString());
        assertEquals("1", ((TextView) v(h, R.id.me_number)).getText().toString());
        v(h, R.id.re_find).performClick();
        // The loading view shows as soon as the find tab is clicked. waitFor then advances the
        // main looper 300 ms per poll until the view is hidden again.
        assertEquals(View.VISIBLE, v(h, R.id.loading).getVisibility());
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            return v(h, R.id.loading).getVisibility() == View.GONE;
        });
        // Once the goods is appraised, pause and resume make Home reload its counts, and the audit
        // and me badges disappear.
        server.appraise(gid, 0, false, "", "", "");
        c.pause().resume(); // back on Home
        waitFor(() -> v(h, R.id.audit_number).getVisibility() == View.GONE);
        assertEquals(View.GONE, v(h, R.id.me_number).getVisibility());
        // With user_id 0, resuming hides the chat badge straight away, so the assertion needs no
        // waitFor.
        Config.user_id = 0;
        c.pause().resume();
        assertEquals(View.GONE, v(h, R.id.chat_number).getVisibility());
    }
}
