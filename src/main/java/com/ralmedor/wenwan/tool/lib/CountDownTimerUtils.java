package com.ralmedor.wenwan.tool.lib;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 倒计时，获取短信验证
 */
public class CountDownTimerUtils extends CountDownTimer {

    private TextView mTextView;

    /**
     * @param textView          The TextView
     * @param millisInFuture    表示以毫秒为单位 倒计时的总数
     *                          <p>
     *                          例如 millisInFuture=1000 表示1秒
     * @param countDownInterval 表示 间隔 多少毫秒 调用一次 onTick 方法
     *                          <p>
     *                          例如: countDownInterval =1000 ; 表示每1000毫秒调用一次onTick()
     */
    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        mTextView = textView;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        //设置不可点击
        mTextView.setClickable(false);
        // Integer division truncates: 119500 ms left shows 119.
        mTextView.setText("重新获取" + millisUntilFinished / 1000 + "秒");  //设置倒计时时间

    }

    @Override
    public void onFinish() {
        //重新设置文字
        mTextView.setText("重新获取验证码");
        //设置可点击
        mTextView.setClickable(true);
    }
}
