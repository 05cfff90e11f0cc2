/*
 * Stand-in for the Alipay SDK (com.alipay.sdk.app.H5PayActivity), the SDK's web checkout screen.
 * It shows no page: no payment can be made here, so it closes at once.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.os.Bundle;

public class H5PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
