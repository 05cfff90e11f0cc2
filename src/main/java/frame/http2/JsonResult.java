/*
 * Holds a raw JSON response string and parses it again on every accessor call; a null string or a
 * parse failure returns null after printing the stack trace.
 */
package frame.http2;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResult {

	private String json;

	public JsonResult(String json) {
		this.json = json;
	}

	public String getJson() {
		return json;
	}

	public JSONObject getJsonObject() {
		JSONObject jsonObject = null;
		if (json != null) {
			try {
				jsonObject = new JSONObject(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonObject;
	}

	public String getString(String key) {
		String value = null;
		if (json != null) {
			try {
				value = new JSONObject(json).getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return value;
	}

}
