/*
 * Stand-in for the web-pay SDK (com.lorrotro.webpay.manager.LorrotroPayActivity), the SDK's
 * checkout screen. It shows no page: no payment can be made here, so it closes at once.
 */
package com.lorrotro.webpay.manager;

import android.app.Activity;
import android.os.Bundle;

public class LorrotroPayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
