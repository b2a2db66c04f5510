/*
 * Shows a payment screen for one order: onStart fetches the amount and per-method settings from
 * the server, the user picks Alipay, WeChat Pay or points, and the pay button launches the chosen
 * method. The "id" and "type" extras read in onCreate feed both the setup request and the points
 * request, and the type is also copied to Config.payType, which the Alipay result handler reads
 * later. The setup response stores the Alipay order string and the WeChat order object in fields
 * that alipay() and wxpay() read, so those calls depend on that response having been parsed.
 * select holds the chosen index, shared by selectType and the pay button.
 */
package com.ralmedor.wenwan.audit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.okhttp.Request;

import com.alipay.sdk.app.PayTask;
import com.ralmedor.wenwan.R;
import com.ralmedor.wenwan.base.ActivityBase;
import com.ralmedor.wenwan.me.MeAudit;
import com.ralmedor.wenwan.me.MeFeedback;
import com.ralmedor.wenwan.me.MeIntegralMain;
import com.ralmedor.wenwan.me.MeRecharge;
import com.ralmedor.wenwan.pay.alipay.AuthResult;
import com.ralmedor.wenwan.pay.alipay.PayResult;
import com.ralmedor.wenwan.tool.Config;
import com.ralmedor.wenwan.tool.OkHttpClientManager;
import com.ralmedor.wenwan.tool.Title;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付
 * 
 */
public class Pay extends ActivityBase{
    
    /**
     * Same object as this, kept so anonymous callbacks can pass the activity as a Context where a
     * bare this would mean the callback.
     */
    private Pay pay;
    /**
     * Check-mark icons indexed 0 = Alipay, 1 = WeChat, 2 = points; selectType and the pay button's
     * switch rely on this order and on the length of 3.
     */
    private ImageView[] type;
    public ProgressBar loading;
    private String payType;
    private String id;
    /**
     * Index of the chosen method, in the same order as type; it starts at 0, so pressing pay
     * without tapping a row runs alipay().
     */
    private Integer select;
    
    /**
     * Signed order string taken from the setup response's alipay.pay; null until that response has
     * been parsed.
     */
    private String aliOrderInfo;
    /**
     * WeChat order fields (appid, partnerid, noncestr, timestamp, sign, prepayid) from the setup
     * response's wxpay.pay; wxpay() reads every one of them.
     */
    private JSONObject wxOrderInfo;
    
    /**
     * msg.what codes read by mHandler: 1 carries the Alipay pay result string, 2 carries an auth
     * result map.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    
    /**
     * 初始化
     */
    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audit_pay);
        
        // 标题
        new Title().init(this).name("支付");

        pay = this;
        type = new ImageView[3];
        type[0] = findViewById(R.id.alipay_img);
        type[1] = findViewById(R.id.wxpay_img);
        type[2] = findViewById(R.id.integral_img);
        select = 0;
        
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        payType = intent.getStringExtra("type");
        // Copied into the shared Config so that mHandler's success branch can choose where to go
        // next based on the launch type.
        Config.payType = payType;
        loading = findViewById(R.id.loading);
    }
    
    /**
     * 处理支付宝支付与授权结果
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Receives the message posted by the worker thread in alipay() and handles it on the main
        // thread, where the activity is created, so the toasts and startActivity calls here run on
        // the UI thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult(); // 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    
                    // Only status "9000" counts as success; any other value, null included, shows
                    // the failure toast and leaves the screen open for another try.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 判断是否是积分支付
                        if("2".equals(Config.payType)){
                            Toast.makeText(Pay.this, "支付成功，请稍后查看结果！", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(Pay.this, MeIntegralMain.class);
                            startActivity(intent);
                        }else{
                            Intent intent = new Intent(Pay.this.pay, MeAudit.class);
                            // With CLEAR_TOP, if a MeAudit instance is already in the back stack,
                            // the activities above it are removed rather than a new copy being
                            // stacked on top.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // 清除栈顶的之前的activity
                            intent.putExtra("type", "2");
                            startActivity(intent);
                        }
                        
                        // Reached by both success branches, so this screen closes after any
                        // successful Alipay payment.
                        finish(); // 销毁本页
                    } else {
                        Toast.makeText(Pay.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    // Success needs both status "9000" and result code "200"; if either one
                    // differs, the code treats it as failure. The auth code is shown in both
                    // cases.
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(Pay.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(Pay.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()),
                                Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * 支付宝
     */
    public void alipay(){
        // The order string is captured at the moment the button is pressed; the worker thread uses
        // this value even if a later setup response replaces the field.
        final String orderInfo = aliOrderInfo;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // PayTask.pay blocks until the user finishes the Alipay flow, which is why this
                // runs on its own thread rather than on the UI thread.
                PayTask alipay = new PayTask(pay);
                String result = alipay.pay(orderInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // The raw result string is handed to mHandler because the UI may only be touched
                // from the main thread.
                mHandler.sendMessage(msg);
            }
        };
        
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    
    /**
     * 积分支付
     */
    public void integral(){
        // Points payment sends only the order id; it uses none of the data from the setup
        // response.
        String url = "/wenwan/payment/integral?id=" + id;
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.StringCallback(){
            @Override
            public void onFailure(Request request, IOException e) {
            }
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // Code -1 is a server refusal, and its msg is shown while the user stays on
                    // the screen. Any other code counts as success, opens MeAudit with type "2"
                    // (without the CLEAR_TOP flag used on the Alipay path) and closes this screen.
                    if(json.getInt("code") == -1){
                        Toast.makeText(pay, json.getString("msg"), Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(pay, "支付成功！", Toast.LENGTH_LONG).show();
                        
                        Intent intent = new Intent(pay, MeAudit.class);
                        intent.putExtra("type", "2");
                        startActivity(intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
     * 主程序
     */
    @Override
    protected void onStart() {
        // Runs each time the screen becomes visible, so the setup request is repeated and every
        // click listener is replaced, not added again.
        super.onStart();
        
        // 初始化
        loading.setVisibility(View.VISIBLE);
        
        // 初始化支付信息
        String url = "/wenwan/payment/main?type=" + payType + "&id=" + id;
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.StringCallback(){
            @Override
            public void onFailure(Request request, IOException e) {
                loading.setVisibility(View.GONE);
            }
            @Override
            public void onResponse(String response) {
                try {
                    loading.setVisibility(View.GONE);
                    
                    JSONObject json = new JSONObject(response);
                    // On -1 the screen closes after showing the message, since no payment data is
                    // available to offer.
                    if(json.getInt("code") == -1){
                        Toast.makeText(pay, json.getString("msg"), Toast.LENGTH_LONG).show();
                        finish();
                    }else{
                        JSONObject data = json.getJSONObject("data");
                        
                        // 支付金额
                        String amount = data.getString("amount");
                        ((TextView)Pay.this.findViewById(R.id.amout)).setText("￥" + amount + "元");

                        // 微信
                        JSONObject wxpay = data.getJSONObject("wxpay");
                        // Each method block follows the same rule: when "disabled" is false the
                        // label turns grey and a tap shows the tip; when it is true, a tap selects
                        // the method. Example: {"disabled":false,"tip":"x"} gives a grey label and
                        // shows "x" on tap.
                        final Boolean wxdisabled = wxpay.getBoolean("disabled");
                        final String wdTip = wxpay.getString("tip");
                        ((TextView)Pay.this.findViewById(R.id.wxpay_txt)).setText("微信" + wdTip);
                        // Kept for wxpay(); it is read before the disabled check, so it is stored
                        // whatever that flag holds.
                        wxOrderInfo = wxpay.getJSONObject("pay");
                        
                        // 微信无支付方式
                        if(!wxdisabled){
                            ((TextView)Pay.this.findViewById(R.id.wxpay_txt)).setTextColor(Color.parseColor("#dadada"));
                        }
                        
                        // 微信支付
                        Pay.this.findViewById(R.id.wxpay).setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                if(!wxdisabled){
                                    Toast.makeText(pay, wdTip, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                
                                selectType(1);
                            }
                        });
                        
                        // 支付宝
                        JSONObject alipay = data.getJSONObject("alipay");
                        // Kept for alipay(), and likewise stored before "disabled" is read.
                        aliOrderInfo = alipay.getString("pay");
                        final Boolean aldisabled = alipay.getBoolean("disabled");
                        final String adTip = alipay.getString("tip");
                        ((TextView)Pay.this.findViewById(R.id.alipay_txt)).setText("支付宝" + adTip);
                        
                        // 支付宝无支付方式
                        if(!aldisabled){
                            ((TextView)Pay.this.findViewById(R.id.alipay_txt)).setTextColor(Color.parseColor("#dadada"));
                        }
                        
                        // 支付宝支付
                        Pay.this.findViewById(R.id.alipay).setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                if(!aldisabled){
                                    Toast.makeText(pay, adTip, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                
                                selectType(0);
                            }
                        });
                        
                        // 积分
                        JSONObject integral = data.getJSONObject("integral");
                        final Boolean igdisabled = integral.getBoolean("disabled");
                        // For points, the "pay" string serves both as the label suffix and as the
                        // toast text shown when the method is unavailable.
                        final String igpay = integral.getString("pay");
                        ((TextView)Pay.this.findViewById(R.id.integral_txt)).setText("积分" + igpay);

                        
                        // 积分无支付方式
                        if(!igdisabled){
                            // Unlike the other two methods, the points row is also hidden entirely
                            // in this case.
                            findViewById(R.id.integral).setVisibility(View.GONE);
                            ((TextView)Pay.this.findViewById(R.id.integral_txt)).setTextColor(Color.parseColor("#dadada"));
                        }
                        
                        // 积分支付
                        Pay.this.findViewById(R.id.integral).setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                if(!igdisabled){
                                    Toast.makeText(pay, igpay, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                
                                selectType(2);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A parse error is only logged, and any method block after the failing field
                    // gets no click listener.
                    e.printStackTrace();
                }
            }
        });
            
        // 支付按钮
        findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // 请选择支付方式
                if(select == -1){
                    Toast.makeText(pay, "请选择支付方式", Toast.LENGTH_SHORT).show();
                    return;
                }
                
                // 青少年模式禁止此功能
                if (Config.young) {
                    Toast.makeText(Pay.this, "青少年模式禁止此功能", Toast.LENGTH_LONG).show();
                    return;
                }
                
                // 支付
                switch (select) {
                    // 微信
                    case 1:
                        wxpay();
                        break;
                    // 支付宝
                    case 0:
                        alipay();
                        break;
                    // 积分
                    case 2:
                        integral();
                        break;
                }
            }
        });
        
        // 问题反馈
        findViewById(R.id.pay_feedback).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(pay, MeFeedback.class);
                startActivity(intent);
            }
        });
        
        // 充值
        findViewById(R.id.pay_recharge).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(pay, MeRecharge.class);
                startActivity(intent);
            }
        });
    }
    
    /**
     * 重载暂停
     */
    @Override
    public void onPause(){
        super.onPause();
    }
    
    /**
     * 重载开始
     */
    @Override
    public void onResume(){
        super.onResume();
    }
    
    /**
     * 选择支付类型
     * @param v
     */
    public void selectType(int v){
        // Visits all three icons: the chosen one gets check_ok and sets select, the others get
        // check_un. Example: selectType(1) sets select to 1, checks WeChat and unchecks the other
        // two. A value outside 0 to 2 unchecks all of them and leaves select unchanged.
        for(int i = 0;i < 3;i ++){
            if(v == i){
                select = i;
                type[i].setImageResource(R.drawable.check_ok);
            }else{
                type[i].setImageResource(R.drawable.check_un);
            }
        }
    }
    
    /**
     * 微信支付
     */
    public void wxpay(){
        try {
            // The app is registered with the appid from the server order before the request is
            // sent.
            IWXAPI api = WXAPIFactory.createWXAPI(this, wxOrderInfo.getString("appid"), false);
            api.registerApp(wxOrderInfo.getString("appid"));
        
            PayReq req = new PayReq();
            req.appId = wxOrderInfo.getString("appid");
            req.partnerId = wxOrderInfo.getString("partnerid");
            // A fixed constant, unlike the other fields, which all come from the server order.
            req.packageValue = "Sign=WXPay";
            req.nonceStr = wxOrderInfo.getString("noncestr");
            req.timeStamp = wxOrderInfo.getString("timestamp");
            req.sign = wxOrderInfo.getString("sign");
            req.prepayId = wxOrderInfo.getString("prepayid");
            // The method does not wait for the outcome; the screen closes right after sendReq
            // returns.
            api.sendReq(req);
            
            finish();
        } catch (JSONException e) {
            // If any order field is missing, the error is only logged, nothing is sent and the
            // screen stays open.
            e.printStackTrace();
        }
    }
}
