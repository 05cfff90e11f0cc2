/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelpay.PayReq): a payment request.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public boolean checkArgs() {
        return filled(appId) && filled(partnerId) && filled(prepayId) && filled(packageValue)
                && filled(nonceStr) && filled(timeStamp) && filled(sign);
    }

    private static boolean filled(String value) {
        return value != null && value.length() > 0;
    }
}
