/*
 * Stand-in for the web-pay SDK (com.lorrotro.webpay.PaySession): the order in progress, which the
 * SDK's result handlers clear once it ends.
 */
package com.lorrotro.webpay;

import android.app.Activity;

import java.util.Map;

public final class PaySession {
    public static Map payParams;
    public static Activity payActivity;

    private PaySession() {
    }
}
