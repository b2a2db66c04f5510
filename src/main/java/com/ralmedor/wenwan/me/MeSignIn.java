/*
 * Daily sign-in screen. onCreate first asks the server whether the user has already signed in
 * today. Any answer other than "no" hides the front card and sets isSign. Tapping card_item2 sends
 * the sign-in request. Its response either shows an already-signed toast when isSign is true, or
 * shows the server's message, hides the front card and sets isSign.
 */
package com.ralmedor.wenwan.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.base.ActivityBase;
import com.ralmedor.wenwan.tool.OkHttpClientManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MeSignIn extends ActivityBase {

    /**
     * Shared by the status-check callback and the sign-in callback. Once true, it is never reset
     * within this activity.
     */
    Boolean isSign = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_sign_in);

        OkHttpClientManager.getAsyn("/wenwan/integral/is_sign_in", new OkHttpClientManager.StringCallback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data).getJSONObject("data");
                    // Only the exact string "no" keeps the card visible; any other msg, including
                    // an empty one, counts as already signed in.
                    if (!"no".equals(jsonObject.getString("msg"))) {
                        findViewById(R.id.main_fl_card_front).setVisibility(View.GONE);
                        isSign = true;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.card_item2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OkHttpClientManager.getAsyn("/wenwan/integral/sign_in", new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {

                    }

                    @Override
                    public void onResponse(String data) {
                        // When isSign is true, the response body is not parsed and only the fixed
                        // toast is shown.
                        if (isSign) {
                            Toast.makeText(MeSignIn.this, "今日已签到！", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(data).getJSONObject("data");
                            String msg = jsonObject.getString("msg");
                            Toast.makeText(MeSignIn.this, msg, Toast.LENGTH_LONG).show();
                            // This has the same effect as the status check, so the screen looks
                            // identical whether the sign-in happened now or earlier.
                            findViewById(R.id.main_fl_card_front).setVisibility(View.GONE);
                            isSign = true;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
