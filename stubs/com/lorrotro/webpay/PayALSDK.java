/*
 * Stand-in for the web-pay SDK (com.lorrotro.webpay.PayALSDK): its handler for the answer of an
 * Alipay payment (what 1, obj the Map from com.alipay.sdk.app.PayTask.payV2). Status 9000 ends
 * the order in progress as paid; any other status ends it with that status as the error.
 */
package com.lorrotro.webpay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lorrotro.webpay.manager.PayLauncher;

import java.util.Map;

public final class PayALSDK {
    private static final int WHAT_ALIPAY_RESULT = 1;
    private static final String STATUS_PAID = "9000";

    public static final Handler resultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != WHAT_ALIPAY_RESULT || !(msg.obj instanceof Map)) {
                return;
            }
            Object status = ((Map<?, ?>) msg.obj).get("resultStatus");
            PaySession.payParams = null;
            PaySession.payActivity = null;
            if (STATUS_PAID.equals(status)) {
                PayLauncher.notifyPaid();
            } else {
                PayLauncher.notifyCallback(String.valueOf(status));
            }
        }
    };

    private PayALSDK() {
    }
}
