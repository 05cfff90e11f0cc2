/*
 * Converts JSON responses into the app's bean objects: users, user pages, profile home pages,
 * pictures, VIP offers, gifts, call credentials and chat message extras. Each public static method
 * takes an org.json JSONObject and reads it with opt* accessors, using keys that
 * StringDecoder.decode returns. Missing fields therefore fall back to 0, false, NaN or the
 * optString fallback, unless a method picks an explicit default. Most methods only build and
 * return new objects. applyUserData instead writes into the static MyApplication.currentUser,
 * MyApplication.userDataConfig and UmengTracker.channelTag, then persists them with
 * MyApplication.saveUserData. parseUpdateInfo also stores one value through NetUtil.save.
 */
package cn.pelderix.meetoftuhao.json;

import android.net.Uri;
import android.text.TextUtils;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.bean.Agora;
import cn.pelderix.meetoftuhao.bean.AppointmentMessage;
import cn.pelderix.meetoftuhao.bean.BindPayTagFcoin;
import cn.pelderix.meetoftuhao.bean.DateTheme;
import cn.pelderix.meetoftuhao.bean.Dynamic;
import cn.pelderix.meetoftuhao.bean.FavorableInfo;
import cn.pelderix.meetoftuhao.bean.Goods;
import cn.pelderix.meetoftuhao.bean.Greet;
import cn.pelderix.meetoftuhao.bean.MessageExtra;
import cn.pelderix.meetoftuhao.bean.OtherPersonalHome;
import cn.pelderix.meetoftuhao.bean.PayTagFcoin;
import cn.pelderix.meetoftuhao.bean.PersonalHome;
import cn.pelderix.meetoftuhao.bean.PhoneBillName;
import cn.pelderix.meetoftuhao.bean.Pic;
import cn.pelderix.meetoftuhao.bean.Present;
import cn.pelderix.meetoftuhao.bean.PresentSendInfo;
import cn.pelderix.meetoftuhao.bean.Privileges;
import cn.pelderix.meetoftuhao.bean.QuestionOption;
import cn.pelderix.meetoftuhao.bean.RecordingUrl;
import cn.pelderix.meetoftuhao.bean.TalkHistory;
import cn.pelderix.meetoftuhao.bean.TalkTopic;
import cn.pelderix.meetoftuhao.bean.UpdateInfo;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.bean.UserDataConfig;
import cn.pelderix.meetoftuhao.bean.Vip;
import cn.pelderix.meetoftuhao.bean.VipTag;
import cn.pelderix.meetoftuhao.utils.MyApplication;
import cn.pelderix.meetoftuhao.utils.UmengTracker;

import frame.base.bean.PageList;
import frame.util.Logger;
import frame.util.NetUtil;

import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields of its own, so nothing here carries over between calls; the only state touched
 * outside the returned beans is the static data written by applyUserData and the value stored by
 * parseUpdateInfo.
 */
public class ResponseParser {

	/**
	 * Returns null when the key is missing or holds JSON null, where optString would return its
	 * fallback text instead; the profile parsers use it for image and intro fields so callers can
	 * tell "not set" apart from a real string.
	 */
	private static String optStringOrNull(JSONObject jo, String key) {
		String ret = null;
		try {
			// isNull is true both for an absent key and for an explicit JSON null, so both cases
			// leave ret as null.
			if (!jo.isNull(key)) {
				ret = jo.getString(key);
			}
		} catch (JSONException e) {
		}
		// A JSONException from getString is swallowed above, so a failed read also ends here with
		// null instead of propagating.
		return ret;
	}

	/**
	 * Returns null when the response lacks the user object. Otherwise it fills a User from that
	 * nested object and attaches a goods map built from a separate array that sits at the top
	 * level of response, next to the user object rather than inside it.
	 */
	public static User parseUser(JSONObject response) {
		User user = null;
		if (!response.isNull(StringDecoder.decode(""))) {
			// isNull has already ruled out a missing value; the value must also be a JSON object,
			// because optJSONObject returns null for any other type and the calls on jo below
			// would then throw NullPointerException.
			JSONObject jo = response
					.optJSONObject(StringDecoder.decode(""));
			user = new User();
				// optLong gives 0 when the id is missing or not numeric, so a User with id 0 means
				// the server sent no usable id.
				user.setUserId(jo.optLong(StringDecoder.decode("")));
			// Read with optStringOrNull so a missing head image stays null on the bean rather than
			// becoming the optString fallback.
			user.setHeadImg(optStringOrNull(jo, StringDecoder.decode("")));
			// Gender is only written when present, so otherwise the User keeps whatever default
			// its own field has.
			if (!jo.isNull(StringDecoder.decode("")))
				user.setGender(jo.optInt(StringDecoder.decode("")));
			// Logs one field read through optStringOrNull; when that field is missing, string
			// concatenation prints the text "null".
			Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + optStringOrNull(jo, StringDecoder.decode("")));
			user.setCoverImg(optStringOrNull(jo, StringDecoder.decode("")));
			user.setIntro(optStringOrNull(jo, StringDecoder.decode("")));
			// Two guards decide between the server value and the fallback: isNull catches a
			// missing or JSON-null field, and the NaN test catches a value that exists but cannot
			// be coerced, since optDouble returns NaN then. Example: 31.2 is stored as 31.2, while
			// a string such as "abc" yields NaN and takes the fallback branch.
			if (!jo.isNull(StringDecoder.decode("")) && !Double.isNaN(jo.optDouble(StringDecoder.decode("")))) {
				user.setLatitude(jo.optDouble(StringDecoder.decode("")));
			} else {
				// The fallback is parsed with Double.valueOf from a decoded string and boxed into
				// the setter's argument.
				user.setLatitude(Double.valueOf(StringDecoder.decode("")));
			}
			// Same two-guard rule as latitude, so a non-numeric longitude also never reaches the
			// bean as NaN.
			if (!jo.isNull(StringDecoder.decode("")) && !Double.isNaN(jo.optDouble(StringDecoder.decode("")))){
				user.setLongitude(jo.optDouble(StringDecoder.decode("")));
			} else {
				user.setLongitude(Double.valueOf(StringDecoder.decode("")));
			}
			// Plain optString is used from here on, so missing text fields get the optString
			// fallback instead of null, unlike the head image above.
			user.setMotto(jo.optString(StringDecoder.decode("")));
			user.setTag(jo.optString(StringDecoder.decode("")));
			user.setMarital(jo.optInt(StringDecoder.decode("")));
			user.setChildCount(jo.optInt(StringDecoder.decode("")));
			// Experience is reset to 0 explicitly when missing instead of keeping the bean
			// default.
			if (!jo.isNull(StringDecoder.decode("")))
				user.setExperience(jo.optInt(StringDecoder.decode("")));
			else
				user.setExperience(0);
			// An age of 0, which optInt also returns for a missing or non-numeric field, is
			// replaced by 1. Example: 28 stays 28, a missing age becomes 1; negative values pass
			// through unchanged.
			if (!(jo.optInt(StringDecoder.decode("")) == 0))
				user.setAge(jo.optInt(StringDecoder.decode("")));
			else
				user.setAge(1);
			user.setEducation(jo.optInt(StringDecoder.decode("")));
			user.setIncome(jo.optInt(StringDecoder.decode("")));
			user.setHeight(jo.optInt(StringDecoder.decode("")));
			// Balance and coin are only written when present, so a response without them leaves
			// the bean's defaults in place.
			if (!jo.isNull(StringDecoder.decode("")))
				user.setBalance(jo.optDouble(StringDecoder.decode("")));
			if (!jo.isNull(StringDecoder.decode("")))
				user.setCoin(jo.optDouble(StringDecoder.decode("")));
			user.setRemark(jo.optString(StringDecoder.decode("")));
			user.setWechat(jo.optString(StringDecoder.decode("")));
			user.setQq(jo.optString(StringDecoder.decode("")));
			user.setEmail(jo.optString(StringDecoder.decode("")));
			user.setAddress(jo.optString(StringDecoder.decode("")));
			user.setLevel(jo.optInt(StringDecoder.decode("")));
			user.setRegTime(jo.optLong(StringDecoder.decode("")));
			user.setLoginTime(jo.optLong(StringDecoder.decode("")));
			user.setOnlineTime(jo.optLong(StringDecoder.decode("")));
			user.setChatTime(jo.optLong(StringDecoder.decode("")));
			user.setVisitTime(jo.optLong(StringDecoder.decode("")));
			user.setExperience(jo.optInt(StringDecoder.decode("")));
			user.setCar(jo.optInt(StringDecoder.decode("")));
			user.setRongToken(jo.optString(StringDecoder.decode("")));
			// The goods array comes from response, not jo: it is a sibling of the user object in
			// the payload.
			JSONArray jsonGoodsArray = response.optJSONArray(StringDecoder.decode(""));
			// The map is keyed by each goods item's quantity, not its id, so items sharing a
			// quantity overwrite one another. Example: quantities 1, 5, 1 give a map of two
			// entries, with key 1 holding the third item.
			ConcurrentHashMap<Integer, Goods> goodsMap = new ConcurrentHashMap<>();
			// When the array is missing or empty the loop is skipped, but the empty map is still
			// attached below, so this method never leaves goods as null on a returned User.
			if (jsonGoodsArray != null && jsonGoodsArray.length() > 0) {
				for (int i = 0; i < jsonGoodsArray.length(); i++) {
					// Each element must be a JSON object; optJSONObject returns null for anything
					// else and the next line would throw NullPointerException.
					JSONObject object = jsonGoodsArray.optJSONObject(i);
					Goods goods = new Goods();
					goods.setId(object.optLong(StringDecoder.decode("")));
					goods.setName(object.optString(StringDecoder.decode("")));
					goods.setImageUrl(object.optString(StringDecoder.decode("")));
					goods.setStock(object.optInt(StringDecoder.decode("")));
					goods.setSales(object.optInt(StringDecoder.decode("")));
					goods.setSortOrder(object.optInt(StringDecoder.decode("")));
					goods.setStatus(object.optInt(StringDecoder.decode("")));
					goods.setQuantity(object.optInt(StringDecoder.decode("")));
					goods.setType(object.optInt(StringDecoder.decode("")));
					// A missing or JSON-null rating takes the parsed fallback instead of
					// optDouble's NaN.
					if (object.isNull(StringDecoder.decode("")))
						goods.setRating(Double.valueOf(StringDecoder.decode("")));
					else goods.setRating(object.optDouble(StringDecoder.decode("")));
					// Keyed by getQuantity, which was set from the same element a few lines above.
					goodsMap.put(goods.getQuantity(), goods);
				}
			}
			user.setGoods(goodsMap);
		}
		return user;
	}

	/**
	 * Returns a non-null PageList whatever the response holds. When the list key is absent the
	 * items stay empty and the paging fields stay at PageList's defaults.
	 */
	public static PageList<User> parseUserPage(JSONObject response) {
		PageList<User> page = new PageList<User>();
		Vector<User> users = new Vector<User>();
		// The Vector is attached to the page before it is filled, so each users.add below lands in
		// the list the page already holds.
		page.setItems(users);

		if (!response.isNull(StringDecoder.decode(""))) {
			JSONArray array = response
					.optJSONArray(StringDecoder.decode(""));
			// array is null when the value is not a JSON array; users then stay empty, but the
			// paging fields below are still read.
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject jo = array.optJSONObject(i);
					User user = new User();
					user.setUserId(jo.optLong(StringDecoder.decode("")));
					user.setHeadImg(jo.optString(StringDecoder.decode("")));
					user.setLevel(jo.optInt(StringDecoder.decode("")));
					user.setGender(jo.optInt(StringDecoder.decode("")));
					user.setCoverImg(jo.optString(StringDecoder.decode("")));
					user.setIntro(jo.optString(StringDecoder.decode("")));
					user.setExperience(jo.optInt(StringDecoder.decode("")));
					user.setChildCount(jo.optInt(StringDecoder.decode("")));
					user.setAge(jo.optInt(StringDecoder.decode("")));
					user.setWeight(jo.optInt(StringDecoder.decode("")));
					user.setTag(jo.optString(StringDecoder.decode("")));
					user.setMotto(jo.optString(StringDecoder.decode("")));
					user.setBirthday(jo.optLong(StringDecoder.decode("")));
					user.setRank(jo.optInt(StringDecoder.decode("")));
					user.setScore(jo.optInt(StringDecoder.decode("")));
					// Accuracy takes the parsed fallback when missing or JSON null instead of
					// optDouble's NaN.
					if(jo.isNull(StringDecoder.decode(""))){
						user.setAccuracy(Double.valueOf(StringDecoder.decode("")));
					}else{
						user.setAccuracy(jo.optDouble(StringDecoder.decode("")));
					}
					// Message count and province are only written when present, so their bean
					// defaults survive otherwise.
					if(!jo.isNull(StringDecoder.decode("")))
						user.setMsgCount(jo.optInt(StringDecoder.decode("")));
					if(!jo.isNull(StringDecoder.decode("")))
						user.setProvince(jo.optString(StringDecoder.decode("")));
					users.add(user);
				}
			}
			// The next-page marker is stored as the decimal text of a long. Example: a value of 42
			// becomes "42", while a missing or non-numeric value becomes "0".
			page.setNextPageUrl(new StringBuilder().append(
					response.optLong(StringDecoder.decode(""))).toString());
			// optBoolean yields false when the flag is missing or not boolean-like, so such a
			// response reports no further pages.
			page.setHasMore(response.optBoolean(StringDecoder.decode("")));
			// Logs the same more-pages flag, rendered as "true" or "false".
			Logger.log(StringDecoder.decode(""),new StringBuilder().append(
					response.optBoolean(StringDecoder.decode(""))).toString());
		}
		return page;
	}

	/**
	 * Never returns null: missing fields become optString's fallback or false, so callers receive
	 * an UpdateInfo even for an empty response.
	 */
	public static UpdateInfo parseUpdateInfo(JSONObject response) {
		UpdateInfo updateInfo = new UpdateInfo();
		updateInfo.setVersion(response.optString(StringDecoder.decode("")));
		updateInfo.setUrl(response.optString(StringDecoder.decode("")));
		updateInfo.setDescription(response.optString(StringDecoder.decode("")));
		// A missing force flag reads as false, so the update is not forced unless the server says
		// so.
		updateInfo.setForce(response.optBoolean(StringDecoder.decode("")));
		// NetUtil.save runs only when this key is present, so a response without it leaves any
		// previously stored value untouched.
		if (!response.isNull(StringDecoder.decode(""))) {
			NetUtil.save(StringDecoder.decode(""),
					response.optString(StringDecoder.decode("")));
		}
		return updateInfo;
	}
	
	/**
	 * Assembles a profile page from several parts of one response: the user object, a top-level
	 * goods array, an appointment object, an optional recent post, an optional theme, an extra
	 * object holding photos and level, a picture array, and top-level counters. The user,
	 * appointment and extra objects are dereferenced without null checks, so all three must be
	 * present as JSON objects; otherwise a NullPointerException follows.
	 */
	public static PersonalHome parsePersonalHome(JSONObject response){
		PersonalHome personalHome = new PersonalHome();
		JSONObject jo = response.optJSONObject(StringDecoder.decode(""));
		User user = new User();
		user.setUserId(jo.optLong(StringDecoder.decode("")));
		user.setHeadImg(optStringOrNull(jo, StringDecoder.decode("")));
		if (!jo.isNull(StringDecoder.decode("")))
			user.setGender(jo.optInt(StringDecoder.decode("")));
		user.setCoverImg(optStringOrNull(jo, StringDecoder.decode("")));
		user.setIntro(optStringOrNull(jo, StringDecoder.decode("")));
		// Only isNull is tested here, so a latitude that is present but not numeric is stored as
		// NaN instead of taking the fallback; parseUser also checks for NaN.
		if (jo.isNull(StringDecoder.decode(""))) {
			user.setLatitude(Double.valueOf(StringDecoder.decode("")));
		} else {
			user.setLatitude(jo.optDouble(StringDecoder.decode("")));
		}

		if (jo.isNull(StringDecoder.decode(""))) {
			user.setLongitude(Double.valueOf(StringDecoder.decode("")));
		} else {
			user.setLongitude(jo.optDouble(StringDecoder.decode("")));
		}
		user.setMotto(jo.optString(StringDecoder.decode("")));
		user.setTag(jo.optString(StringDecoder.decode("")));
		user.setMarital(jo.optInt(StringDecoder.decode("")));
		user.setChildCount(jo.optInt(StringDecoder.decode("")));
		user.setWeight(jo.optInt(StringDecoder.decode("")));
		user.setExperience(jo.optInt(StringDecoder.decode("")));
		user.setAge(jo.optInt(StringDecoder.decode("")));
		user.setHeight(jo.optInt(StringDecoder.decode("")));
		if (!jo.isNull(StringDecoder.decode("")))
			user.setBalance(jo.optDouble(StringDecoder.decode("")));
		if (!jo.isNull(StringDecoder.decode("")))
			user.setCoin(jo.optDouble(StringDecoder.decode("")));
		user.setRemark(jo.optString(StringDecoder.decode("")));
		user.setWechat(jo.optString(StringDecoder.decode("")));
		user.setQq(jo.optString(StringDecoder.decode("")));
		user.setExtra(jo.optString(StringDecoder.decode("")));
		user.setLocation(jo.optString(StringDecoder.decode("")));
		user.setEmail(jo.optString(StringDecoder.decode("")));
		user.setAddress(jo.optString(StringDecoder.decode("")));
		user.setLevel(jo.optInt(StringDecoder.decode("")));
		user.setWeight(jo.optInt(StringDecoder.decode("")));
		user.setCity(jo.optString(StringDecoder.decode("")));
		user.setMsgCount(jo.optInt(StringDecoder.decode("")));
		user.setProvince(jo.optString(StringDecoder.decode("")));
		user.setDistance(jo.optInt(StringDecoder.decode("")));
		if(jo.isNull(StringDecoder.decode("")))
			user.setAccuracy(Double.valueOf(StringDecoder.decode("")));
		else
			user.setAccuracy(jo.optDouble(StringDecoder.decode("")));
		// A missing house value defaults to 1, while an explicit 0 from the server is kept as 0.
		if(jo.isNull(StringDecoder.decode("")))
			user.setHouse(1);
		else
			user.setHouse(jo.optInt(StringDecoder.decode("")));
		// Visit and like counts, weight, signature and score are read from the user object but
		// stored on the PersonalHome itself.
		personalHome.setVisitCount(jo.optLong(StringDecoder.decode("")));
		personalHome.setLikeCount(jo.optLong(StringDecoder.decode("")));
		personalHome.setWeight(jo.optInt(StringDecoder.decode("")));
		personalHome.setSignature(jo.optString(StringDecoder.decode("")));
		// A missing or JSON-null score is stored as 0.
		if (!jo.isNull(StringDecoder.decode("")))
			personalHome.setScore(jo.optDouble(StringDecoder.decode("")));
		else
			personalHome.setScore(0);
		user.setRegTime(jo.optLong(StringDecoder.decode("")));
		user.setLoginTime(jo.optLong(StringDecoder.decode("")));
		user.setOnlineTime(jo.optLong(StringDecoder.decode("")));
		user.setChatTime(jo.optLong(StringDecoder.decode("")));
		user.setVisitTime(jo.optLong(StringDecoder.decode("")));
		user.setEducation(jo.optInt(StringDecoder.decode("")));
		user.setIncome(jo.optInt(StringDecoder.decode("")));
		user.setMarriage(jo.optInt(StringDecoder.decode("")));
		// Goods come from the top level of response, as in parseUser, but here each item also
		// carries a shop id.
		JSONArray jsonGoodsArray = response.optJSONArray(StringDecoder.decode(""));
		ConcurrentHashMap<Integer, Goods> goodsMap = new ConcurrentHashMap<>();
		if (jsonGoodsArray != null && jsonGoodsArray.length() > 0) {
			for (int i = 0; i < jsonGoodsArray.length(); i++) {
				JSONObject object = jsonGoodsArray.optJSONObject(i);
				Goods goods = new Goods();
				goods.setId(object.optLong(StringDecoder.decode("")));
                goods.setShopId(object.optLong(StringDecoder.decode("")));
				goods.setName(object.optString(StringDecoder.decode("")));
				goods.setImageUrl(object.optString(StringDecoder.decode("")));
				goods.setStock(object.optInt(StringDecoder.decode("")));
				goods.setSales(object.optInt(StringDecoder.decode("")));
				goods.setSortOrder(object.optInt(StringDecoder.decode("")));
				goods.setStatus(object.optInt(StringDecoder.decode("")));
				goods.setQuantity(object.optInt(StringDecoder.decode("")));
				goods.setType(object.optInt(StringDecoder.decode("")));
				if (object.isNull(StringDecoder.decode("")))
					goods.setRating(Double.valueOf(StringDecoder.decode("")));
				else goods.setRating(object.optDouble(StringDecoder.decode("")));
				// Keyed by quantity, so items with equal quantities replace earlier ones, exactly
				// as in parseUser.
				goodsMap.put(goods.getQuantity(), goods);
			}
		}
		user.setGoods(goodsMap);
		
		// msg is used twice: first for the AppointmentMessage and later for the height and weight
		// clamping near the end.
		JSONObject msg = response.optJSONObject(StringDecoder.decode(""));
		AppointmentMessage appointmentMessage = new AppointmentMessage();
		appointmentMessage.setLocation(msg.optString(StringDecoder.decode("")));
		appointmentMessage.setNote(msg.optString(StringDecoder.decode("")));
		appointmentMessage.setCount(msg.optInt(StringDecoder.decode("")));
		appointmentMessage.setType(msg.optString(StringDecoder.decode("")));
		appointmentMessage.setContent(msg.optString(StringDecoder.decode("")));
		appointmentMessage.setFlag(msg.optInt(StringDecoder.decode("")));
		
		// The recent post is optional: when its key is absent, setLatestDynamic is never called
		// and the field keeps its bean default.
		if(!response.isNull(StringDecoder.decode(""))){
			JSONObject recentSay = response.optJSONObject(StringDecoder.decode(""));
			Dynamic dynamic = new Dynamic();
			// A missing or JSON-null content becomes an empty string rather than the optString
			// fallback.
			if(!recentSay.isNull(StringDecoder.decode("")))
				dynamic.setContent(recentSay.optString(StringDecoder.decode("")));
			else dynamic.setContent("");
			dynamic.setImageUrl(recentSay.optString(StringDecoder.decode("")));
			dynamic.setCreateTime(recentSay.optString(StringDecoder.decode("")));
			dynamic.setLocation(recentSay.optString(StringDecoder.decode("")));
			
			personalHome.setLatestDynamic(dynamic);
		}
		// The theme is optional in the same way; without it setTheme is skipped.
		if(!response.isNull(StringDecoder.decode(""))){
			JSONObject object = response.optJSONObject(StringDecoder.decode(""));
			DateTheme theme = new DateTheme();
			theme.setTimestamp(object.optLong(StringDecoder.decode("")));
			theme.setTitle(object.optString(StringDecoder.decode("")));
			theme.setContent(object.optString(StringDecoder.decode("")));
			theme.setImageUrl(object.optString(StringDecoder.decode("")));
			personalHome.setTheme(theme);
		}
		
		// extra supplies both the photo array and the level below, so it must be a JSON object.
		JSONObject extra = response.optJSONObject(StringDecoder.decode(""));
		JSONArray photoarry = extra.optJSONArray(StringDecoder.decode(""));
		// Photos are set only for a non-empty array, so an empty or missing array leaves the field
		// at its default rather than a zero-length array.
		if (photoarry != null && photoarry.length() > 0) {
			String[] str = new String[photoarry.length()];
			for (int c = 0; c < photoarry.length(); c++) {
				// optString turns any non-string element into its text form instead of failing.
				str[c] = photoarry.optString(c);
			}
			personalHome.setPhotos(str);
		}
		
		// Unlike the photos, the picture list is attached even when empty, so getPics never
		// returns null after this method.
		JSONArray picsarry = response.optJSONArray(StringDecoder.decode(""));
		List<Pic> pics = new ArrayList<>();
		if (picsarry != null && picsarry.length() > 0) {
			for (int a = 0; a < picsarry.length(); a++) {
				Pic pic = new Pic();
				// Each element must be an object, or pic_jo is null and the next line throws.
				JSONObject pic_jo = picsarry.optJSONObject(a);
				pic.setThumbnail(pic_jo.optString(StringDecoder.decode("")));
				pic.setPicId(pic_jo.optInt(StringDecoder.decode("")));
				pics.add(pic);
			}
		}
		personalHome.setPics(pics);
		personalHome.setUser(user);
		// The profile level comes from extra, not from the user object, which has a separate level
		// stored on the User.
		personalHome.setLevel(extra.optInt(StringDecoder.decode("")));
		personalHome.setAppointment(appointmentMessage);
		// Height and weight from the appointment object are clamped at zero. Example: -1 becomes
		// 0, 175 stays 175, and a missing value reads as 0.
		if(msg.optInt(StringDecoder.decode("")) < 0)
			personalHome.setHeight(0);
		else
			personalHome.setHeight(msg.optInt(StringDecoder.decode("")));
		if(msg.optInt(StringDecoder.decode("")) < 0)
			personalHome.setWeight(0);
		else
			personalHome.setWeight(msg.optInt(StringDecoder.decode("")));
		// Age and follower and following counts are read from the top level of response and
		// default to 0 when missing.
		personalHome.setAge(response.optInt(StringDecoder.decode("")));
		personalHome.setFansCount(response.optInt(StringDecoder.decode("")));
        personalHome.setFollowCount(response.optInt(StringDecoder.decode("")));
		return personalHome;
	}
	
	/**
	 * Copies four flat fields; never returns null, and missing values become 0 or the optString
	 * fallback.
	 */
	public static Greet parseGreet(JSONObject response){
		Greet greet = new Greet();
		greet.setType(response.optInt(StringDecoder.decode("")));
		greet.setStatus(response.optInt(StringDecoder.decode("")));
		greet.setRemark(response.optString(StringDecoder.decode("")));
		greet.setContent(response.optString(StringDecoder.decode("")));
		return greet;
	}
	
	/**
	 * Builds another user's profile page. It shares every step of parsePersonalHome, with the same
	 * preconditions that the user, appointment and extra objects be present, and adds chat
	 * history, a gender-specific list of favorable info and a block of descriptive text.
	 */
	public static OtherPersonalHome parseOtherPersonalHome(JSONObject response){
		OtherPersonalHome otherPersonalHome = new OtherPersonalHome();
		JSONObject jo = response.optJSONObject(StringDecoder.decode(""));
		User user = new User();
		user.setUserId(jo.optLong(StringDecoder.decode("")));
		user.setHeadImg(optStringOrNull(jo, StringDecoder.decode("")));
		if (!jo.isNull(StringDecoder.decode("")))
			user.setGender(jo.optInt(StringDecoder.decode("")));
		user.setCoverImg(optStringOrNull(jo, StringDecoder.decode("")));
		user.setIntro(optStringOrNull(jo, StringDecoder.decode("")));
		// As in parsePersonalHome, only isNull is tested, so a non-numeric coordinate is stored as
		// NaN.
		if (jo.isNull(StringDecoder.decode(""))) {
			user.setLatitude(Double.valueOf(StringDecoder.decode("")));
		} else {
			user.setLatitude(jo.optDouble(StringDecoder.decode("")));
		}

		if (jo.isNull(StringDecoder.decode(""))) {
			user.setLongitude(Double.valueOf(StringDecoder.decode("")));
		} else {
			user.setLongitude(jo.optDouble(StringDecoder.decode("")));
		}
		user.setMotto(jo.optString(StringDecoder.decode("")));
		user.setTag(jo.optString(StringDecoder.decode("")));
		user.setMarital(jo.optInt(StringDecoder.decode("")));
		user.setChildCount(jo.optInt(StringDecoder.decode("")));
		user.setWeight(jo.optInt(StringDecoder.decode("")));
		user.setExperience(jo.optInt(StringDecoder.decode("")));
		user.setAge(jo.optInt(StringDecoder.decode("")));
		user.setHeight(jo.optInt(StringDecoder.decode("")));
		if (!jo.isNull(StringDecoder.decode("")))
			user.setBalance(jo.optDouble(StringDecoder.decode("")));
		if (!jo.isNull(StringDecoder.decode("")))
			user.setCoin(jo.optDouble(StringDecoder.decode("")));
		user.setRemark(jo.optString(StringDecoder.decode("")));
		user.setWechat(jo.optString(StringDecoder.decode("")));
		user.setQq(jo.optString(StringDecoder.decode("")));
		user.setExtra(jo.optString(StringDecoder.decode("")));
		user.setLocation(jo.optString(StringDecoder.decode("")));
		user.setEmail(jo.optString(StringDecoder.decode("")));
		user.setAddress(jo.optString(StringDecoder.decode("")));
		user.setLevel(jo.optInt(StringDecoder.decode("")));
		user.setWeight(jo.optInt(StringDecoder.decode("")));
		user.setCity(jo.optString(StringDecoder.decode("")));
		user.setMsgCount(jo.optInt(StringDecoder.decode("")));
		user.setProvince(jo.optString(StringDecoder.decode("")));
		user.setDistance(jo.optInt(StringDecoder.decode("")));
		if(jo.isNull(StringDecoder.decode("")))
			user.setAccuracy(Double.valueOf(StringDecoder.decode("")));
		else
			user.setAccuracy(jo.optDouble(StringDecoder.decode("")));
		// A missing house value defaults to 1.
		if(jo.isNull(StringDecoder.decode("")))
			user.setHouse(1);
		else
			user.setHouse(jo.optInt(StringDecoder.decode("")));
		otherPersonalHome.setVisitCount(jo.optLong(StringDecoder.decode("")));
		otherPersonalHome.setLikeCount(jo.optLong(StringDecoder.decode("")));
		otherPersonalHome.setWeight(jo.optInt(StringDecoder.decode("")));
		otherPersonalHome.setSignature(jo.optString(StringDecoder.decode("")));
		// A missing or JSON-null score is stored as 0.
		if (!jo.isNull(StringDecoder.decode("")))
			otherPersonalHome.setScore(jo.optDouble(StringDecoder.decode("")));
		else
			otherPersonalHome.setScore(0);
		user.setRegTime(jo.optLong(StringDecoder.decode("")));
		user.setLoginTime(jo.optLong(StringDecoder.decode("")));
		user.setOnlineTime(jo.optLong(StringDecoder.decode("")));
		user.setChatTime(jo.optLong(StringDecoder.decode("")));
		user.setVisitTime(jo.optLong(StringDecoder.decode("")));
		user.setEducation(jo.optInt(StringDecoder.decode("")));
		user.setIncome(jo.optInt(StringDecoder.decode("")));
		user.setMarriage(jo.optInt(StringDecoder.decode("")));
		JSONArray jsonGoodsArray = response.optJSONArray(StringDecoder.decode(""));
		ConcurrentHashMap<Integer, Goods> goodsMap = new ConcurrentHashMap<>();
		if (jsonGoodsArray != null && jsonGoodsArray.length() > 0) {
			for (int i = 0; i < jsonGoodsArray.length(); i++) {
				JSONObject object = jsonGoodsArray.optJSONObject(i);
				Goods goods = new Goods();
				goods.setId(object.optLong(StringDecoder.decode("")));
                goods.setShopId(object.optLong(StringDecoder.decode("")));
				goods.setName(object.optString(StringDecoder.decode("")));
				goods.setImageUrl(object.optString(StringDecoder.decode("")));
				goods.setStock(object.optInt(StringDecoder.decode("")));
				goods.setSales(object.optInt(StringDecoder.decode("")));
				goods.setSortOrder(object.optInt(StringDecoder.decode("")));
				goods.setStatus(object.optInt(StringDecoder.decode("")));
				goods.setQuantity(object.optInt(StringDecoder.decode("")));
				goods.setType(object.optInt(StringDecoder.decode("")));
				if (object.isNull(StringDecoder.decode("")))
					goods.setRating(Double.valueOf(StringDecoder.decode("")));
				else goods.setRating(object.optDouble(StringDecoder.decode("")));
				// Keyed by quantity, so goods with equal quantities overwrite one another.
				goodsMap.put(goods.getQuantity(), goods);
			}
		}
		user.setGoods(goodsMap);
		
		// Needed again at the end of the method for the clamped height and weight.
		JSONObject msg = response.optJSONObject(StringDecoder.decode(""));
		AppointmentMessage appointmentMessage = new AppointmentMessage();
		appointmentMessage.setLocation(msg.optString(StringDecoder.decode("")));
		appointmentMessage.setNote(msg.optString(StringDecoder.decode("")));
		appointmentMessage.setCount(msg.optInt(StringDecoder.decode("")));
		appointmentMessage.setType(msg.optString(StringDecoder.decode("")));
		appointmentMessage.setContent(msg.optString(StringDecoder.decode("")));
		appointmentMessage.setFlag(msg.optInt(StringDecoder.decode("")));
		
		if(!response.isNull(StringDecoder.decode(""))){
			JSONObject recentSay = response.optJSONObject(StringDecoder.decode(""));
			Dynamic dynamic = new Dynamic();
			// Missing post content becomes an empty string.
			if(!recentSay.isNull(StringDecoder.decode("")))
				dynamic.setContent(recentSay.optString(StringDecoder.decode("")));
			else dynamic.setContent("");
			dynamic.setImageUrl(recentSay.optString(StringDecoder.decode("")));
			dynamic.setCreateTime(recentSay.optString(StringDecoder.decode("")));
			dynamic.setLocation(recentSay.optString(StringDecoder.decode("")));
			
			otherPersonalHome.setLatestDynamic(dynamic);
		}
		if(!response.isNull(StringDecoder.decode(""))){
			JSONObject object = response.optJSONObject(StringDecoder.decode(""));
			DateTheme theme = new DateTheme();
			theme.setTimestamp(object.optLong(StringDecoder.decode("")));
			theme.setTitle(object.optString(StringDecoder.decode("")));
			theme.setContent(object.optString(StringDecoder.decode("")));
			theme.setImageUrl(object.optString(StringDecoder.decode("")));
			otherPersonalHome.setTheme(theme);
		}
		
		JSONObject extra = response.optJSONObject(StringDecoder.decode(""));
		JSONArray photoarry = extra.optJSONArray(StringDecoder.decode(""));
		// Photos are attached only when the array is non-empty.
		if (photoarry != null && photoarry.length() > 0) {
			String[] str = new String[photoarry.length()];
			for (int c = 0; c < photoarry.length(); c++) {
				str[c] = photoarry.optString(c);
			}
			otherPersonalHome.setPhotos(str);
		}
		
		JSONArray picsarry = response.optJSONArray(StringDecoder.decode(""));
		List<Pic> pics = new ArrayList<>();
		if (picsarry != null && picsarry.length() > 0) {
			for (int a = 0; a < picsarry.length(); a++) {
				Pic pic = new Pic();
				JSONObject pic_jo = picsarry.optJSONObject(a);
				pic.setThumbnail(pic_jo.optString(StringDecoder.decode("")));
				pic.setPicId(pic_jo.optInt(StringDecoder.decode("")));
				pics.add(pic);
			}
		}
		// The picture list is attached even when empty.
		otherPersonalHome.setPics(pics);
		otherPersonalHome.setUser(user);
		otherPersonalHome.setLevel(extra.optInt(StringDecoder.decode("")));
		otherPersonalHome.setAppointment(appointmentMessage);
		// Negative height and weight are clamped to 0; other values pass through.
		if(msg.optInt(StringDecoder.decode("")) < 0)
			otherPersonalHome.setHeight(0);
		else
			otherPersonalHome.setHeight(msg.optInt(StringDecoder.decode("")));
		if(msg.optInt(StringDecoder.decode("")) < 0)
			otherPersonalHome.setWeight(0);
		else
			otherPersonalHome.setWeight(msg.optInt(StringDecoder.decode("")));
		otherPersonalHome.setAge(response.optInt(StringDecoder.decode("")));
		otherPersonalHome.setFansCount(response.optInt(StringDecoder.decode("")));
		otherPersonalHome.setFollowCount(response.optInt(StringDecoder.decode("")));
		// Chat history is attached only when its key is present. It must then hold an array,
		// because array.length() is called without a null check. The server's order is kept.
		if(!response.isNull(StringDecoder.decode(""))){
			JSONArray array = response.optJSONArray(StringDecoder.decode(""));
			List<TalkHistory> histories = new ArrayList<TalkHistory>();
			for(int index = 0; index < array.length(); index++){
				TalkHistory history = new TalkHistory();
				JSONObject ho = array.optJSONObject(index);
				history.setId(ho.optLong(StringDecoder.decode("")));
				history.setFromId(ho.optLong(StringDecoder.decode("")));
				history.setTime(ho.optLong(StringDecoder.decode("")));
				history.setContent(ho.optString(StringDecoder.decode("")));
				histories.add(history);
			}
			otherPersonalHome.setTalkHistories(histories);
		}

        // When present, this object supplies a gender for the page and an array of favorable info
        // that must exist, since fArray.length() is called directly.
        if(!response.isNull(StringDecoder.decode(""))){
            JSONObject other = response.optJSONObject(StringDecoder.decode(""));
            otherPersonalHome.setGender(other.optInt(StringDecoder.decode("")));
            List<FavorableInfo> favorableInfos = new ArrayList<>();
            JSONArray fArray = other.optJSONArray(StringDecoder.decode(""));
            for(int index = 0; index < fArray.length(); index++){
                JSONObject fj = fArray.optJSONObject(index);
                FavorableInfo fi = new FavorableInfo();
                fi.setTitle(fj.optString(StringDecoder.decode("")));
                fi.setIconUrl(fj.optString(StringDecoder.decode("")));
                fi.setDescription(fj.optString(StringDecoder.decode("")));
                fi.setType(fj.optInt(StringDecoder.decode("")));
                favorableInfos.add(fi);
            }
            otherPersonalHome.setFavorableInfos(favorableInfos);
        }

        // Copies descriptive text fields when this object is present; each missing field becomes
        // the optString fallback.
        if(!response.isNull(StringDecoder.decode(""))){
            JSONObject additional = response.optJSONObject(StringDecoder.decode(""));
            otherPersonalHome.setHobby(additional.optString(StringDecoder.decode("")));
            otherPersonalHome.setHometown(additional.optString(StringDecoder.decode("")));
            otherPersonalHome.setBio(additional.optString(StringDecoder.decode("")));
            otherPersonalHome.setEducation(additional.optString(StringDecoder.decode("")));
            otherPersonalHome.setNickname(additional.optString(StringDecoder.decode("")));
            otherPersonalHome.setOccupation(additional.optString(StringDecoder.decode("")));
            otherPersonalHome.setIncome(additional.optString(StringDecoder.decode("")));
        }
		return otherPersonalHome;
	}

	/**
	 * Returns an empty list rather than null when the key is absent, JSON null, not an array, or
	 * an empty array, so callers can iterate without checks.
	 */
	public static List<Pic> parsePics(JSONObject response){
		List<Pic> pics = new ArrayList<>();
		if (!response.isNull(StringDecoder.decode(""))) {
			JSONArray picArray = response
					.optJSONArray(StringDecoder.decode(""));
			// Both a non-array value (null here) and an empty array skip the loop.
			if (picArray != null && picArray.length() != 0) {
				for (int i = 0; i < picArray.length(); i++) {
					JSONObject jo = picArray.optJSONObject(i);
					Pic img = new Pic();
					img.setUpdateTime(jo.optLong(StringDecoder.decode("")));
					img.setUrl(jo.optString(StringDecoder.decode("")));
					img.setDescription(jo.optString(StringDecoder.decode("")));
					img.setFileSize(jo.optLong(StringDecoder.decode("")));
					img.setWidth(jo.optInt(StringDecoder.decode("")));
					img.setHeight(jo.optInt(StringDecoder.decode("")));
					img.setDuration(jo.optInt(StringDecoder.decode("")));
					img.setSortOrder(jo.optInt(StringDecoder.decode("")));
					pics.add(img);
				}
			}
		}
		return pics;
	}

	/**
	 * Never returns null: a missing array or one that is not an array yields an empty Vector.
	 * Elements keep the server's order.
	 */
	public static Vector<PayTagFcoin> parsePayTagFcoins(JSONObject response){
		Vector<PayTagFcoin> tagFcoins = new Vector<PayTagFcoin>();
		JSONArray fcoinArray = response.optJSONArray(StringDecoder.decode(""));
		if(fcoinArray != null){
			for(int i = 0; i < fcoinArray.length(); i++){
				JSONObject jo = fcoinArray.optJSONObject(i);
				PayTagFcoin payTagFcoin = new PayTagFcoin();
				payTagFcoin.setId(jo.optLong(StringDecoder.decode("")));
				payTagFcoin.setPrice(jo.optDouble(StringDecoder.decode("")));
				payTagFcoin.setDiscount(jo.optDouble(StringDecoder.decode("")));
				payTagFcoin.setName(jo.optString(StringDecoder.decode("")));
				payTagFcoin.setDesc(jo.optString(StringDecoder.decode("")));
				payTagFcoin.setCount(jo.optInt(StringDecoder.decode("")));
				payTagFcoin.setIcon(jo.optString(StringDecoder.decode("")));
				payTagFcoin.setSortOrder(jo.optInt(StringDecoder.decode("")));
				tagFcoins.add(payTagFcoin);
			}
		}
		return tagFcoins;
	}

	/**
	 * Returns null when the main tag list key is absent or null; otherwise it builds the tag list,
	 * then attaches privileges and phone bill names only when their own keys are present.
	 */
	public static Vip parseVip(JSONObject response){
		Vip vip = new Vip();
		if (!response.isNull(StringDecoder.decode(""))) {
			ArrayList<VipTag> vipTags = new ArrayList<>();
			// The tag list must be an array once its key exists, because vipArray.length() is
			// called without a null check.
			JSONArray vipArray = response.optJSONArray(StringDecoder.decode(""));
			for(int i = 0; i < vipArray.length(); i++){
				JSONObject jo = vipArray.optJSONObject(i);
				VipTag vipTag = new VipTag();
				vipTag.setVipId(jo.optLong(StringDecoder.decode("")));
				vipTag.setTagType(jo.optInt(StringDecoder.decode("")));
				vipTag.setPrice(jo.optDouble(StringDecoder.decode("")));
				vipTag.setDiscount(jo.optDouble(StringDecoder.decode("")));
				vipTag.setBadge(jo.optString(StringDecoder.decode("")));
				vipTag.setDuration(jo.optInt(StringDecoder.decode("")));
				vipTag.setTagName(jo.optString(StringDecoder.decode("")));
				vipTag.setIconUrl(jo.optString(StringDecoder.decode("")));
				vipTag.setColor(jo.optString(StringDecoder.decode("")));
				vipTag.setRemark(jo.optString(StringDecoder.decode("")));
				vipTag.setTitle(jo.optString(StringDecoder.decode("")));
				vipTag.setSubtitle(jo.optString(StringDecoder.decode("")));
				vipTag.setMinLevel(jo.optInt(StringDecoder.decode("")));
				vipTag.setMaxLevel(jo.optInt(StringDecoder.decode("")));
				vipTag.setSortOrder(jo.optInt(StringDecoder.decode("")));
				// The bound coin package is attached only when the key is present and holds an
				// object; otherwise getFcoin keeps the VipTag default.
				if(!jo.isNull(StringDecoder.decode(""))){
					JSONObject jsonObject = jo.optJSONObject(StringDecoder.decode(""));
					if (jsonObject != null) {
						BindPayTagFcoin bindPayTagFcoin = new BindPayTagFcoin();
						bindPayTagFcoin.setId(jsonObject.optInt(StringDecoder.decode("")));
						bindPayTagFcoin.setName(jsonObject.optString(StringDecoder.decode("")));
						bindPayTagFcoin.setCount(jsonObject.optInt(StringDecoder.decode("")));
						bindPayTagFcoin.setBindTagId(jsonObject.optInt(StringDecoder.decode("")));
						bindPayTagFcoin.setPrice(jsonObject.optDouble(StringDecoder.decode("")));
						bindPayTagFcoin.setTitle(jsonObject.optString(StringDecoder.decode("")));
						bindPayTagFcoin.setDiscount(jsonObject.optDouble(StringDecoder.decode("")));
						bindPayTagFcoin.setIcon(jsonObject.optString(StringDecoder.decode("")));
						bindPayTagFcoin.setSortOrder(jsonObject.optInt(StringDecoder.decode("")));
						vipTag.setFcoin(bindPayTagFcoin);
					}
				}

				vipTags.add(vipTag);
			}
			vip.setVipTags(vipTags);
			
			// Privileges are optional. When present, each entry must also contain an inner array
			// of item strings, read in order into items.
			if (!response.isNull(StringDecoder.decode(""))) {
				ArrayList<Privileges> array = new ArrayList<>();
				JSONArray ja = response.optJSONArray(StringDecoder.decode(""));
				for(int i = 0; i < ja.length(); i++){
					JSONObject jo = ja.optJSONObject(i);
					Privileges prv = new Privileges();
					ArrayList<String> items = new ArrayList<>();
					JSONArray jarray = jo.optJSONArray(StringDecoder.decode(""));
					for(int j = 0; j < jarray.length(); j++){
						items.add(jarray.optString(j));
					}
					prv.setItems(items);
					prv.setDescription(jo.optString(StringDecoder.decode("")));
					prv.setTitle(jo.optString(StringDecoder.decode("")));
					array.add(prv);
				}
				vip.setPrivileges(array);
			}
			
			// Phone bill names are optional; without the key, setPhoneBillNames is never called.
			if (!response.isNull(StringDecoder.decode(""))) {
				ArrayList<PhoneBillName> array = new ArrayList<>();
				JSONArray ja = response.optJSONArray(StringDecoder.decode(""));
				for(int i = 0; i < ja.length(); i++){
					JSONObject jo = ja.optJSONObject(i);
					PhoneBillName phoneBillName = new PhoneBillName();
					phoneBillName.setId(jo.optInt(StringDecoder.decode("")));
					phoneBillName.setName(jo.optString(StringDecoder.decode("")));
					phoneBillName.setDesc(jo.optString(StringDecoder.decode("")));
					array.add(phoneBillName);
				}
				vip.setPhoneBillNames(array);
			}
		} else {
			// A missing tag list discards the Vip created above, so callers must handle a null
			// result.
			vip = null;
		}
		return vip;
	}
	
	/**
	 * Merges a server response into the shared app state: it updates MyApplication.currentUser,
	 * creates or updates MyApplication.userDataConfig and sets UmengTracker.channelTag, then
	 * persists everything with MyApplication.saveUserData. Most sections change only what they
	 * find, but the settings section resets missing settings to defaults and the section read at
	 * the free block turns the feature off when absent. isIncrement additionally raises the
	 * config's page size.
	 */
	public static void applyUserData(JSONObject jo, boolean isIncrement) {
		if (!jo.isNull(StringDecoder.decode(""))) {
			JSONObject address = jo.optJSONObject(StringDecoder.decode(""));
			// optDouble returns NaN for a missing or non-numeric coordinate, so these checks leave
			// the current user's stored coordinates unchanged in those cases.
			if(!Double.isNaN(address.optDouble(StringDecoder.decode(""))))
				MyApplication.currentUser.setLatitude(address.optDouble(StringDecoder.decode("")));
			if(!Double.isNaN(address.optDouble(StringDecoder.decode(""))))
				MyApplication.currentUser.setLongitude(address.optDouble(StringDecoder.decode("")));
		}
		if (!jo.isNull(StringDecoder.decode(""))) {
			// This lazy creation repeats at the start of most sections, so whichever section comes
			// first creates the shared config and the later ones reuse that same instance.
			if (MyApplication.userDataConfig == null) {
				MyApplication.userDataConfig = new UserDataConfig();
			}
			MyApplication.userDataConfig.setPromptText(jo.optString(StringDecoder.decode("")));
			// Sets the static channel tag as a side effect of the same section that carries the
			// prompt text.
			UmengTracker.channelTag = jo.optString(StringDecoder.decode(""));
		}
		if (!jo.isNull(StringDecoder.decode(""))) {
			Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
			JSONObject params = jo.optJSONObject(StringDecoder.decode(""));
			if (MyApplication.userDataConfig == null) {
				MyApplication.userDataConfig = new UserDataConfig();
			}
			// Each parameter is copied only when present, so a partial params object leaves every
			// other parameter at its earlier value.
			if (!params.isNull(StringDecoder.decode(""))) {
				Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
				MyApplication.userDataConfig.setRetryCount(params.optInt(StringDecoder.decode("")));
			}
			if (!params.isNull(StringDecoder.decode("")))
				MyApplication.userDataConfig.setOffset(params.optInt(StringDecoder.decode("")));
			if (!params.isNull(StringDecoder.decode("")))
				MyApplication.userDataConfig.setMaxSize(params.optDouble(StringDecoder.decode("")));
			if (!params.isNull(StringDecoder.decode(""))) {
				Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
				MyApplication.userDataConfig.setMinSize(params.optInt(StringDecoder.decode("")));
			}
			if (!params.isNull(StringDecoder.decode("")))
				MyApplication.userDataConfig.setPageNo(params.optInt(StringDecoder.decode("")));
			if (!params.isNull(StringDecoder.decode("")))
				MyApplication.userDataConfig.setStep(params.optDouble(StringDecoder.decode("")));
			if (!params.isNull(StringDecoder.decode("")))
				MyApplication.userDataConfig.setThreshold(params.optDouble(StringDecoder.decode("")));
			if (!params.isNull(StringDecoder.decode("")))
				MyApplication.userDataConfig.setStartIndex(params.optInt(StringDecoder.decode("")));
			if (!params.isNull(StringDecoder.decode("")))
				MyApplication.userDataConfig.setVolume(params.optInt(StringDecoder.decode("")));
			if (!params.isNull(StringDecoder.decode("")))
				MyApplication.userDataConfig.setErrorCount(params.optInt(StringDecoder.decode("")));
			if (!params.isNull(StringDecoder.decode("")))
				MyApplication.userDataConfig.setFontSize(params.optInt(StringDecoder.decode("")));
		}

		// Unlike the params section, every setting missing from this object is reset to a default
		// rather than kept: 0 for the numbers, false for the flags, and 1 for the sort order.
		if (!jo.isNull(StringDecoder.decode(""))) {
			JSONObject settings = jo
					.optJSONObject(StringDecoder.decode(""));
			if (MyApplication.userDataConfig == null) {
				MyApplication.userDataConfig = new UserDataConfig();
			}
			if (!settings.isNull(StringDecoder.decode(""))) {
				MyApplication.userDataConfig.setTimeout(settings.optInt(StringDecoder.decode("")));
			} else {
				MyApplication.userDataConfig.setTimeout(0);
			}

			if (!settings.isNull(StringDecoder.decode(""))) {
				MyApplication.userDataConfig.setTheme(settings.optInt(StringDecoder.decode("")));
			} else {
				MyApplication.userDataConfig.setTheme(0);
			}

			if (!settings.isNull(StringDecoder.decode(""))) {
				MyApplication.userDataConfig.setAutoPlay(settings
						.optBoolean(StringDecoder.decode("")));
			} else {
				MyApplication.userDataConfig.setAutoPlay(false);
			}

			if (!settings.isNull(StringDecoder.decode(""))) {
				MyApplication.userDataConfig.setShowTip(settings.optBoolean(StringDecoder.decode("")));
			} else {
				MyApplication.userDataConfig.setShowTip(false);
			}

			if (!settings.isNull(StringDecoder.decode(""))) {
				MyApplication.userDataConfig.setAllowChat(settings
						.optBoolean(StringDecoder.decode("")));
			} else {
				MyApplication.userDataConfig.setAllowChat(false);
			}

			if (!settings.isNull(StringDecoder.decode(""))) {
				MyApplication.userDataConfig.setCallEnabled(settings
						.optBoolean(StringDecoder.decode("")));
			} else {
				MyApplication.userDataConfig.setCallEnabled(false);
			}

			if (!settings.isNull(StringDecoder.decode(""))) {
				MyApplication.userDataConfig.setPayHidden(settings.optBoolean(StringDecoder.decode("")));
			} else {
				MyApplication.userDataConfig.setPayHidden(false);
			}

            if (!settings.isNull(StringDecoder.decode(""))) {
                MyApplication.userDataConfig.setFollowCount(settings.optInt(StringDecoder.decode("")));
            } else {
                MyApplication.userDataConfig.setFollowCount(0);
            }

            if (!settings.isNull(StringDecoder.decode(""))) {
                MyApplication.userDataConfig.setVisitCount(settings.optInt(StringDecoder.decode("")));
            } else {
                MyApplication.userDataConfig.setVisitCount(0);
            }

            // The sort order defaults to 1, not 0, when the server omits it.
            if (!settings.isNull(StringDecoder.decode(""))) {
                MyApplication.userDataConfig.setSortOrder(settings.optInt(StringDecoder.decode("")));
            } else {
                MyApplication.userDataConfig.setSortOrder(1);
            }

            if (!settings.isNull(StringDecoder.decode(""))) {
                MyApplication.userDataConfig.setLikeCount(settings.optInt(StringDecoder.decode("")));
            } else {
                MyApplication.userDataConfig.setLikeCount(0);
            }

            if (!settings.isNull(StringDecoder.decode(""))) {
                MyApplication.userDataConfig.setVibrate(settings.optBoolean(StringDecoder.decode("")));
            } else {
                MyApplication.userDataConfig.setVibrate(false);
            }
		}

		// Version and name template are copied only when present, but the server URL is
		// overwritten with a decoded constant every time this section exists.
		if (!jo.isNull(StringDecoder.decode(""))) {
			JSONObject apis = jo
					.optJSONObject(StringDecoder.decode(""));
			if (MyApplication.userDataConfig == null) {
				MyApplication.userDataConfig = new UserDataConfig();
			}
			if (!apis.isNull(StringDecoder.decode("")))
				MyApplication.userDataConfig.setVersion(apis.optInt(StringDecoder.decode("")));
			if (!apis.isNull(StringDecoder.decode("")))
				MyApplication.userDataConfig.setNameTemplate(apis.optString(StringDecoder.decode("")));
			MyApplication.userDataConfig.setServerUrl(StringDecoder.decode(""));
		}

		// Each media URL is replaced only when its key is present, leaving the others as they
		// were.
		if (!jo.isNull(StringDecoder.decode(""))) {
			JSONObject links = jo.optJSONObject(StringDecoder.decode(""));
			if (MyApplication.userDataConfig == null) {
				MyApplication.userDataConfig = new UserDataConfig();
			}
			if (!links.isNull(StringDecoder.decode(""))) {
				MyApplication.userDataConfig.setImageUrl(links.optString(StringDecoder.decode("")));
			}
			if (!links.isNull(StringDecoder.decode(""))) {
				MyApplication.userDataConfig.setAudioUrl(links.optString(StringDecoder.decode("")));
			}
			if (!links.isNull(StringDecoder.decode(""))) {
				MyApplication.userDataConfig.setVideoUrl(links.optString(StringDecoder.decode("")));
			}
		}

		// Share, help and policy URLs follow the same copy-when-present rule.
		if (!jo.isNull(StringDecoder.decode(""))) {
			JSONObject urls = jo.optJSONObject(StringDecoder.decode(""));
			if (MyApplication.userDataConfig == null) {
				MyApplication.userDataConfig = new UserDataConfig();
			}
			if (!urls.isNull(StringDecoder.decode(""))) {
				MyApplication.userDataConfig.setShareUrl(urls.optString(StringDecoder.decode("")));
			}
			if (!urls.isNull(StringDecoder.decode(""))) {
				MyApplication.userDataConfig.setHelpUrl(urls.optString(StringDecoder.decode("")));
			}
			if (!urls.isNull(StringDecoder.decode(""))) {
				MyApplication.userDataConfig.setPolicyUrl(urls
						.optString(StringDecoder.decode("")));
			}
		}

		// These profile values go straight into MyApplication.currentUser, and each is written
		// only when present.
		if (!jo.isNull(StringDecoder.decode(""))) {
			JSONObject myData = jo.optJSONObject(StringDecoder.decode(""));
			if (!myData.isNull(StringDecoder.decode(""))) {
				MyApplication.currentUser.setAge(myData.optInt(StringDecoder.decode("")));
			}
			if (!myData.isNull(StringDecoder.decode(""))) {
				MyApplication.currentUser
						.setExperience(myData.optInt(StringDecoder.decode("")));
			}
			if (!myData.isNull(StringDecoder.decode(""))) {
				// Logs the nickname value before storing it.
				Logger.log(StringDecoder.decode(""), StringDecoder.decode("") + myData.optString(StringDecoder.decode("")));
				MyApplication.currentUser
						.setNickname(myData.optString(StringDecoder.decode("")));
			}
			if (!myData.isNull(StringDecoder.decode(""))) {
				MyApplication.currentUser
						.setLastActive(myData.optLong(StringDecoder.decode("")));
			}
            if (!myData.isNull(StringDecoder.decode(""))) {
                MyApplication.currentUser
                        .setPopularity(myData.optInt(StringDecoder.decode("")));
            }
		}

		// The presence of this section decides the enabled flag: present sets it true and reads
		// the details, absent sets it false.
		if (!jo.isNull(StringDecoder.decode(""))) {
			MyApplication.userDataConfig.setEnabled(true);
			JSONObject free = jo.optJSONObject(StringDecoder.decode(""));
			if (!free.isNull(StringDecoder.decode("")))
				MyApplication.userDataConfig.setKeyword(free.optString(StringDecoder.decode("")));
			if (!free.isNull(StringDecoder.decode("")))
				MyApplication.userDataConfig.setRatio(free.optDouble(StringDecoder.decode("")));
			if (!free.isNull(StringDecoder.decode("")))
				MyApplication.userDataConfig.setLimit(free.optInt(StringDecoder.decode("")));

            // Maps a numeric flag to the locked state. Example: 0 locks and 1 unlocks; any other
            // number leaves the current locked value unchanged; a missing field locks.
            if (!free.isNull(StringDecoder.decode(""))) {
                if(free.optInt(StringDecoder.decode("")) == 0)
                    MyApplication.userDataConfig.setLocked(true);
                else if(free.optInt(StringDecoder.decode("")) == 1)
                    MyApplication.userDataConfig.setLocked(false);
            } else {
                MyApplication.userDataConfig.setLocked(true);
            }

            // Gift, fans and coin counts fall back to 0 when missing instead of keeping earlier
            // values.
            if (!free.isNull(StringDecoder.decode("")))
                MyApplication.userDataConfig.setGiftCount(free.optInt(StringDecoder.decode("")));
            else
                MyApplication.userDataConfig.setGiftCount(0);

            if (!free.isNull(StringDecoder.decode("")))
                MyApplication.userDataConfig.setFansCount(free.optInt(StringDecoder.decode("")));
            else
                MyApplication.userDataConfig.setFansCount(0);

            if (!free.isNull(StringDecoder.decode("")))
                MyApplication.userDataConfig.setCoinCount(free.optInt(StringDecoder.decode("")));
            else
                MyApplication.userDataConfig.setCoinCount(0);
		} else {
			MyApplication.userDataConfig.setEnabled(false);
		}

        // Diamond count is updated only when both this section and its field are present.
        if (!jo.isNull(StringDecoder.decode(""))) {
            JSONObject diamond = jo.optJSONObject(StringDecoder.decode(""));
            if (MyApplication.userDataConfig == null) {
                MyApplication.userDataConfig = new UserDataConfig();
            }
            if (!diamond.isNull(StringDecoder.decode("")))
                MyApplication.userDataConfig.setDiamondCount(diamond.optInt(StringDecoder.decode("")));
        }

		// Incremental calls raise the page size by one only while it is below 2. Example: 0
		// becomes 1, then 2, and later increment calls leave it at 2.
		if (isIncrement && MyApplication.userDataConfig != null) {
			if (MyApplication.userDataConfig.getPageSize() < 2) {
				MyApplication.userDataConfig.setPageSize(MyApplication.userDataConfig.getPageSize() + 1);
			}
		}
        // Persists the shared data on every call, even when the response changed nothing.
        MyApplication.saveUserData();
	}

	/**
	 * Returns an empty list when the key is absent or JSON null; when present it must be an array.
	 * Elements keep the server's order, and non-string items become their text through optString.
	 */
	public static LinkedList<String> parseStringList(JSONObject response){
		LinkedList<String> results = new LinkedList<>();
		if (!response.isNull(StringDecoder.decode("")))  {
			JSONArray array = response.optJSONArray(StringDecoder.decode(""));
			for (int i = 0; i < array.length(); i++) {
				results.add(array.optString(i));
			}
		}
		return results;
	}

    /**
     * Fills only the fields that are present, so a missing token, channel or uid keeps the Agora
     * bean's default. Never returns null.
     */
    public static Agora parseAgora(JSONObject response){
        Agora agora = new Agora();
        if (!response.isNull(StringDecoder.decode("")))
            agora.setToken(response.optString(StringDecoder.decode("")));
        if (!response.isNull(StringDecoder.decode("")))
            agora.setChannel(response.optString(StringDecoder.decode("")));
        if (!response.isNull(StringDecoder.decode("")))
            agora.setUid(response.optString(StringDecoder.decode("")));

        return agora;
    }

    /**
     * Same as parseAgora, plus a numeric code that is likewise set only when present.
     */
    public static Agora parseAgoraWithCode(JSONObject response){
        Agora agora = new Agora();
        if (!response.isNull(StringDecoder.decode("")))
            agora.setCode(response.optInt(StringDecoder.decode("")));
        if (!response.isNull(StringDecoder.decode("")))
            agora.setToken(response.optString(StringDecoder.decode("")));
        if (!response.isNull(StringDecoder.decode("")))
            agora.setChannel(response.optString(StringDecoder.decode("")));
        if (!response.isNull(StringDecoder.decode("")))
            agora.setUid(response.optString(StringDecoder.decode("")));

        return agora;
    }

    /**
     * Takes the user object itself rather than a wrapping response. Every field is guarded by
     * isNull, so anything the server omits keeps the User default instead of becoming 0 or the
     * optString fallback.
     */
    public static User parseUserBrief(JSONObject jo) {
        User user = new User();

        if (!jo.isNull(StringDecoder.decode("")))
            user.setUserLevel(jo.optInt(StringDecoder.decode("")));

        if (!jo.isNull(StringDecoder.decode("")))
            user.setUserId(jo.optLong(StringDecoder.decode("")));

        if (!jo.isNull(StringDecoder.decode("")))
            user.setHeadImg(jo.optString(StringDecoder.decode("")));

        if (!jo.isNull(StringDecoder.decode("")))
            user.setGender(jo.optInt(StringDecoder.decode("")));

        if (!jo.isNull(StringDecoder.decode("")))
            user.setLevel(jo.optInt(StringDecoder.decode("")));

        if (!jo.isNull(StringDecoder.decode("")))
            user.setCoverImg(jo.optString(StringDecoder.decode("")));

        if (!jo.isNull(StringDecoder.decode("")))
            user.setQq(jo.optString(StringDecoder.decode("")));

        if (!jo.isNull(StringDecoder.decode("")))
            user.setVipExpire(jo.optLong(StringDecoder.decode("")));

        if (!jo.isNull(StringDecoder.decode("")))
            user.setSignature(jo.optString(StringDecoder.decode("")));

        if (!jo.isNull(StringDecoder.decode("")))
            user.setRelationType(jo.optInt(StringDecoder.decode("")));

        if (!jo.isNull(StringDecoder.decode("")))
            user.setOccupation(jo.optInt(StringDecoder.decode("")));

        if (!jo.isNull(StringDecoder.decode("")))
            user.setHobby(jo.optString(StringDecoder.decode("")));

        if (!jo.isNull(StringDecoder.decode("")))
            user.setSchool(jo.optString(StringDecoder.decode("")));

        if (!jo.isNull(StringDecoder.decode("")))
            user.setLastUpdate(jo.optLong(StringDecoder.decode("")));

        return user;
    }

    /**
     * Builds a UserInfo for the io.rong messaging library from a nested object. Id, name and
     * portrait start as empty strings, so a missing section or field never passes null; Uri.parse
     * is then given an empty string when no portrait exists.
     */
    public static UserInfo parseRongUserInfo(JSONObject response) {
        String rongId = "";
        String rongName = "";
        String rongPortrait = "";
        if (!response.isNull(StringDecoder.decode(""))) {
            JSONObject jo = response.optJSONObject(StringDecoder.decode(""));
            if (!jo.isNull(StringDecoder.decode("")))
                rongId = jo.optString(StringDecoder.decode(""));
            if (!jo.isNull(StringDecoder.decode("")))
                rongName = jo.optString(StringDecoder.decode(""));
            if (!jo.isNull(StringDecoder.decode("")))
                rongPortrait = jo.optString(StringDecoder.decode(""));
        }
        return new UserInfo(rongId, rongName, Uri.parse(rongPortrait));
    }

    /**
     * Returns null when the gift list key is absent or JSON null, but an empty list when it is
     * present as an empty array, so callers can tell "not sent" apart from "none". The value must
     * be an array once present.
     */
    public static List<Present> parsePresents(JSONObject response){
        List<Present> list = null;
        if (!response.isNull(StringDecoder.decode("")))  {
            list = new ArrayList<>();
            JSONArray array = response.optJSONArray(StringDecoder.decode(""));
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.optJSONObject(i);
                Present present = new Present();
                present.setGiftId(jo.optInt(StringDecoder.decode("")));
                present.setGiftName(jo.optString(StringDecoder.decode("")));
                present.setCount(jo.optInt(StringDecoder.decode("")));
                present.setGiftIcon(jo.optString(StringDecoder.decode("")));
                present.setPrice(jo.optInt(StringDecoder.decode("")));
                list.add(present);
            }
        }
        return list;
    }

    /**
     * Same null-versus-empty rule as parsePresents: null when the key is missing, otherwise a list
     * in the server's order.
     */
    public static List<RecordingUrl> parseRecordingUrls(JSONObject response){
        List<RecordingUrl> recordingUrlList = null;
        if (!response.isNull(StringDecoder.decode("")))  {
            recordingUrlList = new ArrayList<>();
            JSONArray array = response.optJSONArray(StringDecoder.decode(""));
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.optJSONObject(i);
                RecordingUrl recordingUrl = new RecordingUrl();
                recordingUrl.setRecordingId(jo.optInt(StringDecoder.decode("")));
                recordingUrl.setUrl(jo.optString(StringDecoder.decode("")));
                recordingUrlList.add(recordingUrl);
            }
        }
        return recordingUrlList;
    }

    /**
     * Fills fields shared by all message kinds, then runs a series of independent checks. Each
     * check compares one type field, read with optString, against a decoded constant through
     * TextUtils.equals. Several checks write the same fields, such as count and end time, so if
     * more than one matched, the later one would win.
     */
    public static MessageExtra parseMessageExtra(JSONObject object) {
        MessageExtra extra = new MessageExtra();
        extra.setTag(object.optString(StringDecoder.decode("")));
        extra.setAnswer(object.optString(StringDecoder.decode("")));
        extra.setTitle(object.optString(StringDecoder.decode("")));
        // Score is set to null, not 0, when missing, so callers can tell "no score" apart from a
        // score of zero.
        if(!object.isNull(StringDecoder.decode("")))
            extra.setScore(object.optInt(StringDecoder.decode("")));
        else extra.setScore(null);

        // Options are attached only when present; the value must then be an array, and each
        // element becomes a QuestionOption in order.
        if(!object.isNull(StringDecoder.decode(""))) {
            List<QuestionOption> options = new ArrayList<>();
            JSONArray array = object.optJSONArray(StringDecoder.decode(""));
            for(int i = 0; i < array.length(); i++) {
                JSONObject jo = array.optJSONObject(i);
                QuestionOption o = new QuestionOption();
                o.setId(jo.optLong(StringDecoder.decode("")));
                o.setTitle(jo.optString(StringDecoder.decode("")));
                o.setContent(jo.optString(StringDecoder.decode("")));
                options.add(o);
            }
            extra.setOptions(options);
        }

        if(TextUtils.equals(object.optString(StringDecoder.decode("")), StringDecoder.decode(""))) {
            // The count falls back to 2 when the field is missing, instead of optInt's usual 0.
            extra.setCount(object.optInt(StringDecoder.decode(""), 2));
            extra.setLevel(object.optInt(StringDecoder.decode("")));
        }

        if(TextUtils.equals(object.optString(StringDecoder.decode("")), StringDecoder.decode(""))) {
            // The goods here are built from flat fields of the same message object, not from a
            // nested object or array.
            Goods goods = new Goods();
            goods.setId(object.optLong(StringDecoder.decode("")));
            goods.setName(object.optString(StringDecoder.decode("")));
            goods.setCount(object.optInt(StringDecoder.decode("")));
            goods.setImageUrl(object.optString(StringDecoder.decode("")));
            goods.setPrice(object.optDouble(StringDecoder.decode("")));
            goods.setOriginalPrice(object.optDouble(StringDecoder.decode("")));
            extra.setGoods(goods);
            extra.setRemark(object.optString(StringDecoder.decode("")));
            extra.setStartTime(object.optLong(StringDecoder.decode("")));
        }

        if(TextUtils.equals(object.optString(StringDecoder.decode("")), StringDecoder.decode(""))) {
            extra.setEndTime(object.optLong(StringDecoder.decode("")));
        }

        if(TextUtils.equals(object.optString(StringDecoder.decode("")), StringDecoder.decode(""))) {
            extra.setEndTime(object.optLong(StringDecoder.decode("")));
            // This branch also uses 2 as the count fallback.
            extra.setCount(object.optInt(StringDecoder.decode(""), 2));
        }

        // This branch fills the end, create and update times from the same object.
        if(TextUtils.equals(object.optString(StringDecoder.decode("")), StringDecoder.decode(""))) {
            extra.setEndTime(object.optLong(StringDecoder.decode("")));
            extra.setCreateTime(object.optLong(StringDecoder.decode("")));
            extra.setUpdateTime(object.optLong(StringDecoder.decode("")));
        }

        if(TextUtils.equals(object.optString(StringDecoder.decode("")), StringDecoder.decode(""))) {
            extra.setExpireTime(object.optLong(StringDecoder.decode("")));
        }
        return extra;
    }

    /**
     * Returns null when the topic key is missing, otherwise a list in the server's order; the
     * value must be an array once present.
     */
    public static List<TalkTopic> parseTalkTopics(JSONObject response) {
        List<TalkTopic> talkTopicList = null;
        if (!response.isNull(StringDecoder.decode("")))  {
            talkTopicList = new ArrayList<>();
            JSONArray array = response.optJSONArray(StringDecoder.decode(""));
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.optJSONObject(i);
                TalkTopic talkTopic = new TalkTopic();
                talkTopic.setTopicId(jo.optInt(StringDecoder.decode("")));
                talkTopic.setTopicName(jo.optString(StringDecoder.decode("")));
                talkTopicList.add(talkTopic);
            }
        }
        return talkTopicList;
    }

    /**
     * Same null-versus-empty rule as the other list parsers: null only when the key is absent or
     * JSON null.
     */
    public static List<PresentSendInfo> parsePresentSendInfos(JSONObject response){
        List<PresentSendInfo> list = null;
        if (!response.isNull(StringDecoder.decode("")))  {
            list = new ArrayList<>();
            JSONArray array = response.optJSONArray(StringDecoder.decode(""));
            for (int i = 0; i < array.length(); i++) {
                JSONObject jo = array.optJSONObject(i);
                PresentSendInfo presentSendInfo = new PresentSendInfo();
                presentSendInfo.setSenderName(jo.optString(StringDecoder.decode("")));
                presentSendInfo.setSendTime(jo.optLong(StringDecoder.decode("")));
                presentSendInfo.setSendCount(jo.optInt(StringDecoder.decode("")));
                presentSendInfo.setSendType(jo.optInt(StringDecoder.decode("")));
                presentSendInfo.setSendRemark(jo.optString(StringDecoder.decode("")));
                presentSendInfo.setSendMessage(jo.optString(StringDecoder.decode("")));
                presentSendInfo.setSendStatus(jo.optInt(StringDecoder.decode("")));
                list.add(presentSendInfo);
            }
        }
        return list;
    }
}
