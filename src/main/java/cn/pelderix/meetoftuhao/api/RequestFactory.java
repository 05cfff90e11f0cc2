package cn.pelderix.meetoftuhao.api;

import android.os.Build;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.bean.BankCard;
import cn.pelderix.meetoftuhao.bean.RechangeCard;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.config.Constants;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http2.PartList;
import frame.http2.Request;
import frame.task.GetTask;
import frame.task.PostTask;
import frame.task.ProxyTask;
import frame.task.UploadTask;
import frame.util.HashUtils;
import frame.util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestFactory {

	private static final Class proxyTaskClass = ProxyTask.class;
	private static final Class postTaskClass = PostTask.class;
	private static final Class uploadTaskClass = UploadTask.class;
	private static final Class getTaskClass = GetTask.class;

	public static Request buildAuthRequest(String phone, String coupon, String from) {
		JSONObject json = new JSONObject();
		try {
			json.put(StringDecoder.decode(""), 0);
			json.put(StringDecoder.decode(""), phone);
			json.put(StringDecoder.decode(""), from);
			json.put(StringDecoder.decode(""), coupon);
			json.put(StringDecoder.decode(""), StringDecoder.decode(""));
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueF());
			json.put(StringDecoder.decode(""), MyApplication.getChannelName());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueG());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueH());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueI());
			json.put(StringDecoder.decode(""), System.currentTimeMillis());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildOrderRequest(String prepayId, int totalPrice, String productDesc, String productBody) {
		JSONObject json = new JSONObject();
		try {
			json.put(StringDecoder.decode(""), 2);
			json.put(StringDecoder.decode(""), StringDecoder.decode(""));
			json.put(StringDecoder.decode(""), MyApplication.deviceInfo.deviceId);
			json.put(StringDecoder.decode(""), System.currentTimeMillis());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueF());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueG());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueH());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueI());
			json.put(StringDecoder.decode(""), MyApplication.getChannelName());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueK());
			json.put(StringDecoder.decode(""), System.currentTimeMillis());
			json.put(StringDecoder.decode(""), prepayId);
			json.put(StringDecoder.decode(""), totalPrice);
			json.put(StringDecoder.decode(""), productDesc);
			if (productBody != null) {
				json.put(StringDecoder.decode(""), productBody);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildUserInfoRequest(long uid, String key, User user) {
		JSONObject json = new JSONObject();
		try {
			json.put(StringDecoder.decode(""), uid);
			json.put(StringDecoder.decode(""), key);
			json.put(StringDecoder.decode(""), user.getHeadImg());
			json.put(StringDecoder.decode(""), user.getGender());
			json.put(StringDecoder.decode(""), user.getMotto());
			json.put(StringDecoder.decode(""), user.getTag());
			json.put(StringDecoder.decode(""), user.getMarital());
			json.put(StringDecoder.decode(""), user.getChildCount());
			json.put(StringDecoder.decode(""), user.getBalance());
			json.put(StringDecoder.decode(""), user.getCoin());
			json.put(StringDecoder.decode(""), user.getRemark());
			json.put(StringDecoder.decode(""), user.getWechat());
			json.put(StringDecoder.decode(""), user.getQq());
			json.put(StringDecoder.decode(""), user.getEmail());
			json.put(StringDecoder.decode(""), user.getAddress());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildBaseRequest() {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueG());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueF());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueH());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueI());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueK());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildDeviceRequest(String phoneNum, String sign) {
		JSONObject json = new JSONObject();
		try {
			json.put(StringDecoder.decode(""), phoneNum);
			json.put(StringDecoder.decode(""), sign);
			json.put(StringDecoder.decode(""), StringDecoder.decode(""));
			json.put(StringDecoder.decode(""), MyApplication.deviceInfo.deviceId);
			json.put(StringDecoder.decode(""), Build.MODEL);
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueF());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueG());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueH());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueI());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueK());
			json.put(StringDecoder.decode(""), System.currentTimeMillis());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request createRequest(String url, String body) {
		Request request = new Request(url);
		HashMap<String, String> params = new HashMap<>();
		params.put(StringDecoder.decode(""), body);
		params.put(StringDecoder.decode(""), StringDecoder.decode(""));
		params.put(StringDecoder.decode(""),
				StringDecoder.decode(""));
		String sn = signContent(body);
		params.put(StringDecoder.decode(""), sn);
		params.put(StringDecoder.decode(""), StringDecoder.decode(""));
		params.put(StringDecoder.decode(""), Constants.analyticsChannel);
		params.put(StringDecoder.decode(""), Constants.userIdText);
		params.put(StringDecoder.decode(""), StringDecoder.decode(""));
		request.setHeaders(params);
		request.setTaskClass(proxyTaskClass);
		return request;
	}

	// Signs the body by hashing it twice together with an appended salt
	private static String signContent(String val) {
		Logger.log("", StringDecoder.decode(""));
		final String content = val + StringDecoder.decode("");
		String sign = HashUtils.hash(HashUtils.hash(content));
		Logger.log("", StringDecoder.decode("") + sign);
		return sign;
	}

	public static Request buildStringIdRequest(String id) {
		JSONObject json = new JSONObject();
		try {
			json.put(StringDecoder.decode(""), id);
			json.put(StringDecoder.decode(""), MyApplication.getChannelName());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildUploadRequest(File file, long currentSelectedAlbumId, String key) {
		Request request = new Request(StringDecoder.decode(""));
		PartList files = new PartList();
		try {
			files.addFile(StringDecoder.decode(""), file);
			HashMap params = new HashMap<>();
			params.put(StringDecoder.decode(""), currentSelectedAlbumId);
			params.put(StringDecoder.decode(""), key);
			params.put(StringDecoder.decode(""), files);
			params.put(StringDecoder.decode(""), 1);
			params.put(StringDecoder.decode(""), StringDecoder.decode(""));
			params.put(StringDecoder.decode(""), StringDecoder.decode(""));
			params.put(StringDecoder.decode(""), StringDecoder.decode(""));
			params.put(StringDecoder.decode(""), Constants.analyticsChannel);
			params.put(StringDecoder.decode(""), Constants.userIdText);
			params.put(StringDecoder.decode(""), StringDecoder.decode(""));
			request.setParams(params);
			request.setTaskClass(postTaskClass);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return request;
	}

	public static Request buildUserRequest(String id) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildPairRequest(String phoneNumber, String code) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), phoneNumber);
			json.put(StringDecoder.decode(""), code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildIdTypeRequest(Long targetId, int type) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), targetId);
			json.put(StringDecoder.decode(""), type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildTypedRequest(String province, String city, int sex) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}

			json.put(StringDecoder.decode(""), MyApplication.currentUser.getGender().intValue());
			json.put(StringDecoder.decode(""), province);
			json.put(StringDecoder.decode(""), city);
			json.put(StringDecoder.decode(""), sex);
			json.put(StringDecoder.decode(""), 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildTargetRequest(String phoneNumber, Long targetId, int type) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), phoneNumber);
			json.put(StringDecoder.decode(""), targetId);
			json.put(StringDecoder.decode(""), 2);
			json.put(StringDecoder.decode(""), type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildSearchRequest(String keyword, int pageNo, String lastKey) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}

			if(TextUtils.equals(keyword, StringDecoder.decode(""))) {
				json.put(StringDecoder.decode(""), StringDecoder.decode(""));
			} else {
				json.put(StringDecoder.decode(""), keyword);
			}
			if (pageNo != -1) {
				json.put(StringDecoder.decode(""), pageNo);
			}
			if (!TextUtils.isEmpty(lastKey)) {
				json.put(StringDecoder.decode(""), lastKey);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildLongIdRequest(Long id) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildEmptyRequest() {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), StringDecoder.decode(""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildCardRequest(long id, int addOrModify, Object data, int type) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), 1);
			json.put(StringDecoder.decode(""), id);
			json.put(StringDecoder.decode(""), addOrModify);
			if (addOrModify == 4) {
				json.put(StringDecoder.decode(""), type);
				if (type == 3) {
					BankCard bc = (BankCard) data;
					json.put(StringDecoder.decode(""), bc.getMobile());
					json.put(StringDecoder.decode(""), bc.getCardNumber());
					json.put(StringDecoder.decode(""), bc.getIdNumber());
					json.put(StringDecoder.decode(""), bc.getHolderName());
				} else if (type == 4) {
					RechangeCard rc = (RechangeCard) data;
					json.put(StringDecoder.decode(""), rc.getCardNumber());
					json.put(StringDecoder.decode(""), rc.getPassword());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildCardRequestWithTag(long id, int addOrModify, Object data, int type, String tags) {
		return buildCardDetailRequest(id, 0, addOrModify, data, type, tags);
	}

	public static Request buildCardDetailRequest(long id, int requestType, int addOrModify, Object data, int type,
			String tags) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), 1);
			json.put(StringDecoder.decode(""), id);

			json.put(StringDecoder.decode(""), tags);

			json.put(StringDecoder.decode(""), addOrModify);
			if (addOrModify == 4) {
				json.put(StringDecoder.decode(""), type);
				if (type == 3) {
					BankCard bc = (BankCard) data;
					json.put(StringDecoder.decode(""), bc.getMobile());
					json.put(StringDecoder.decode(""), bc.getCardNumber());
					json.put(StringDecoder.decode(""), bc.getIdNumber());
					json.put(StringDecoder.decode(""), bc.getHolderName());
				} else if (type == 4) {
					RechangeCard rc = (RechangeCard) data;
					json.put(StringDecoder.decode(""), rc.getCardNumber());
					json.put(StringDecoder.decode(""), rc.getPassword());
				}
			}
			json.put(StringDecoder.decode(""), requestType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildStringRequest(String phoneNumber) {
		JSONObject json = new JSONObject();
		try {
			json.put(StringDecoder.decode(""), phoneNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildTwoFieldRequest(String phone, String newPwd) {
		JSONObject json = new JSONObject();
		try {
			json.put(StringDecoder.decode(""), phone);
			json.put(StringDecoder.decode(""), newPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildThreeFieldRequest(String targetPhone,
			String keyAndPortraitSign, String code) {
		JSONObject json = new JSONObject();
		try {
			json.put(StringDecoder.decode(""), targetPhone);
			json.put(StringDecoder.decode(""), keyAndPortraitSign);
			json.put(StringDecoder.decode(""), code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildSessionRequest() {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildTypeRequest(String city_code) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			if (TextUtils.equals(city_code, StringDecoder.decode(""))) {
				json.put(StringDecoder.decode(""), StringDecoder.decode(""));
			} else {
				json.put(StringDecoder.decode(""), city_code);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildSessionOnlyRequest() {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildHeartbeatRequest() {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildPlainRequest() {
		JSONObject json = new JSONObject();
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildBareRequest() {
		JSONObject json = new JSONObject();
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildSessionCheckRequest() {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildIntRequest(int itemCode) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), itemCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildFlagRequest(Integer cityCode, int isDefault) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			if (!TextUtils.isEmpty(MyApplication.versionText)) {
				if (cityCode != null) {
					json.put(StringDecoder.decode(""), MyApplication.versionText);
					json.put(StringDecoder.decode(""), cityCode);
				}
			}

			if (MyApplication.userDataConfig != null && MyApplication.userDataConfig.getStatus() == 1) {
				json.put(StringDecoder.decode(""), 1);
			}
			if (isDefault == 1) {
				json.put(StringDecoder.decode(""), 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildTypedStringRequest(String key) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), 2);
			json.put(StringDecoder.decode(""), key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildTripleRequest(String albumId, String page, String pageSize) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), 2);
			json.put(StringDecoder.decode(""), StringDecoder.decode(""));
			json.put(StringDecoder.decode(""), albumId);
			json.put(StringDecoder.decode(""), page);
			json.put(StringDecoder.decode(""), pageSize);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildPairSessionRequest(String pageType, String page) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), pageType);
			json.put(StringDecoder.decode(""), page);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildStatusRequest() {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildStringSessionRequest(String pageType) {

		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), pageType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildPlainStringRequest(String pageType) {

		JSONObject json = new JSONObject();
		try {
			json.put(StringDecoder.decode(""), pageType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildSessionStringRequest(String contentKey) {

		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), contentKey);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildSessionTextRequest(String name) {

		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), name);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildProfileRequest() {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueI());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildMessageRequest(String pageType) {

		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), pageType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildLogoutRequest() {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildNoticeRequest(String last_key) {

		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), last_key);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildPingRequest() {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildFiveFieldRequest(int albumId, String content, String image, String city, boolean isTop) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}

			json.put(StringDecoder.decode(""), albumId);
			json.put(StringDecoder.decode(""), content);
			json.put(StringDecoder.decode(""), image);
			json.put(StringDecoder.decode(""), city);
			json.put(StringDecoder.decode(""), isTop);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildIdPairRequest(long id, int type, int value) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), id);
			json.put(StringDecoder.decode(""), type);
			json.put(StringDecoder.decode(""), value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildConditionalRequest(int action, int mode, long id, int albumId, int imgNo) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), action);
			if (action == 2) {
				json.put(StringDecoder.decode(""), mode);
			}
			json.put(StringDecoder.decode(""), id);
			if (action == 2 && mode == 4) {
				json.put(StringDecoder.decode(""), albumId);
			}
			if (action == 2 && (mode == 1 || mode == 4)) {
				json.put(StringDecoder.decode(""), imgNo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildIntSessionRequest(int index) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueI());
			json.put(StringDecoder.decode(""), index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildDetailRequest(long uid, int listT, int orderType_Asc) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueG());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueF());
			json.put(StringDecoder.decode(""), uid);
			json.put(StringDecoder.decode(""), listT);
			json.put(StringDecoder.decode(""), orderType_Asc);
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueI());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueJ());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildLongStringRequest(long id_user, String id_image, int photo_type) {

		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), id_user);
			json.put(StringDecoder.decode(""), id_image);
			json.put(StringDecoder.decode(""), photo_type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildLongOnlyRequest(long id_user) {

		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), id_user);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildLongSessionRequest(long id_user) {

		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), id_user);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	public static Request buildLongRequest(long id_user) {

		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), id_user);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}
}
