/*
 * Screen where the user enters an invite code. The submit button sends the code as a query
 * parameter in a GET request and shows a spinner while it runs. A reply with code -1 shows the
 * server's message and keeps the screen open; any other code confirms and closes it.
 */
package com.ralmedor.wenwan.me;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.base.ActivityBase;
import com.ralmedor.wenwan.tool.OkHttpClientManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MePutIntegral extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_put_integral);

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText e_invite = findViewById(R.id.et_invite);
                String invite = e_invite.getText().toString();


                // Only the exact empty string is refused; a code made only of spaces is passed on
                // to the server.
                if(invite.equals("")){
                    Toast.makeText(MePutIntegral.this, "邀请码不能为空", Toast.LENGTH_LONG).show();
                    return;
                }

                final ProgressBar loading = findViewById(R.id.loading);
                loading.setVisibility(View.VISIBLE);


                // Uri.encode escapes the code for use in a query string, so "ab c" is sent as
                // "ab%20c".
                OkHttpClientManager.getAsyn("/wenwan/me/put_integral?invite=" + Uri.encode(invite), new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response) {
                        try {

                            // Cleared before parsing, so a reply that is not valid JSON still
                            // removes the spinner; such a reply only prints its stack trace and
                            // leaves the screen open.
                            loading.setVisibility(View.GONE);

                            JSONObject obj = new JSONObject(response);
                            if(obj.getInt("code") == -1){
                                Toast.makeText(MePutIntegral.this, obj.getString("msg"), Toast.LENGTH_LONG).show();
                                return;
                            }

                            Toast.makeText(MePutIntegral.this, "邀请码填写成功！", Toast.LENGTH_LONG).show();
                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }
}
