/*
 * A dialog for phone number verification. Its "get code" button sends the typed number to a server
 * endpoint to request an SMS code, then starts a 120-second countdown on that button. Its confirm
 * button sends the number and code for checking. On success it stores the number in Config and in
 * the "wenwan" shared preferences, then passes this dialog and true to the OnCloseListener. Both
 * requests are asynchronous and share the loading spinner. onCreate inflates the layout and finds
 * the spinner before initView wires the buttons.
 */
package com.ralmedor.wenwan.tool.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;

import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
import com.ralmedor.wenwan.tool.lib.CountDownTimerUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Mobile extends Dialog implements View.OnClickListener {
    /**
     * A reference to the dialog for the anonymous callbacks, where `this` means the callback
     * object; it is passed to the listener after verification.
     */
    final Mobile mMobile = this;
    protected Context mContext;
    /**
     * Only the three-argument constructor sets this; it is called once verification succeeds.
     */
    protected OnCloseListener listener;
    /**
     * Assigned in onCreate before initView runs. Each request shows it, and both onFailure and
     * onResponse hide it again.
     */
    protected ProgressBar loading;

    public Mobile(Context context) {
        super(context);

        mContext = context;
    }

    public Mobile(Context context, int themeResId) {
        super(context, themeResId);

        mContext = context;
    }
    /**
     * Use this constructor when the caller must learn that verification succeeded.
     */
    public Mobile(Context context, int themeResId,OnCloseListener listener
    ) {
        super(context, themeResId);

        mContext = context;
        this.listener = listener;
    }
    protected Mobile(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    /**
     * The context is cast to Activity, so the dialog must be built with an Activity context. The
     * views exist only after setContentView in onCreate.
     */
    private void initView(){
        Activity activity = ((Activity) mContext);
        TextView getCodeView = findViewById(R.id.getCode);
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at click time, so the latest typed number is sent. Only an
                // empty string is rejected; whitespace passes.
                String mobile  = ((EditText)findViewById(R.id.et_mobile)).getText().toString();
                if ("".equals(mobile)){
                    Toast.makeText(activity,"请填写手机号码", Toast.LENGTH_LONG).show();
                    return;
                }

                loading.setVisibility(View.VISIBLE);
                // Uri.encode keeps characters such as '+' or '&' in the number from breaking the
                // query. time=120 matches the 120000 ms countdown started on success.
                String url = "/wenwan/login/code?time=120&mobile="+Uri.encode(mobile);

                OkHttpClientManager.getAsyn(url, new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response) {
                        loading.setVisibility(View.GONE);

                        try {
                            JSONObject obj = new JSONObject(response);
                            // A reply with code -1 is a failure that carries "msg"; any other code
                            // shows "data". A missing key throws JSONException, which is caught
                            // below, so no countdown starts.
                            if (obj.getInt("code") == -1) {
                                // 失败时提示
                                Toast.makeText(activity,obj.getString("msg"), Toast.LENGTH_LONG).show();
                                return;
                            }
                            Toast.makeText(activity,obj.getString("data"), Toast.LENGTH_LONG).show();
                            // The timer ticks every 1000 ms. Each tick makes the button
                            // unclickable and shows the seconds left (millis / 1000, e.g. 119000
                            // gives 119). onFinish makes it clickable again.
                            new CountDownTimerUtils(getCodeView, 120000, 1000).start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        findViewById(R.id.btn_cert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String mobile  = ((EditText)findViewById(R.id.et_mobile)).getText().toString();
                if ("".equals(mobile)){
                    Toast.makeText(activity,"请填写手机号码", Toast.LENGTH_LONG).show();
                    return;
                }

                String code  = ((EditText)findViewById(R.id.et_code)).getText().toString();
                if ("".equals(code)){
                    Toast.makeText(activity,"请填写验证码", Toast.LENGTH_LONG).show();
                    return;
                }

                loading.setVisibility(View.VISIBLE);
                // Both values are encoded for the same reason as the code request.
                String url = "/wenwan/login/mobile_cert?mobile="+Uri.encode(mobile)+"&code="+Uri.encode(code);

                OkHttpClientManager.getAsyn(url, new OkHttpClientManager.StringCallback() {
                    @Override
                    public void onFailure(Request request, IOException e) {
                        loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(String response) {
                        loading.setVisibility(View.GONE);

                        try {
                            JSONObject obj = new JSONObject(response);
                            if (obj.getInt("code") == -1) {
                                // 失败时提示
                                Toast.makeText(activity,obj.getString("msg"), Toast.LENGTH_LONG).show();
                                return;
                            }
                            Toast.makeText(activity,obj.getString("data"), Toast.LENGTH_LONG).show();

                            // commit writes synchronously, so the stored number is in place before
                            // the listener runs.
                            Config.mobile = mobile;
                            SharedPreferences pref = activity.getSharedPreferences("wenwan", Context.MODE_PRIVATE);
                            SharedPreferences.Editor ed = pref.edit();
                            ed.putString("mobile",mobile);
                            ed.commit();

                            // The dialog does not dismiss itself here; the listener decides what
                            // follows.
                            listener.onClick(mMobile,true);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Left empty; each button has its own anonymous listener.
     */
    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.alert_mobile);

        // Touching outside does not close the dialog. setCancelable is not called, so the back key
        // can still cancel it.
        this.setCanceledOnTouchOutside(false);

        loading = findViewById(R.id.loading);

        initView();
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
