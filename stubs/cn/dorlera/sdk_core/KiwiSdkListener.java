/*
 * Stand-in for the Kiwi pay SDK (cn.dorlera.sdk_core.KiwiSdkListener): the answer to KiwiSdk.init.
 */
package cn.dorlera.sdk_core;

public interface KiwiSdkListener {

    void onReady();

    void onError(String errorMsg);
}
