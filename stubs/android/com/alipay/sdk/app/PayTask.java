/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (no registry serves the Alipay SDK).
 * Billing can't be had here: pay() always answers unpaid, resultStatus 6001 (user cancelled), in
 * the SDK's classic "resultStatus={..};memo={..};result={..}" string form that PayResult parses.
 * Only a test may make it answer otherwise, through answer(String).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * Runs on the caller's worker thread, as the real SDK requires, and returns at once.
     */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        String status = resultStatus;
        String memo = "6001".equals(status) ? "用户中途取消" : "";
        return "resultStatus={" + status + "};memo={" + memo + "};result={}";
    }

    /**
     * For tests only: the resultStatus that later pay() calls answer.
     */
    public static void answer(String status) {
        resultStatus = status;
    }
}
