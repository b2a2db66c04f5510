/*
 * Recharge screen offering fixed amounts, each bound to its own button by pay(). A tap sends the
 * amount to the server, and on success it opens the Pay screen with the returned data as "id" and
 * a type of "2". The 8 tier is wired up only when Config.newYear is 1.
 */
package com.ralmedor.wenwan.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.audit.Pay;
import com.ralmedor.wenwan.base.ActivityBase;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
import com.ralmedor.wenwan.tool.Title;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MeRecharge extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_recharge);

        Title title = new Title();
        title.init(this).name("我要充值");


        // The 8 button gets its listener and visibility only in this case; otherwise it keeps its
        // layout visibility and has no listener.
        if(Config.newYear == 1){
            pay(R.id.pay_8,8);
            findViewById(R.id.pay_8).setVisibility(View.VISIBLE);
        }

        pay(R.id.pay_50,50);
        pay(R.id.pay_100,100);
        pay(R.id.pay_200,200);
        pay(R.id.pay_300,300);
        pay(R.id.pay_500,500);
        pay(R.id.pay_1000,1000);
        pay(R.id.pay_2000,2000);


    }


    /**
     * Binds one button to one amount; number is final, so each anonymous listener captures its own
     * value, and the pay_100 button always sends number=100.
     */
    private void pay(int id, final int number) {

        findViewById(id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final ProgressBar loading = findViewById(R.id.loading);
                loading.setVisibility(View.VISIBLE);

                OkHttpClientManager.getAsyn("/wenwan/integral/recharge?number=" + number, new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response) {

                        // Cleared before parsing, so a reply that is not valid JSON still hides
                        // the spinner.
                        loading.setVisibility(View.GONE);

                        try {
                            JSONObject json = new JSONObject(response);
                            // Code -1 shows the server message and stays on this screen; any other
                            // code goes on to payment.
                            if (json.getInt("code") == -1) {
                                Toast.makeText(MeRecharge.this, json.getString("msg"), Toast.LENGTH_LONG).show();
                                return;
                            }

                            Intent intent = new Intent(MeRecharge.this, Pay.class);
                            // The reply's "data" value is forwarded as a string under the "id"
                            // extra, next to type "2"; finish() is not called, so this screen
                            // stays underneath.
                            intent.putExtra("id", json.getString("data"));
                            intent.putExtra("type", "2");
                            startActivity(intent);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }
}
