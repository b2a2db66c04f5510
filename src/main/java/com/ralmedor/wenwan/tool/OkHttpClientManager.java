/*
 * Each public method builds its request through build, which adds the base address and both
 * headers, and then hands it to deliver. deliver enqueues the request on the one shared client.
 * OkHttp calls back on its own threads; deliver reads the body there and posts only the result to
 * the main-looper handler. Non-2xx statuses and body read errors both end in onFailure, so
 * onResponse only ever sees the text of a successful answer.
 */
package com.ralmedor.wenwan.tool;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

/**
 * Asynchronous calls to the app's server. Paths that start with "/" go to Config.url; absolute
 * addresses are used as given. Every request carries the session token (header WenWan) and the app
 * version (header appName). The callbacks run on the main thread.
 */
public class OkHttpClientManager {

    /**
     * One client for all calls, so they share its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    public static void getAsyn(String url, StringCallback callback) {
        deliver(build(url).get().build(), callback);
    }

    /** POST of the params as a form. */
    public static void postAsyn(String url, StringCallback callback, Param... params) {
        FormEncodingBuilder form = new FormEncodingBuilder();
        // Repeated keys are sent as repeated form fields, in the order given.
        for (Param p : params) {
            form.add(p.key, p.value);
        }
        deliver(build(url).post(form.build()).build(), callback);
    }

    /** Multipart POST: files[i] goes up as the part named fileKeys[i], then the params. */
    public static void postAsyn(String url, StringCallback callback, File[] files, String[] fileKeys, Param... params) {
        MultipartBuilder body = new MultipartBuilder().type(MultipartBuilder.FORM);
        // fileKeys must be at least as long as files, or an ArrayIndexOutOfBoundsException is
        // thrown here before anything is sent; extra keys are ignored.
        for (int i = 0; i < files.length; i++) {
            // Each file goes as application/octet-stream, with its own name as the filename.
            body.addFormDataPart(fileKeys[i], files[i].getName(), RequestBody.create(FILE_TYPE, files[i]));
        }
        for (Param p : params) {
            body.addFormDataPart(p.key, p.value);
        }
        deliver(build(url).post(body.build()).build(), callback);
    }

    private static Request.Builder build(String url) {
        // Config.url is read at call time, so "/wenwan/login/main" becomes Config.url +
        // "/wenwan/login/main", while an address starting with "http" stays as it is.
        if (url.startsWith("/")) {
            url = Config.url + url;
        }
        return new Request.Builder()
                .url(url)
                .header("WenWan", Config.WenWan)
                .header("appName", Config.appName);
    }

    private static void deliver(final Request request, final StringCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Request req, final IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(req, e);
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is closed first so the connection can be reused; the failure then
                // carries a message such as "HTTP 404 " plus the request URL.
                if (!response.isSuccessful()) {
                    response.body().close();
                    // This is the anonymous callback's own onFailure, so the error is also posted
                    // to the main thread.
                    onFailure(request, new IOException("HTTP " + response.code() + " " + request.urlString()));
                    return;
                }
                final String str;
                try {
                    // The whole body is read here, on the OkHttp thread, so the main thread only
                    // receives a finished string.
                    str = response.body().string();
                } catch (IOException e) {
                    onFailure(request, e);
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(str);
                    }
                });
            }
        });
    }

    /**
     * Both methods are called on the main thread, so implementations may touch views directly.
     */
    public abstract static class StringCallback {
        public abstract void onFailure(Request request, IOException e);

        public abstract void onResponse(String response);
    }

    public static class Param {
        public String key;
        public String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
