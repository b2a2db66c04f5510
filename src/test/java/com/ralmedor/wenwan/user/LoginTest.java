/*
 * Exercises Login. A new name registers, the session fields land in both Config and the "wenwan"
 * prefs, and Home opens on page 4 as Login finishes. A wrong password shows the server's message
 * and keeps Login open, and empty fields are refused locally. The WeChat button toasts when no
 * WeChat client is present. login() builds a fresh activity, fills both fields and taps the
 * button; results that depend on the server are polled through Config.user_id or the toast.
 */
package com.ralmedor.wenwan.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.ralmedor.wenwan.AppTest;
import com.ralmedor.wenwan.Home;
import com.ralmedor.wenwan.MainActivity;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.tool.Config;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Returns the activity so a test can check whether it is finishing.
     */
    private Login login(String name, String password) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(name);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void aNewNameRegisters_theSessionIsStored_andHomeOpensOnMe() throws Exception {
        Login login = login("lin", "pw1");
        // Config.user_id turning positive marks the end of the asynchronous sign-in.
        waitFor(() -> Config.user_id > 0);

        SharedPreferences p = login.getSharedPreferences("wenwan", 0);
        assertEquals(Config.user_id, p.getInt("user_id", 0));
        assertTrue(Config.WenWan.length() > 0);
        assertEquals(Config.WenWan, p.getString("WenWan", ""));
        assertEquals("lin", Config.username);
        assertEquals("lin", p.getString("nikename", ""));
        assertEquals(Config.invite, p.getString("invite", ""));
        // A new account has no mobile, so the stored value is "" rather than the null default.
        assertEquals("", p.getString("mobile", null));
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(Home.class.getName(), home.getComponent().getClassName());
        // Page 4 makes Home open on the Me tab.
        assertEquals(4, home.getIntExtra("page", 0));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage_emptyFieldsAreRefused() throws Exception {
        login("wang", "right");
        waitFor(() -> Config.user_id > 0);
        // Resetting user_id to 0 after the first sign-in lets the wrong-password attempt prove
        // that it set no session.
        Config.user_id = 0;

        Login again = login("wang", "wrong");
        waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Config.user_id);
        assertFalse(again.isFinishing());

        // Empty fields are rejected before any request, so the toast is read at once without
        // waiting.
        login("", "x");
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        login("wang", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theWeChatButtonAsksWeChat_whichIsNotInstalledHere() {
        // is_privacy is stored as 1 and MainActivity is set up before Login is built and its
        // WeChat button is pressed.
        context().getSharedPreferences("wenwan", 0).edit().putInt("is_privacy", 1).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.btn_wx).performClick();
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }
}
