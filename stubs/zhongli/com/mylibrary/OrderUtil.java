/*
 * Stand-in for the order helper library the web-pay SDK uses (zhongli.com.mylibrary.OrderUtil):
 * builds and signs an Alipay app-pay order string in Alipay's public order format
 * (app_id, method, charset, sign_type, timestamp, version, biz_content; RSA2 = SHA256withRSA).
 */
package zhongli.com.mylibrary;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OrderUtil {

    /** The order's parameters, for buildOrderParam and getSign. */
    public static Map<String, String> buildOrderParamMap(String appId, boolean rsa2, String outTradeNo,
            String totalAmount, String subject) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("app_id", appId);
        params.put("method", "alipay.trade.app.pay");
        params.put("charset", "utf-8");
        params.put("sign_type", rsa2 ? "RSA2" : "RSA");
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        params.put("version", "1.0");
        try {
            JSONObject biz = new JSONObject();
            biz.put("out_trade_no", outTradeNo);
            biz.put("total_amount", totalAmount);
            biz.put("subject", subject);
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            params.put("biz_content", biz.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return params;
    }

    /** key=value pairs in key order, values URL-encoded, joined by '&'. */
    public static String buildOrderParam(Map<String, String> params) {
        return join(params, true);
    }

    /**
     * "sign=" and the URL-encoded signature of the order's unencoded key=value pairs, made with
     * the base64 PKCS#8 private key; "sign=" alone when the key cannot sign.
     */
    public static String getSign(Map<String, String> params, String rsaKey, boolean rsa2) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(rsaKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance(rsa2 ? "SHA256withRSA" : "SHA1withRSA");
            signature.initSign(key);
            signature.update(join(params, false).getBytes("UTF-8"));
            return "sign=" + URLEncoder.encode(Base64.encodeToString(signature.sign(), Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            return "sign=";
        }
    }

    private static String join(Map<String, String> params, boolean encode) {
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(encode ? encode(value) : (value == null ? "" : value));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
