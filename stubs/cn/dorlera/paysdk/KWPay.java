/*
 * Stand-in for the Kiwi pay SDK (cn.dorlera.paysdk.KWPay). A billing service: no payment is
 * made. pay answers onError with the cancel code on the main thread, after it returns (onError
 * with a parameter code when the order number or amount is missing). registerCallback and
 * checkPendingPayment answer nothing, as there is never a payment pending. Only a test's own
 * call to setPaidForTest(true) makes pay answer onSuccess with the order number.
 */
package cn.dorlera.paysdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class KWPay {
    private static final String CODE_CANCEL = "CANCEL";
    private static final String CODE_PARAM_ERROR = "PARAM_ERROR";

    /** How the payment is made. */
    public enum PAY_METHOD {
        WX_H5
    }

    private static volatile boolean paidForTest;

    /** Test-only: makes every later payment answer paid (true) or cancelled (false, the default). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public static void pay(Activity activity, final String orderNo, int amountFen, String subject,
            PAY_METHOD method, final KiwiPayCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("callback is required");
        }
        final boolean valid = orderNo != null && orderNo.length() > 0 && amountFen > 0 && method != null;
        final boolean paid = valid && paidForTest;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    callback.onSuccess(orderNo);
                } else if (!valid) {
                    callback.onError(CODE_PARAM_ERROR, "order number, amount and method are required");
                } else {
                    callback.onError(CODE_CANCEL, "payment cancelled");
                }
            }
        });
    }

    /** Takes the callback for results that come back later; none come, as no payment is pending. */
    public static void registerCallback(Activity activity, KiwiPayCallback callback) {
    }

    /** Looks for a payment left pending; there is none, so the callback is not called. */
    public static void checkPendingPayment(Activity activity, KiwiPayCallback callback) {
    }
}
