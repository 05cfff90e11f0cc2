/*
 * Parses the raw result string from the payment SDK into status, memo and result fields. The
 * constructor splits the string on a separator and, for each piece that starts with a known tag,
 * has extract cut out the value. Null or empty input leaves all three fields null.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.text.TextUtils;

import cn.pelderix.meetoftuhao.StringDecoder;

/**
 * 支付宝返回结果
 *
 */
public class PayResult {
	private String resultStatus;
	private String memo;
	private String result;
	public PayResult(String rawResult) {
		if(!TextUtils.isEmpty(rawResult)){
			String[] resultParams = rawResult.split(StringDecoder.decode(""));
			// The three prefix tests are independent, and a later piece with the same tag
			// overwrites the earlier value.
			for (String resultParam : resultParams) {
				if (resultParam.startsWith(StringDecoder.decode(""))) {
					resultStatus = extract(resultParam,StringDecoder.decode(""));
				}
				if (resultParam.startsWith(StringDecoder.decode(""))) {
					memo = extract(resultParam, StringDecoder.decode(""));
				}
				if (resultParam.startsWith(StringDecoder.decode(""))) {
					result = extract(resultParam, StringDecoder.decode(""));
				}
			}
		}
	}
	@Override
	public String toString() {
		// Null fields appear as the text "null" in the joined string.
		return StringDecoder.decode("") + resultStatus + StringDecoder.decode("") + result + StringDecoder.decode("") + memo + StringDecoder.decode("");
	}
	private String extract(String data,String tag){
		String tagS = tag + StringDecoder.decode("");
		int start = data.indexOf(tagS);
		// The value runs from just after the tag and its opening delimiter to the last closing
		// delimiter, so closing characters inside the value are kept.
		return data.substring(start + tagS.length(), data.lastIndexOf(StringDecoder.decode("")));
	}
	/**
	 * @return the resultStatus
	 */
	public String getResultStatus() {
		return resultStatus;
	}
	public String getResult(){
		return result;
	}
	public String getMemo() {
		return memo;
	}
}
