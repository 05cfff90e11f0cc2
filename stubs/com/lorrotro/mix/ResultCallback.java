/*
 * Stand-in for the web-pay SDK (com.lorrotro.mix.ResultCallback): the answer of the SDK's pay
 * server to an order.
 */
package com.lorrotro.mix;

public interface ResultCallback {

    void onResult(String result);

    void onFailure(String message);
}
