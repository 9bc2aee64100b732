/*
 * Stand-in for Alipay's SDK class PayTask. The real SDK hands the order to Alipay's app or
 * servers, a billing service that no machine here reaches; this one always answers unpaid:
 * the user cancelled (status 6001), in Alipay's answer format.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
