/*
 * Builds every network request the app sends to its backend, one static builder per call. Each
 * JSON builder fills a JSONObject with caller arguments, fixed values and state read from
 * MyApplication, serializes it, and passes the string with a URL to createRequest. createRequest
 * signs that exact string through signContent, puts body, signature, channel and version into the
 * request's headers, and assigns the proxy task class. buildUploadRequest is the exception: it
 * puts a file part and plain params into setParams, computes no signature and uses the post task
 * class.
 */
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

	/**
	 * Task classes attached to built requests; createRequest uses proxyTaskClass and
	 * buildUploadRequest uses postTaskClass.
	 */
	private static final Class proxyTaskClass = ProxyTask.class;
	private static final Class postTaskClass = PostTask.class;
	private static final Class uploadTaskClass = UploadTask.class;
	private static final Class getTaskClass = GetTask.class;

	/**
	 * Registration body built from the caller's phone, code and password plus channel name,
	 * MyApplication stored values and a creation timestamp.
	 */
	public static Request buildBindRegisterRequest(String phone, String password, String code) {
		JSONObject json = new JSONObject();
		try {
			// A fixed integer and, further down, a fixed decoded string are sent with every
			// registration, whatever the caller passes.
			json.put(StringDecoder.decode(""), 0);
			json.put(StringDecoder.decode(""), phone);
			json.put(StringDecoder.decode(""), code);
			json.put(StringDecoder.decode(""), password);
			json.put(StringDecoder.decode(""), StringDecoder.decode(""));
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueF());
			json.put(StringDecoder.decode(""), MyApplication.getChannelName());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueG());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueH());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueI());
			// Millisecond timestamp taken when the body is built, so two requests built at
			// different moments produce different bodies and different signatures.
			json.put(StringDecoder.decode(""), System.currentTimeMillis());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Like every JSON builder here, the serialized string goes to createRequest, which signs
		// exactly this text.
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Order body combining device id, stored values and channel with the prepay id, total price
	 * and product description supplied by the caller.
	 */
	public static Request buildOrderRequest(String prepayId, int totalPrice, String productDesc, String productBody) {
		JSONObject json = new JSONObject();
		try {
			json.put(StringDecoder.decode(""), 2);
			json.put(StringDecoder.decode(""), StringDecoder.decode(""));
			json.put(StringDecoder.decode(""), MyApplication.deviceInfo.deviceId);
			// System.currentTimeMillis is read twice in this method, so the two timestamp fields
			// can differ by a millisecond or more if the clock ticks between the calls.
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
			// The product body is optional; with a null argument the key is left out entirely
			// instead of being sent empty.
			if (productBody != null) {
				json.put(StringDecoder.decode(""), productBody);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Copies the profile fields of user into the body next to uid and key; user must be non-null,
	 * because a null user throws a NullPointerException that the JSONException handler does not
	 * catch.
	 */
	public static Request buildUserInfoRequest(long uid, String key, User user) {
		JSONObject json = new JSONObject();
		try {
			json.put(StringDecoder.decode(""), uid);
			json.put(StringDecoder.decode(""), key);
			// For the object-valued getters, org.json's put with a null value removes the key, so
			// profile fields the user has not set are left out rather than sent as null.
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

	/**
	 * Body carrying the current user's id and phone, when present, plus the five stored values,
	 * with no caller arguments.
	 */
	public static Request buildBaseRequest() {
		JSONObject json = new JSONObject();
		try {
			// When no user is logged in both id and phone are skipped; the same guard opens most
			// builders below, so those bodies still send but without user identity.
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

	/**
	 * Login body with the name and password exactly as passed, a fixed decoded value, device id,
	 * device model, stored values and a timestamp.
	 */
	public static Request buildLoginRequest(String loginName, String password) {
		JSONObject json = new JSONObject();
		try {
			json.put(StringDecoder.decode(""), loginName);
			json.put(StringDecoder.decode(""), password);
			json.put(StringDecoder.decode(""), StringDecoder.decode(""));
			json.put(StringDecoder.decode(""), MyApplication.deviceInfo.deviceId);
			// Build.MODEL is the device model string reported by Android, sent alongside the app's
			// own device id.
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

	/**
	 * Central wrapper every JSON builder calls; the returned Request carries the body and
	 * signature in a header map and is dispatched by ProxyTask.
	 */
	public static Request createRequest(String url, String body) {
		Request request = new Request(url);
		HashMap<String, String> params = new HashMap<>();
		// The serialized JSON body itself is placed into the map handed to setHeaders, not into
		// request params.
		params.put(StringDecoder.decode(""), body);
		params.put(StringDecoder.decode(""), StringDecoder.decode(""));
		params.put(StringDecoder.decode(""),
				StringDecoder.decode(""));
		// The signature covers the exact body string, so the body and the signature header stay
		// consistent only because both use this same string instance.
		String sn = signContent(body);
		params.put(StringDecoder.decode(""), sn);
		params.put(StringDecoder.decode(""), StringDecoder.decode(""));
		// Channel and version come from Constants, so every signed request reports the same values
		// for a given build.
		params.put(StringDecoder.decode(""), Constants.analyticsChannel);
		params.put(StringDecoder.decode(""), Constants.versionCode);
		params.put(StringDecoder.decode(""), StringDecoder.decode(""));
		request.setHeaders(params);
		// Task class chosen for all signed requests; buildUploadRequest sets postTaskClass
		// instead.
		request.setTaskClass(proxyTaskClass);
		return request;
	}

	// Signs the body by hashing it twice together with an appended salt
	private static String signContent(String val) {
		// Passes a decoded label to Logger before hashing and the signature after, so each signed
		// request sends its signature to the logger.
		Logger.log("", StringDecoder.decode(""));
		// The suffix is appended after the body, so the hash input is body first, suffix second;
		// swapping the order would produce a different signature.
		final String content = val + StringDecoder.decode("");
		// The inner hash's output is hashed again; any change to the body text, including key
		// order or whitespace, changes the final value.
		String sign = HashUtils.hash(HashUtils.hash(content));
		Logger.log("", StringDecoder.decode("") + sign);
		return sign;
	}

	/**
	 * Sends the given id together with the channel name; no user guard, so it works before login.
	 */
	public static Request buildUpdateInfoRequest(String id) {
		JSONObject json = new JSONObject();
		try {
			json.put(StringDecoder.decode(""), id);
			json.put(StringDecoder.decode(""), MyApplication.getChannelName());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Multipart upload of a file with user id and phone, the only builder here that does not go
	 * through createRequest or signContent.
	 */
	public static Request buildUploadRequest(File file, long userId, String phone) {
		Request request = new Request(StringDecoder.decode(""));
		PartList files = new PartList();
		try {
			// addFile can throw FileNotFoundException; in that case the catch below returns the
			// Request with only its URL, neither params nor task class set here.
			files.addFile(StringDecoder.decode(""), file);
			// Raw HashMap holding mixed value types: a Long user id, a String phone, the PartList
			// of files, an Integer and decoded strings.
			HashMap params = new HashMap<>();
			params.put(StringDecoder.decode(""), userId);
			params.put(StringDecoder.decode(""), phone);
			params.put(StringDecoder.decode(""), files);
			params.put(StringDecoder.decode(""), 1);
			params.put(StringDecoder.decode(""), StringDecoder.decode(""));
			params.put(StringDecoder.decode(""), StringDecoder.decode(""));
			params.put(StringDecoder.decode(""), StringDecoder.decode(""));
			params.put(StringDecoder.decode(""), Constants.analyticsChannel);
			params.put(StringDecoder.decode(""), Constants.versionCode);
			params.put(StringDecoder.decode(""), StringDecoder.decode(""));
			// Values go in as params rather than headers, unlike createRequest, so the upload task
			// reads them from a different place.
			request.setParams(params);
			request.setTaskClass(postTaskClass);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return request;
	}

	/**
	 * Feedback body with the optional current-user guard and the free-text content as given.
	 */
	public static Request buildFeedbackRequest(String content) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Sends old and new passwords as passed, without hashing here, along with the current user's
	 * identity when logged in.
	 */
	public static Request buildChangePasswordRequest(String oldPassword, String newPassword) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), oldPassword);
			json.put(StringDecoder.decode(""), newPassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * targetId is a boxed Long, so a null argument leaves that key out of the body.
	 */
	public static Request buildPicsRequest(Long targetId, int type) {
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

	/**
	 * Reads MyApplication.currentUser, so a logged-in user object with a non-null gender is
	 * required.
	 */
	public static Request buildTypedRequest(String targetId, String value, int type) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}

			// intValue unboxes the gender; a null currentUser or gender throws a
			// NullPointerException outside the JSONException handler, and no request is returned.
			json.put(StringDecoder.decode(""), MyApplication.currentUser.getGender().intValue());
			json.put(StringDecoder.decode(""), targetId);
			json.put(StringDecoder.decode(""), value);
			json.put(StringDecoder.decode(""), type);
			// The trailing 1 is a fixed value added to every typed request regardless of the
			// arguments.
			json.put(StringDecoder.decode(""), 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Sends the phone number, target id and type with a fixed value of 2 placed between them.
	 */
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

	/**
	 * Search body whose optional parts are each added only when the caller supplies them.
	 */
	public static Request buildSearchRequest(String targetId, int pageNo, String content) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}

			// When targetId equals the decoded constant, a different decoded value is sent under
			// the target key instead of the argument.
			if(TextUtils.equals(targetId, StringDecoder.decode(""))) {
				json.put(StringDecoder.decode(""), StringDecoder.decode(""));
			} else {
				json.put(StringDecoder.decode(""), targetId);
			}
			// Passing -1 as pageNo leaves paging out of the body; 0 or any other value is sent as
			// given.
			if (pageNo != -1) {
				json.put(StringDecoder.decode(""), pageNo);
			}
			// TextUtils.isEmpty treats null and "" alike, so both omit the search content key.
			if (!TextUtils.isEmpty(content)) {
				json.put(StringDecoder.decode(""), content);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Requests another user's page by id; a null id is dropped from the body by org.json.
	 */
	public static Request buildOtherHomeRequest(Long id) {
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

	/**
	 * Body is the user guard plus one fixed decoded value.
	 */
	public static Request buildFcoinPackagesRequest() {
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

	/**
	 * Card body whose extra fields depend on addOrModify and type; data must match the type,
	 * because the casts below throw ClassCastException otherwise.
	 */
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
			// Only addOrModify 4 adds the type and card details; any other value sends just user,
			// the fixed 1, id and addOrModify.
			if (addOrModify == 4) {
				json.put(StringDecoder.decode(""), type);
				// Type 3 expects a BankCard and sends mobile, card number, id number and holder
				// name; type 4 expects a RechangeCard and sends number and password; other types
				// send only the type.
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

	/**
	 * Delegates with requestType fixed at 0, so the tagged variant is buildCardDetailRequest with
	 * that field zeroed.
	 */
	public static Request buildCardRequestWithTag(long id, int addOrModify, Object data, int type, String tags) {
		return buildCardDetailRequest(id, 0, addOrModify, data, type, tags);
	}

	/**
	 * Same card logic as buildCardRequest, plus tags and a trailing requestType field.
	 */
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

			// Tags are put before the card fields; a null tags string leaves the key out.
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
			// requestType is written last and always, even when addOrModify is not 4.
			json.put(StringDecoder.decode(""), requestType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Sends only the phone number, without the user guard, so it can be built with nobody logged
	 * in.
	 */
	public static Request buildFindPassCodeRequest(String phoneNumber) {
		JSONObject json = new JSONObject();
		try {
			json.put(StringDecoder.decode(""), phoneNumber);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Pairs the phone with the code the user entered; like the previous builder it needs no
	 * logged-in user.
	 */
	public static Request buildFindPassCheckRequest(String phone, String code) {
		JSONObject json = new JSONObject();
		try {
			json.put(StringDecoder.decode(""), phone);
			json.put(StringDecoder.decode(""), code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Carries target phone, new password and code together in one body, again without current-user
	 * fields.
	 */
	public static Request buildResetPasswordRequest(String targetPhone,
			String password, String code) {
		JSONObject json = new JSONObject();
		try {
			json.put(StringDecoder.decode(""), targetPhone);
			json.put(StringDecoder.decode(""), password);
			json.put(StringDecoder.decode(""), code);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Body is only the user guard; with no user logged in the body is the empty object.
	 */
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

	/**
	 * Looks up a user by id string, replacing one decoded special id with a fixed decoded value as
	 * buildSearchRequest does.
	 */
	public static Request buildRongUserInfoRequest(String userId) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			if (TextUtils.equals(userId, StringDecoder.decode(""))) {
				json.put(StringDecoder.decode(""), StringDecoder.decode(""));
			} else {
				json.put(StringDecoder.decode(""), userId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Same guard-only body as buildSessionRequest, sent to its own URL.
	 */
	public static Request buildCoordinatesRequest() {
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

	/**
	 * Identical guard-only body; with no user the server receives an empty JSON object.
	 */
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

	/**
	 * Sends an empty JSONObject, which serializes as {}, still signed by createRequest.
	 */
	public static Request buildDefaultBirthdayRequest() {
		JSONObject json = new JSONObject();
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Same empty signed body as buildDefaultBirthdayRequest, differing only in URL.
	 */
	public static Request buildBareRequest() {
		JSONObject json = new JSONObject();
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Guard-only body; any filtering of channels is left to the URL and the server response.
	 */
	public static Request buildPayChannelsRequest() {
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

	/**
	 * Adds the caller's item code to the guard fields.
	 */
	public static Request buildVipPackagesRequest(int itemCode) {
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

	/**
	 * Each optional field is added on its own condition: for example versionText "x" with tagType
	 * 5, config status 1 and isDefault 0 yields user fields, version and tag type, and the status
	 * flag, but no default flag.
	 */
	public static Request buildFlagRequest(Integer tagType, int isDefault) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			// Version and tag type are sent as a pair and only when both a non-empty versionText
			// and a non-null tagType exist; either missing drops both.
			if (!TextUtils.isEmpty(MyApplication.versionText)) {
				if (tagType != null) {
					json.put(StringDecoder.decode(""), MyApplication.versionText);
					json.put(StringDecoder.decode(""), tagType);
				}
			}

			// A null userDataConfig is checked first, so the status read cannot throw here.
			if (MyApplication.userDataConfig != null && MyApplication.userDataConfig.getStatus() == 1) {
				json.put(StringDecoder.decode(""), 1);
			}
			// Any isDefault other than 1 leaves the flag out rather than sending 0.
			if (isDefault == 1) {
				json.put(StringDecoder.decode(""), 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Asks for a code for the given phone with a fixed value of 2 and the current user's identity.
	 */
	public static Request buildBindCodeRequest(String phone) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), 2);
			json.put(StringDecoder.decode(""), phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Binding body with the same fixed 2 as buildBindCodeRequest, a fixed decoded value, and the
	 * phone, code and password as passed.
	 */
	public static Request buildBindPhoneRequest(String phone, String code, String password) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), 2);
			json.put(StringDecoder.decode(""), StringDecoder.decode(""));
			json.put(StringDecoder.decode(""), phone);
			json.put(StringDecoder.decode(""), code);
			json.put(StringDecoder.decode(""), password);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Page type and order number are put as given; a null for either leaves that key out.
	 */
	public static Request buildPairSessionRequest(String pageType, String orderNo) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), pageType);
			json.put(StringDecoder.decode(""), orderNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Guard-only body, structurally the same as buildSessionRequest.
	 */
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

	/**
	 * Sends the phone argument, which may differ from the logged-in user's phone also in the body.
	 */
	public static Request buildPrepaidRequest(String phone) {

		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * The only user-independent builder with an argument besides the password-reset ones: just the
	 * page type.
	 */
	public static Request buildPlainStringRequest(String pageType) {

		JSONObject json = new JSONObject();
		try {
			json.put(StringDecoder.decode(""), pageType);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Sends the invitation code as typed, with no trimming or validation.
	 */
	public static Request buildInvitationCodeRequest(String invitationCode) {

		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), invitationCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Target id string next to the current user's identity.
	 */
	public static Request buildSessionTextRequest(String targetId) {

		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), targetId);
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

	/**
	 * Phone argument with user identity, same shape as buildPrepaidRequest but a different URL.
	 */
	public static Request buildExchangeBillRequest(String phone) {

		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Guard-only body sent to its own URL.
	 */
	public static Request buildTalkTopicsRequest() {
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

	/**
	 * Sends the given uid string with the user identity.
	 */
	public static Request buildNoticeRequest(String agoraUid) {

		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), agoraUid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Guard-only body.
	 */
	public static Request buildPresentSendInfosRequest() {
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

	/**
	 * Reports the payment outcome: state, order number, title, package id and the autoPay flag as
	 * a JSON boolean.
	 */
	public static Request buildPayResultRequest(int payState, String orderNo, String title, String packageId, boolean autoPay) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}

			json.put(StringDecoder.decode(""), payState);
			json.put(StringDecoder.decode(""), orderNo);
			json.put(StringDecoder.decode(""), title);
			json.put(StringDecoder.decode(""), packageId);
			json.put(StringDecoder.decode(""), autoPay);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Three numeric fields sent as given next to the user identity.
	 */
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

	/**
	 * Fields beyond mediaType and dateline depend on the call: mediaType 2 with callStatus 4 adds
	 * status, btime and role; status 1 adds status and role; any other mediaType sends neither.
	 */
	public static Request buildCallStatusRequest(int mediaType, int callStatus, long dateline, int btime, int role) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), mediaType);
			// For mediaType other than 2 callStatus is never sent, even though the argument is
			// always required.
			if (mediaType == 2) {
				json.put(StringDecoder.decode(""), callStatus);
			}
			json.put(StringDecoder.decode(""), dateline);
			// btime is only meaningful for callStatus 4 and is dropped for every other status.
			if (mediaType == 2 && callStatus == 4) {
				json.put(StringDecoder.decode(""), btime);
			}
			// Role accompanies status 1 or 4 only; for example status 2 sends the status alone.
			if (mediaType == 2 && (callStatus == 1 || callStatus == 4)) {
				json.put(StringDecoder.decode(""), role);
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

	public static Request buildUserListRequest(long pageId, int sexType, int orderType_Asc) {
		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueG());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueF());
			json.put(StringDecoder.decode(""), pageId);
			json.put(StringDecoder.decode(""), sexType);
			json.put(StringDecoder.decode(""), orderType_Asc);
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueI());
			json.put(StringDecoder.decode(""), MyApplication.getStoredValueJ());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Gift body with recipient id, image id string and gift id.
	 */
	public static Request buildSendGiftRequest(long userId, String id_image, int giftId) {

		JSONObject json = new JSONObject();
		try {
			if (MyApplication.getCurrentUserId() != null) {
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserId());
				json.put(StringDecoder.decode(""), MyApplication.getCurrentUserPhone());
			}
			json.put(StringDecoder.decode(""), userId);
			json.put(StringDecoder.decode(""), id_image);
			json.put(StringDecoder.decode(""), giftId);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return createRequest(StringDecoder.decode(""), json.toString());
	}

	/**
	 * Sends the other user's id next to the current user's identity.
	 */
	public static Request buildFirstMessageRequest(long id_user) {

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

	/**
	 * Same shape as buildFirstMessageRequest, for a different URL.
	 */
	public static Request buildFirstCallRequest(long id_user) {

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

	/**
	 * Same single-id body again; only the decoded URL distinguishes it.
	 */
	public static Request buildRecordingUrlsRequest(long id_user) {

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
