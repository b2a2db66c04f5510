/*
 * Certification status screen. onStart calls init, which fetches the phone and real-name status
 * and fills two text views. Tapping the phone status shows a toast if a number is already
 * verified. Otherwise it opens the Mobile dialog, and confirming that dialog runs init again to
 * refresh the view. Tapping the real-name status opens MeReal, and because init runs in onStart,
 * the status is fetched again on return.
 */
package com.ralmedor.wenwan.me;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.base.ActivityBase;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
import com.ralmedor.wenwan.tool.alert.Mobile;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MeUserCert extends ActivityBase {

    /**
     * An empty string means no verified phone. The click listener reads this field at click time,
     * so it reflects the most recent init.
     */
    protected String mobile;

    /**
     * The value 1 means certified, and any other value is shown as not certified.
     */
    protected Integer is_real;

    protected void init() {
        OkHttpClientManager.getAsyn("/wenwan/me/get_cert", new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {}

            @Override
            public void onResponse(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int code = jsonObject.getInt("code");
                    // Only code -1 is treated as an error, with the server message shown as a
                    // toast. Any other code goes on to read "data".
                    if (code==-1) {
                        Toast.makeText(MeUserCert.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    jsonObject = jsonObject.getJSONObject("data");

                    mobile = jsonObject.getString("mobile");
                    is_real = jsonObject.getInt("is_real");

                    TextView textView = findViewById(R.id.mobile_tip);
                    TextView realTextView = findViewById(R.id.cert_tip);

                    if ("".equals(mobile)) {
                        textView.setText("未认证");
                    } else {
                        textView.setText(mobile + " 认证成功");
                    }

                    // init attaches this listener on every run, replacing the previous one.
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!"".equals(mobile)) {
                                Toast.makeText(MeUserCert.this, "认证成功", Toast.LENGTH_LONG).show();
                            } else {
                                new Mobile(MeUserCert.this, R.style.dialog, new Mobile.OnCloseListener() {
                                    @Override
                                    public void onClick(Dialog dialog, boolean confirm) {
                                        if (confirm) {
                                            // init is called before the dialog is dismissed, which
                                            // starts a new request to refresh both status rows.
                                            init();
                                            dialog.dismiss();
                                        }
                                    }
                                }).show();
                            }
                        }
                    });

                    // is_real is an Integer, so == 1 unboxes it for the comparison.
                    if (is_real == 1) {
                        realTextView.setText("已认证");
                    } else {
                        realTextView.setText("未认证");
                    }
                    realTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(MeUserCert.this, MeReal.class);
                            startActivity(intent);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_user_cert);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // init runs in onStart rather than onCreate so the status is reloaded each time the screen
        // becomes visible, including after returning from MeReal.
        init();
    }
}
