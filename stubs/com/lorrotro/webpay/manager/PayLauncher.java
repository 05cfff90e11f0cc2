/*
 * Stand-in for the web-pay SDK (com.lorrotro.webpay.manager.PayLauncher). A billing service: no
 * checkout page is opened and no payment is made. startPay keeps the callback as the order in
 * progress and ends it on the main thread, after it returns: onError("cancel"), or
 * onError with the reason when the order number is missing. Only a test's own call to
 * setPaidForTest(true) makes it end with onSuccess. notifyCallback ends the order in progress
 * with an error, as the SDK's result handlers do.
 */
package com.lorrotro.webpay.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PayLauncher {
    private static final String CANCELLED = "cancel";

    private static volatile boolean paidForTest;
    private static PayCallback pending;

    /** Test-only: makes every later order answer paid (true) or cancelled (false, the default). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void startPay(Activity activity, String orderNo, String detail1, String detail2,
            String detail3, String detail4, String detail5, String detail6, String detail7, String detail8,
            final PayCallback callback, String channel) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is required");
        }
        final boolean valid = orderNo != null && orderNo.length() > 0;
        final boolean paid = valid && paidForTest;
        synchronized (PayLauncher.class) {
            pending = callback;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (take(callback) == null) {
                    return;
                }
                if (paid) {
                    callback.onSuccess();
                } else {
                    callback.onError(valid ? CANCELLED : "missing order number");
                }
            }
        });
    }

    /** Ends the order in progress with the message as its error. */
    public static void notifyCallback(String message) {
        PayCallback callback = take(null);
        if (callback != null) {
            callback.onError(message);
        }
    }

    /** Ends the order in progress as paid (from PayALSDK's handler, after a paid Alipay answer). */
    public static void notifyPaid() {
        PayCallback callback = take(null);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** Takes the order in progress: the given callback only if it is still the pending one; null takes any. */
    private static synchronized PayCallback take(PayCallback expected) {
        PayCallback callback = pending;
        if (callback == null || (expected != null && callback != expected)) {
            return null;
        }
        pending = null;
        return callback;
    }
}
