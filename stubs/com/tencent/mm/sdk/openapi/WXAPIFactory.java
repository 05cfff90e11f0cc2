/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory). A billing service: there
 * is no WeChat app here, so isWXAppInstalled answers false, registerApp and sendReq answer false,
 * and no payment is made. Only a test's own call to setPaidForTest(true) makes WeChat count as
 * installed, so that registerApp takes a non-empty app id and sendReq takes a complete request
 * (the result of a WeChat payment reaches the app only through its own server).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
    private static volatile boolean paidForTest;

    /** Test-only: WeChat counts as installed and takes payment requests (true), or not (false, the default). */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** Keeps only the app id: it may be called before the context is usable. */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInApi(appId);
    }

    private static final class StandInApi implements IWXAPI {
        private String registeredAppId;

        StandInApi(String appId) {
            this.registeredAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (!isWXAppInstalled() || appId == null || appId.length() == 0) {
                return false;
            }
            registeredAppId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Only says whether the request would be taken: WeChat is never opened, unlike the
            // SDK, which hands the request to the WeChat app.
            return isWXAppInstalled() && registeredAppId != null && registeredAppId.length() > 0
                    && req != null && req.checkArgs();
        }

        @Override
        public boolean isWXAppInstalled() {
            return paidForTest;
        }
    }
}
