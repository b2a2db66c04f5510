package com.ralmedor.wenwan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.imagepicker.bean.ImageItem;
import com.ralmedor.wenwan.server.WenWanServer;
import com.ralmedor.wenwan.tool.CommomDialog;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.user.Login;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * What every test shares: a fresh stand-in server for each test class with Config.url pointed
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

    /** Signs name in, binds mobile with the SMS code the server kept, and signs in again so the session holds it. */
    protected static void signInWithMobile(String name, String mobile) throws Exception {
        signIn(name);
        api("/wenwan/login/code?time=60&mobile=" + mobile);
        api("/wenwan/login/mobile_cert?mobile=" + mobile + "&code=" + server.smsCode(mobile));
        signIn(name);
    }

    /** The "data" of the server's answer to path, as the signed-in user: a GET, or with fields a multipart POST with photo file0. */
    protected static String api(String path, String... fields) throws Exception {
        Request.Builder b = new Request.Builder().url(server.baseUrl() + path).header("WenWan", Config.WenWan);
        if (fields.length > 0) {
            MultipartBuilder m = new MultipartBuilder().type(MultipartBuilder.FORM)
                    .addFormDataPart("file0", "a.png", RequestBody.create(null, new byte[]{1, 2, 3}));
            for (int i = 0; i < fields.length; i += 2) m.addFormDataPart(fields[i], fields[i + 1]);
            b.post(m.build());
        }
        return new JSONObject(new OkHttpClient().newCall(b.build()).execute().body().string()).get("data").toString();
    }

    /** A public goods of the signed-in user, uploaded over the server's API; returns its id. */
    protected static int upload(String name, int type, int kind) throws Exception {
        return Integer.parseInt(api("/wenwan/upload/main", "name", name, "type", "" + type, "kind", "" + kind, "public", "1"));
    }

    /** n new files in a's cache, as the image picker hands picked images back. */
    protected static ArrayList<ImageItem> photos(Activity a, int n) throws IOException {
        ArrayList<ImageItem> items = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File f = File.createTempFile("photo", ".jpg", a.getCacheDir());
            Files.write(f.toPath(), ("photo" + i).getBytes());
            ImageItem it = new ImageItem();
            it.path = f.getPath();
            items.add(it);
        }
        return items;
    }

    /** The text of the TextView id in v. */
    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The text of the TextView id in a. */
    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Row i of the list, as its adapter makes it. */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /** The latest CommomDialog asks this; its confirm button is tapped. */
    protected static void confirm(String question) {
        CommomDialog ask = (CommomDialog) ShadowDialog.getLatestDialog();
        assertEquals(question, text(ask.getWindow().getDecorView(), R.id.content));
        ask.findViewById(R.id.submit).performClick();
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
