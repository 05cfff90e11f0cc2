/*
 * Stand-in for the web-pay SDK (com.lorrotro.webpay.PayController). Setting up needs no server
 * here: initialize answers onSuccess on the main thread, after it returns. Payments
 * (com.lorrotro.webpay.manager.PayLauncher) are never made.
 */
package com.lorrotro.webpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PayController {
    private static PayController instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PayController(Context appContext) {
        this.appContext = appContext;
    }

    public static synchronized PayController getInstance(Activity activity) {
        Context app = activity.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new PayController(app);
        }
        return instance;
    }

    public void initialize(final WebPayListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is required");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess();
            }
        });
    }
}
