/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask). A billing service: no payment is
 * made and no Alipay app or server is reached. Every order answers the SDK's "cancelled by the
 * user" result (status 6001), in the SDK's forms: pay gives
 * "resultStatus={6001};memo={...};result={}", payV2 a map with resultStatus, memo and result.
 * Only a test's own call to setPaidForTest(true) makes it answer paid (status 9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static final String STATUS_PAID = "9000";
    private static final String STATUS_CANCELLED = "6001";

    private static volatile boolean paidForTest;

    /** The activity would host the SDK's checkout; this stand-in shows none. */
    public PayTask(Activity activity) {
    }

    /** Test-only: makes every later order answer paid (true) or cancelled (false, the default). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** Pays orderInfo; returns the result string. Never throws. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = payV2(orderInfo, isShowPayLoading);
        return "resultStatus={" + result.get("resultStatus") + "};memo={" + result.get("memo")
                + "};result={" + result.get("result") + "}";
    }

    /** Pays orderInfo; returns resultStatus, memo and result. Never throws. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        boolean paid = paidForTest && orderInfo != null && orderInfo.length() > 0;
        result.put("resultStatus", paid ? STATUS_PAID : STATUS_CANCELLED);
        result.put("memo", paid ? "" : "user cancelled");
        // Even a paid answer carries an empty result here, while the SDK's paid result holds the
        // signed trade response.
        result.put("result", "");
        return result;
    }
}
