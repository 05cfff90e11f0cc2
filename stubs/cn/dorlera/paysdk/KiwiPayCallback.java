/*
 * Stand-in for the Kiwi pay SDK (cn.dorlera.paysdk.KiwiPayCallback): the answer to a payment.
 */
package cn.dorlera.paysdk;

public interface KiwiPayCallback {

    void onSuccess(String outTradeNo);

    void onError(String errorCode, String errorMsg);
}
