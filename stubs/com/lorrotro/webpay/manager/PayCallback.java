/*
 * Stand-in for the web-pay SDK (com.lorrotro.webpay.manager.PayCallback): the answer to
 * PayLauncher.startPay.
 */
package com.lorrotro.webpay.manager;

public interface PayCallback {

    void onSuccess();

    void onError(String e);
}
