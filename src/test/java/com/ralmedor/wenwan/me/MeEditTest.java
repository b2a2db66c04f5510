/*
 * Edits the profile opened from the Me tab header. A blank nickname is refused, an avatar is
 * picked through the image picker, a save with no reachable server reports no network, and a
 * successful save stores the name in the wenwan preferences, sets Config.headimg to a server file
 * URL and closes the screen. Resuming Home then shows both changes on the Me tab.
 */
package com.ralmedor.wenwan.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.lzy.imagepicker.ui.ImageGridActivity;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.tool.Config;

import org.junit.Test;

public class MeEditTest extends MeBase {

    @Test
    public void header_opensTheProfile_emptyNameRefused_newNameAndHeadImageShowOnMe() throws Exception {
        meTab("editor", "13800000020");
        MeEdit e = open(home, me(R.id.re_myinfo));
        EditText name = e.findViewById(R.id.et_nikename);
        assertEquals("editor", name.getText().toString());
        assertEquals("登录名：editor", text(e, R.id.tv_fxid));
        // A single space counts as empty, so the nickname is checked after trimming.
        name.setText(" ");
        assertEquals("昵称不能为空", toastAfter(e.findViewById(R.id.btn_edit)));

        e.findViewById(R.id.iv_avatar).performClick();
        Intent picker = shadowOf(e).getNextStartedActivity();
        assertEquals(ImageGridActivity.class.getName(), picker.getComponent().getClassName());
        shadowOf(e).receiveResult(picker, 1004, new Intent().putExtra("extra_result_items", photos(e, 1)));
        name.setText("老张");
        // With the URL on a closed port the first save fails with the no-network toast; restoring
        // server.baseUrl lets the same unchanged form save on the next click.
        Config.url = "http://127.0.0.1:1"; // no server there
        assertEquals("网络未连接！", toastAfter(e.findViewById(R.id.btn_edit)));
        Config.url = server.baseUrl();
        assertEquals("修改成功！", toastAfter(e.findViewById(R.id.btn_edit)));
        assertTrue(e.isFinishing());
        assertEquals("老张", home.getSharedPreferences("wenwan", 0).getString("nikename", ""));
        assertTrue(Config.headimg.startsWith(server.baseUrl() + "/files/"));

        // Pause and resume make the Me tab re-read the name and the image, and the avatar view's
        // tag holds the URL it loaded.
        homeScreen.pause().resume(); // back on the Me tab
        assertEquals("老张", text(me(R.id.re_myinfo), R.id.tv_name));
        assertEquals(Config.headimg, me(R.id.iv_avatar).getTag());
    }
}
