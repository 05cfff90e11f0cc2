/*
 * Builds JSON strings with org.json. One method wraps a single string under one fixed key; the
 * other packs fourteen profile and location fields into one flat object. Both print and swallow
 * JSONException and still return whatever object was built.
 */
package cn.pelderix.meetoftuhao.utils;

import cn.pelderix.meetoftuhao.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public JsonUtils() {
    }

    public static String toJson(String s) {
        JSONObject jsonObj = new JSONObject();

        try {
            // A null s removes the mapping, so the result is then "{}".
            jsonObj.put(StringDecoder.decode(""), s);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj.toString();
    }

    public static String buildPayload(int action, long userID, String from, int sex, int age, String nickname, String remarkName, long badgeTime, String myRemarkName, int lat, int log, String address, String lacation, int isDnd) {
        JSONObject jsonObj = new JSONObject();

        try {
            // Keys go in this fixed order, and a null string argument such as from or address
            // leaves its key out instead of writing JSON null.
            jsonObj.put(StringDecoder.decode(""), action);
            jsonObj.put(StringDecoder.decode(""), userID);
            jsonObj.put(StringDecoder.decode(""), from);
            jsonObj.put(StringDecoder.decode(""), sex);
            jsonObj.put(StringDecoder.decode(""), age);
            jsonObj.put(StringDecoder.decode(""), nickname);
            jsonObj.put(StringDecoder.decode(""), remarkName);
            jsonObj.put(StringDecoder.decode(""), badgeTime);
            jsonObj.put(StringDecoder.decode(""), myRemarkName);
            jsonObj.put(StringDecoder.decode(""), lat);
            jsonObj.put(StringDecoder.decode(""), log);
            jsonObj.put(StringDecoder.decode(""), address);
            jsonObj.put(StringDecoder.decode(""), lacation);
            jsonObj.put(StringDecoder.decode(""), isDnd);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObj.toString();
    }
}
