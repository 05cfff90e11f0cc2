/*
 * Stand-in for the web-pay SDK (com.lorrotro.webpay.WebPayListener): the answer to
 * PayController.initialize.
 */
package com.lorrotro.webpay;

public interface WebPayListener {

    void onSuccess();

    void onFailure();
}
