/*
 * Screen for changing the account password. A tap on the edit button reads the old, new and
 * confirmation fields and rejects them locally when any is shorter than six characters or when the
 * new two differ; otherwise it posts all three to the server. A progress bar shows while the
 * request runs. The JSON reply either carries code -1 with a message to show, or any other code,
 * which counts as success and closes the screen.
 */
package com.ralmedor.wenwan.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.base.ActivityBase;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
import com.ralmedor.wenwan.tool.Title;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MePassword extends ActivityBase {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_password);

        Title title = new Title();
        title.init(this).name("修改密码");

        findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The three fields are read again on every tap, so the checks below see whatever
                // is typed at that moment.
                String password = ((EditText) findViewById(R.id.et_password)).getText().toString();
                String np = ((EditText) findViewById(R.id.et_new_password)).getText().toString();
                String ok = ((EditText) findViewById(R.id.et_ok_password)).getText().toString();

                // Checks run in a fixed order and stop at the first failure, so only one toast
                // appears; for example an old password of "12345" reports only the old-password
                // length, even if the new ones also differ.
                if (password.length() < 6) {
                    Toast.makeText(MePassword.this, "旧密码不能小于6位", Toast.LENGTH_LONG).show();
                    return;
                }

                if (np.length() < 6) {
                    Toast.makeText(MePassword.this, "新密码不能小于6位", Toast.LENGTH_LONG).show();
                    return;
                }

                if (ok.length() < 6) {
                    Toast.makeText(MePassword.this, "确认密码不能小于6位", Toast.LENGTH_LONG).show();
                    return;
                }

                // Compared only after all three lengths pass, so "abcdef" against "abcdeg" gets
                // through the length checks and is rejected here.
                if (!np.equals(ok)) {
                    Toast.makeText(MePassword.this, "新密码与确认密码不一致", Toast.LENGTH_LONG).show();
                    return;
                }

                final ProgressBar loading = findViewById(R.id.loading);
                loading.setVisibility(View.VISIBLE);


                OkHttpClientManager.Param p1 = new OkHttpClientManager.Param("password", password);
                OkHttpClientManager.Param p2 = new OkHttpClientManager.Param("new", np);
                OkHttpClientManager.Param p3 = new OkHttpClientManager.Param("ok", ok);
                OkHttpClientManager.postAsyn("/wenwan/me/password", new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response) {

                        try {

                            // Hidden before parsing, so a reply that is not valid JSON, which only
                            // prints its stack trace, does not leave the spinner showing.
                            loading.setVisibility(View.GONE);

                            JSONObject result = new JSONObject(response);
                            // Only -1 is treated as an error; any other code falls through to the
                            // success toast and finish().
                            if (result.getInt("code") == -1) {
                                Toast.makeText(MePassword.this, result.getString("msg"), Toast.LENGTH_LONG).show();
                                return;
                            }

                            Toast.makeText(MePassword.this, "密码修改成功！", Toast.LENGTH_LONG).show();
                            finish();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, p1, p2, p3);

            }
        });

    }

}
