/*
 * Receives WeChat Pay results: onCreate, and onNewIntent when the Activity is reused, pass the
 * Intent to the WeChat API, which calls onResp. Only pay responses are acted on: success opens a
 * result screen chosen by Config.payType, other outcomes show a message, and the Activity finishes
 * afterwards.
 */
package com.ralmedor.wenwan.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ralmedor.wenwan.me.MeAudit;
import com.ralmedor.wenwan.me.MeIntegralMain;
import com.ralmedor.wenwan.tool.Config;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付回调页面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The Activity may be reused for a later payment, so the new Intent has to be handed to
        // the API, or that result never reaches onResp.
        setIntent(intent);
        api.handleIntent(intent, this);// 必须调用此句话
    }

    @Override
    public void onReq(BaseReq request) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // payType "2" leads to the MeIntegralMain screen; any other value, including
                    // null, opens MeAudit with type "2".
                    if ("2".equals(Config.payType)) {
                        Toast.makeText(this, "支付成功，请稍后查看结果！", Toast.LENGTH_LONG).show();
                        startActivity(new Intent(this, MeIntegralMain.class));
                    }else{
                        Toast.makeText(this, "支付成功，请稍后查看结果！", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(this, MeAudit.class);
                        intent.putExtra("type", "2");
                        startActivity(intent);
                    }
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    Log.e("xxx", resp.errStr);
                    Toast.makeText(this, "支付失败！", Toast.LENGTH_LONG).show();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(this, "支付取消！", Toast.LENGTH_LONG).show();
                    break;
                default:
                    Toast.makeText(this, "支付出错！", Toast.LENGTH_LONG).show();
                    break;
            }
            // Only pay responses close this screen; a response of any other type leaves it open.
            finish();
        }
    }
}
