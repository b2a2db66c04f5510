package com.ralmedor.wenwan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;


import com.ralmedor.wenwan.server.WenWanServer;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.user.Login;
import com.squareup.picasso.PicassoProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * What every job test shares: a fresh stand-in server for each test class with Config.url pointed
 * at it, Picasso's provider installed as the host would, and a bounded wait on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static WenWanServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new WenWanServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAtServer() {
        Config.url = server.baseUrl();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A fresh start: no session, settings as MainActivity reads them from empty preferences.
        Config.WenWan = "";
        Config.username = "";
        Config.nikename = "请登录或注册";
        Config.headimg = "";
        Config.user_id = 0;
        Config.invite = "";
        Config.mobile = "";
        Config.is_privacy = 1;
        Config.is_priv = 0;
        Config.newYear = 0;
        Config.young = false;
        Config.ad = false;
        Config.payType = "";
    }

    /** Signs username in through the Login screen (a new name registers); returns the user id. */
    protected static int signIn(String username) throws InterruptedException {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.et_username)).setText(username);
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        Config.user_id = 0;
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> Config.user_id > 0);
        return Config.user_id;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until cond holds: at most 200 rounds and 10 seconds. */
    protected static void waitFor(BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        for (int i = 0; i < 200 && System.currentTimeMillis() < end; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }
}
