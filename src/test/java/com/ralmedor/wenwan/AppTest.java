package com.ralmedor.wenwan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;


import com.ralmedor.wenwan.server.WenWanServer;
import com.ralmedor.wenwan.tool.Config;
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
