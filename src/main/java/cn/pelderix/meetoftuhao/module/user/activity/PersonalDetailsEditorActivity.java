/*
 * Shows the signed-in user's avatar, nickname, gender, birthday and hometown for editing and sends
 * the changes to the server. Edits go into a local User copy seeded from
 * MyApplication.currentUser, and both save and back compare toSummary() of that copy with the
 * current user to decide whether a request is needed. A new avatar comes from the camera (result
 * 1) or the photo picker (result 3), is cropped (result 4), and is uploaded with request 222,
 * whose success writes the image straight into the current user. A save or a confirmed exit sends
 * request 112; its success merges the server's user into the current user, persists it and
 * finishes. onCreate also sends request 121 for the default birthday that the birthday dialog
 * later receives.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.photoselector.ui.PhotoSelectorActivity;
import cn.pelderix.meetoftuhao.module.base.view.ConfirmDialog2;
import cn.pelderix.meetoftuhao.module.user.dialog.BirthdayDialog;
import cn.pelderix.meetoftuhao.module.user.dialog.HeadDialog;
import cn.pelderix.meetoftuhao.module.user.dialog.RegionDialog;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http2.JsonResult;
import frame.util.Logger;
import frame.util.NetUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;

/**
 * 个人资料编辑页面
 */
public class PersonalDetailsEditorActivity extends BaseActivity implements OnClickListener, OnFocusChangeListener {

	private LinearLayout editorLayout; // 个人资料设置总布局
	private LinearLayout backLayout;// 后退
	private com.facebook.drawee.view.SimpleDraweeView headImage;// 头像
	private EditText nicknameEdit; // 昵称编辑框
	private TextView nicknameText;// 昵称
	private TextView sexHintText; // 性别提示
	private RelativeLayout nicknameLayout;// 昵称布局
	private TextView sexText;// 性别
	private RelativeLayout birthdayLayout;// 生日布局
	private TextView birthdayHintText;// 生日提示
	private TextView birthdayText;// 生日
	private RelativeLayout hometownLayout;// 家乡布局
	private TextView hometownHintText;// 家乡提示
	private TextView hometownText;// 家乡
	private Button saveButton; // 保存

	/**
	 * Source image for the crop step: the file the camera is told to write to, or the file picked
	 * in the photo selector.
	 */
	private Uri imageUri;
	/**
	 * Set to the absolute path of each file handed to the upload request.
	 */
	private String imagePath;
	/**
	 * Output file of the crop activity, recreated with a new timestamped name on every cropImage
	 * call and read back when result 4 arrives.
	 */
	private File cropFile;

	/**
	 * Working copy that collects the edits; it is compared with MyApplication.currentUser through
	 * toSummary() and is the body of request 112.
	 */
	private User user = new User();

	/**
	 * Head and birthday dialogs are rebuilt on every tap, while the hometown dialog is built once
	 * and reused.
	 */
	private HeadDialog avatarDialog;
	private BirthdayDialog birthdayDialog;
	private RegionDialog hometownDialog;

	/**
	 * Stays null until request 121 succeeds, so opening the birthday dialog before that passes
	 * null as the default.
	 */
	private String defaultBirthday; // 每次进来，如果没有设置生日，
	// 默认显示的生日
	private boolean nicknameChanged;

	/**
	 * Set to true once an upload response reports success.
	 */
	private Boolean avatarUploaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yh_user_personaldetail_editor);

		// initViews must run first because initData writes into the views it looks up.
		initViews();

		initData();

		// Asynchronous; the reply comes back through onSuccess with request code 121.
		RequestFactory.buildDefaultBirthdayRequest().execute(getActivity(), 121);

	}

	/**
	 * 初始化相关控件
	 */
	private void initViews() {
		editorLayout = (LinearLayout) findViewById(R.id.yh_personal_detail_editor_ll);
		backLayout = (LinearLayout) findViewById(R.id.yh_personal_detail_back_ly);

		headImage = (com.facebook.drawee.view.SimpleDraweeView) findViewById(R.id.yh_personal_detail_editor_head_img);
		nicknameEdit = (EditText) findViewById(R.id.yh_personal_detail_editor_nickname_edt);
		nicknameText = (TextView) findViewById(R.id.yh_personal_detail_editor_nickname_text);
		sexHintText = (TextView) findViewById(R.id.yh_personal_detail_editor_sex_hint_text);
		nicknameLayout = (RelativeLayout) findViewById(R.id.yh_personal_detail_editor_nickname_rl);
		sexText = (TextView) findViewById(R.id.yh_personal_detail_editor_sex_text);
		birthdayLayout = (RelativeLayout) findViewById(R.id.yh_personal_detail_editor_birthday_rl);
		birthdayHintText = (TextView) findViewById(R.id.yh_personal_detail_editor_birthday_hint_text);
		birthdayText = (TextView) findViewById(R.id.yh_personal_detail_editor_birthday_text);
		hometownLayout = (RelativeLayout) findViewById(R.id.yh_personal_detail_editor_hometown_rl);
		hometownHintText = (TextView) findViewById(R.id.yh_personal_detail_editor_hometown_hint_text);
		hometownText = (TextView) findViewById(R.id.yh_personal_detail_editor_hometown_text);
		saveButton = (Button) findViewById(R.id.yh_personal_detail_editor_save_btn);

		// Every tap is handled by the single onClick switch on the view id; the focus listener on
		// the nickname editor commits the typed nickname when focus leaves it.
		backLayout.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		headImage.setOnClickListener(this);
		nicknameLayout.setOnClickListener(this);
		birthdayLayout.setOnClickListener(this);
		hometownLayout.setOnClickListener(this);
		nicknameEdit.setOnFocusChangeListener(this);
	}

	/**
	 * 数据显示
	 */
	private void initData() {
		// Only gender, nickname, motto and intro are copied into the working copy; the motto field
		// carries the birthday string shown below.
		user.setGender(MyApplication.currentUser.getGender());
		user.setNickname(MyApplication.currentUser.getNickname());
		user.setMotto(MyApplication.currentUser.getMotto());
		user.setIntro(MyApplication.currentUser.getIntro());

		// The stored avatar address goes through ensurePrefix before being parsed into a Uri for
		// the image view.
		Uri uri = Uri.parse(CommonUtils.ensurePrefix((MyApplication.currentUser.getHeadImg())));
		headImage.setImageURI(uri);

		sexHintText.setVisibility(View.GONE);
		sexText.setVisibility(View.VISIBLE);
		// Only gender values 0 and 1 set a text; any other value leaves sexText visible with
		// whatever text the layout gives it.
		if (MyApplication.currentUser.getGender() == 0) {
			sexText.setText(StringDecoder.decode(""));
		} else if (MyApplication.currentUser.getGender() == 1) {
			sexText.setText(StringDecoder.decode(""));
		}
		nicknameText.setVisibility(View.VISIBLE);
		nicknameEdit.setVisibility(View.GONE);
		nicknameText.setText(MyApplication.currentUser.getNickname());
		// The birthday replaces its hint only when the motto is non-null and non-empty; otherwise
		// the hint stays.
		if (MyApplication.currentUser.getMotto() != null && !"".equals(MyApplication.currentUser.getMotto())) {
			birthdayHintText.setVisibility(View.GONE);
			birthdayText.setVisibility(View.VISIBLE);
			birthdayText.setText(MyApplication.currentUser.getMotto());
		}
		// The hometown is shown only when province is non-null and city is non-null and non-empty,
		// joined with a separator string.
		if (MyApplication.currentUser.getProvince() != null && MyApplication.currentUser.getCity() != null
				&& !"".equals(MyApplication.currentUser.getCity())) {
			hometownHintText.setVisibility(View.VISIBLE);
			hometownHintText.setVisibility(View.GONE);
			hometownText.setText(MyApplication.currentUser.getProvince() + StringDecoder.decode("")
					+ MyApplication.currentUser.getCity());
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Moving focus to the root layout before every click takes it away from the nickname
		// editor, so onFocusChange commits a pending nickname edit before, for example, save reads
		// nicknameText.
		editorLayout.setFocusable(true);
		editorLayout.setFocusableInTouchMode(true);
		editorLayout.requestFocus();
		switch (v.getId()) {
			case R.id.yh_personal_detail_back_ly:// 后退
				goBack();
				break;
			case R.id.yh_personal_detail_editor_head_img:// 修改头像
				// The option string chosen in the dialog picks either the camera or the photo
				// picker; any other option does nothing.
				avatarDialog = new HeadDialog(this, R.style.Dialog);
				avatarDialog.setListener(new HeadDialog.OnHeadOptionListener() {
					@Override
					public void onOptionSelected(String option) {
						if (TextUtils.equals(option, StringDecoder.decode(""))) {
							openCamera();
						} else if (TextUtils.equals(option, StringDecoder.decode(""))) {
							openGallery();
						}
					}
				});
				if (!avatarDialog.isShowing()) {
					avatarDialog.show();
				}
				break;
			case R.id.yh_personal_detail_editor_nickname_rl:// 修改昵称
				// Swaps the label for the editor, pre-fills it with the current label text,
				// focuses it and opens the keyboard.
				nicknameEdit.setVisibility(View.VISIBLE);
				nicknameText.setVisibility(View.GONE);
				nicknameEdit.setText(nicknameText.getText().toString());
				nicknameEdit.setFocusable(true);
				nicknameEdit.setFocusableInTouchMode(true);
				nicknameEdit.requestFocus();
				showSoftKeyboard(nicknameEdit);
				break;
			case R.id.yh_personal_detail_editor_birthday_rl:// 修改生日
				// Falls back to a fixed string when the current user has no motto, that is, no
				// birthday yet.
				String currentBday = MyApplication.currentUser.getMotto() != null
						&& !"".equals(MyApplication.currentUser.getMotto()) ? MyApplication.currentUser
						.getMotto() : StringDecoder.decode("");

				// Receives both the server default birthday and the current one.
				birthdayDialog = new BirthdayDialog(this, R.style.Dialog, defaultBirthday, currentBday);
				birthdayDialog
						.setListener(new BirthdayDialog.OnBirthdaySelectListener() {
							@Override
							public void onBirthdaySelected(StringBuffer birthday) {
								birthdayHintText.setVisibility(View.GONE);
								birthdayText
										.setText(birthday);
								// The selected birthday is stored as a String in the working
								// copy's motto field; "" + birthday converts the StringBuffer.
								user.setMotto("" + birthday);
							}
						});
				if (!birthdayDialog.isShowing()) {
					birthdayDialog.show();
				}
				break;
			case R.id.yh_personal_detail_editor_hometown_rl:// 修改家住
				// The first tap builds and shows the dialog at once; later taps show the same
				// instance after 500 ms, and only if it is not already on screen.
				if (hometownDialog == null) {
					hometownDialog = new RegionDialog(this, R.style.Dialog);
					hometownDialog.setListener(new RegionDialog.OnRegionSelectListener() {
						@Override
						public void onRegionSelected(String province, String city) {
							hometownHintText.setVisibility(View.GONE);
							hometownText.setText(province + StringDecoder.decode("") + city);
							user.setProvince(province);
							user.setCity(city);
						}
					});
					hometownDialog.show();
				} else {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (!hometownDialog.isShowing()) {
								hometownDialog.show();
							}
						}
					}, 500);
				}
				break;
			case R.id.yh_personal_detail_editor_save_btn:// 保存
				try {
					// Hides the keyboard before validating; any exception from the input service
					// is ignored.
					InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder
							.decode(""));
					imm.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
				} catch (Exception e) {
				}
				// Validation reads the displayed labels, not the working copy: both empty gives
				// one toast, one empty gives a toast naming the missing one, and only when both
				// are filled does saving go ahead.
				if (sexText.getText().toString().equals("") && nicknameText.getText().toString().equals("")) {
					Toast.makeText(PersonalDetailsEditorActivity.this, StringDecoder.decode(""), Toast.LENGTH_LONG)
							.show();
				} else if (nicknameText.getText().toString().equals("") || sexText.getText().toString().equals("")) {
					if (sexText.getText().toString().equals("")) {
						Toast.makeText(PersonalDetailsEditorActivity.this, StringDecoder.decode(""),
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(PersonalDetailsEditorActivity.this, StringDecoder.decode(""),
								Toast.LENGTH_LONG).show();
					}
				} else {
					// When the summaries match, the page closes without any request.
					boolean changed = !TextUtils.equals(user.toSummary(),
							MyApplication.currentUser.toSummary());

					if (changed) {
						// The progress shown here is dismissed in onSuccess for request 112.
						showProgress(StringDecoder.decode(""), "");

						RequestFactory.buildUserInfoRequest(
								MyApplication.getCurrentUserId(),
								MyApplication.getCurrentUserPhone(),
								user).execute(getActivity(), 112);
					} else {
						finish();
					}
				}
				break;
			default:
				break;

		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnFocusChangeListener#onFocusChange(android.view.View,
	 * boolean)
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
			case R.id.yh_personal_detail_editor_nickname_edt:
				// Only losing focus matters: the text is trimmed and sanitized, e.g. "  Tom "
				// becomes "Tom" before sanitizeText, and the result goes to both the label and the
				// working copy.
				if (!hasFocus) {
					String nickName = nicknameEdit.getText().toString()
							.trim();
					nicknameText.setText(CommonUtils.sanitizeText(nickName));
					user.setNickname(CommonUtils.sanitizeText(nickName));
					// The check uses the untrimmed editor text, so an empty editor stays open with
					// an empty label, which the save validation then rejects.
					if (!"".equals(nicknameEdit.getText().toString())) {
						nicknameEdit.setVisibility(View.GONE);
						nicknameText.setVisibility(View.VISIBLE);
					}
				}
				break;

			default:
				break;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result, such as a cancelled camera or crop, is ignored, so nothing is
		// uploaded.
		if (resultCode == RESULT_OK) { // 返回成功
			switch (requestCode) { // 判断请求码
				case 1:
					// The camera wrote its photo to imageUri, which cropImage reads; 720 by 720
					// output, returning under request code 4.
					cropImage(720, 720, 4); // 剪切
					break;
				case 2:
					Bundle extras = data.getExtras();
					if (extras == null) {
						return;
					}
					Bitmap bitmap = (Bitmap) extras.getParcelable(StringDecoder.decode(""));
					try {
						File temp = new File(MyApplication.imageDir, StringDecoder.decode(""));
						temp.getParentFile().mkdirs();
						FileOutputStream fos = new FileOutputStream(temp);
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
						fos.close();
						imagePath = temp.getAbsolutePath();
						showCustomDialog(StringDecoder.decode(""));
						RequestFactory.buildUploadRequest(temp, MyApplication
								.getCurrentUserId(), MyApplication.getCurrentUserPhone()).execute(getActivity(), 222, StringDecoder.decode(""));
					} catch (Exception e) {
						e.printStackTrace();
						showToast(StringDecoder.decode(""));
					}
					break;
				case 3: // 如果是直接从相册获取
					// The picker returns a file path string; a null path makes new File throw,
					// which ends in the error toast instead of a crop.
					String uriString = data.getStringExtra(StringDecoder.decode(""));
					try {
						imageUri = Uri.fromFile(new File(uriString));
						cropImage(720, 720, 4);
					} catch (Exception e) {
						showToast(StringDecoder.decode(""));
					}
					break;
				case 4: // 裁剪返回
					// The crop activity wrote into cropFile; that file is uploaded with request
					// code 222.
					if (cropFile != null) {
						imagePath = cropFile.getAbsolutePath();
						showCustomDialog(StringDecoder.decode(""));
						RequestFactory.buildUploadRequest(cropFile, MyApplication
								.getCurrentUserId(), MyApplication.getCurrentUserPhone()).execute(getActivity(), 222, StringDecoder.decode(""));
					}
					break;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see cn.pelderix.meetoftuhao.activity.BaseActivity#onSuccess(frame.http.result.
	 * JsonResult, int)
	 */
	@Override
	public void onSuccess(JsonResult result, int requestCode) {
		// Dispatches on the request code each request was executed with: 222 avatar upload, 112
		// profile save, 121 default birthday.
		JSONObject obj = result.getJsonObject();
		switch (requestCode) {
			case 222: // 上传头像
				dismissLoading();
				// An integer field equal to 0 in the response counts as success; otherwise a
				// message string from the response is shown.
				if (result.getJsonObject().optInt(StringDecoder.decode("")) == 0) {
					avatarUploaded = true;
					// The returned avatar address is stored through NetUtil and in the current
					// user, then saved with saveUserData.
					String headicon = result.getJsonObject()
							.optString(StringDecoder.decode(""));
					NetUtil.putString(StringDecoder.decode(""), headicon);
					MyApplication.currentUser
							.setHeadImg(headicon);

					String coverurl = result.getJsonObject().optString(StringDecoder.decode(""));
					if (coverurl != null) {
						MyApplication.currentUser.setCoverImg(coverurl);
					}

					MyApplication.saveUserData();
					NetUtil.putString((StringDecoder.decode("")),
							headicon);

					// Which success toast appears depends on whether userDataConfig exists and is
					// enabled.
					if (MyApplication.userDataConfig != null
							&& MyApplication.userDataConfig.isEnabled()) {
						showToast(StringDecoder.decode(""));
					} else {
						showToast(StringDecoder.decode(""));
					}
					// The new avatar is shown right away; the IM user cache below is refreshed
					// with the current nickname and the new image.
					Uri uri = Uri
							.parse(CommonUtils.ensurePrefix((headicon)));
					headImage.setImageURI(uri);

					// 更新融云用户信息缓存
					RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + MyApplication.currentUser.getUserId().longValue(),
							MyApplication.currentUser.getNickname(), Uri.parse(headicon)));
				} else {
					showToast(result.getString(StringDecoder.decode("")));
				}
				break;

			case 112: // 保存个人资料
				// The loading view is dismissed before the status is checked, so it closes on
				// failure as well.
				dismissLoading();
				if (result.getJsonObject().optInt(StringDecoder.decode("")) == 0) {
					if (MyApplication.userDataConfig != null
							&& MyApplication.userDataConfig.isEnabled()) {
						showToast(StringDecoder.decode(""));
					} else {
						showToast(StringDecoder.decode(""));
					}
					// updateLocalUser sets nicknameChanged, so it must run before the check below;
					// saveUserData then persists the merged user and the cover image taken from
					// the response.
					updateLocalUser(ResponseParser.parseUser(obj));
					MyApplication.currentUser.setCoverImg(result.getJsonObject().optString(StringDecoder.decode("")));

					MyApplication.saveUserData();

					if (nicknameChanged) {
						RongIM.getInstance().refreshUserInfoCache(new UserInfo("" + MyApplication.currentUser.getUserId().longValue(),
								MyApplication.currentUser.getNickname(), Uri.parse(MyApplication.currentUser.getHeadImg())));
					}
					// The page closes only on a successful save; on failure it stays open with the
					// server's message.
					finish();
				} else {
					showToast(result.getString(StringDecoder.decode("")));
				}
				break;
			case 121: // 默认生日
				// If request 121 fails, defaultBirthday stays null.
				defaultBirthday = result.getJsonObject().optString(StringDecoder.decode(""));
				Logger.debug(StringDecoder.decode(""), defaultBirthday);
				break;

			default:
				break;
		}
	}

	/**
	 * 拍照
	 */
	private void openCamera() {
		// 拍照
		Intent intent = new Intent(StringDecoder.decode(""));
		// The file name includes the current time in milliseconds, so each capture goes to a new
		// file; imageUri is kept for the crop on result 1.
		imageUri = Uri.fromFile(new File(MyApplication.imageDir,
				StringDecoder
						.decode("")
						+ String.valueOf(System
						.currentTimeMillis())
						+ StringDecoder.decode("")));
		intent.putExtra(StringDecoder.decode(""), imageUri);
		// When no camera activity exists, the exception is only printed and the user sees nothing.
		try {
			intent.putExtra(StringDecoder.decode(""), true);
			startActivityForResult(intent, 1);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 从相册获取
	 */
	private void openGallery() {
		// 从相册获取
		Intent intent = new Intent(this, PhotoSelectorActivity.class);
		// The photo selector is started for result code 3 with a false boolean extra.
		intent.putExtra(StringDecoder.decode(""), false);

		startActivityForResult(intent, 3);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onConfigurationChanged(android.content.res.Configuration
	 * )
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only delegates to the superclass.
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 裁剪图片，结果写入新建的文件
	 */
	private void cropImage(int width, int height, int requestCode) {
		// A new timestamped output file is made for each crop and its Uri is passed to the crop
		// activity as an extra.
		cropFile = new File(MyApplication.imageDir, StringDecoder.decode("") + String.valueOf(System.currentTimeMillis())
				+ StringDecoder.decode(""));
		Uri cropUri = Uri.fromFile(cropFile);
		Intent intent = new Intent(StringDecoder.decode(""));
		intent.setDataAndType(imageUri, StringDecoder.decode(""));
		intent.putExtra(StringDecoder.decode(""), StringDecoder.decode(""));
		// If no activity can handle the crop intent, a toast is shown and no result 4 ever
		// arrives.
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
		int size = list.size();
		if (size == 0) {
			Toast.makeText(this, StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
		} else {
			// Both callers pass 720 for width and height; the two 1 values and the flags are
			// passed as extras alongside them.
			intent.putExtra(StringDecoder.decode(""), 1);
			intent.putExtra(StringDecoder.decode(""), 1);
			intent.putExtra(StringDecoder.decode(""), width);
			intent.putExtra(StringDecoder.decode(""), height);
			intent.putExtra(StringDecoder.decode(""), true);
			intent.putExtra(StringDecoder.decode(""), true);
			intent.putExtra(StringDecoder.decode(""), cropUri);
			intent.putExtra(StringDecoder.decode(""), false);
			intent.putExtra(StringDecoder.decode(""), Bitmap.CompressFormat.JPEG
					.toString());
			startActivityForResult(intent, requestCode);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed to goBack without calling the superclass, and false is returned
		// for every key.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:// 返回
				goBack();
				break;
		}
		return false;
	}

	/**
	 * Hides the keyboard, then moves focus to the root layout so a pending nickname edit is
	 * committed before the summaries are compared.
	 */
	private void goBack() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder
					.decode(""));
			imm.hideSoftInputFromWindow(nicknameEdit.getWindowToken(), 0);
		} catch (Exception e) {
		}
		editorLayout.setFocusable(true);
		editorLayout.setFocusableInTouchMode(true);
		editorLayout.requestFocus();

		boolean changed = !TextUtils.equals(user.toSummary(),
				MyApplication.currentUser.toSummary());

		if (changed) {
			showExitConfirm();
		} else {
			finish();
		}
	}

	/**
	 * 显示退出确认框
	 */
	private void showExitConfirm() {
		// Confirming saves the edits with request 112, and onSuccess finishes on success;
		// cancelling finishes and discards them.
		ConfirmDialog2 dialog = new ConfirmDialog2(getActivity());
		dialog.setContent(StringDecoder.decode(""), StringDecoder.decode(""), null);
		dialog.setButtonText(StringDecoder.decode(""), StringDecoder
				.decode(""));
		dialog.setOnConfirmListener(new ConfirmDialog2.OnConfirmListener() {
			@Override
			public void onConfirm() {
				showProgress(StringDecoder.decode(""), "");

				// An address id of 0 is replaced by null before the working copy is sent.
				if (user.getAddressId() != null && user.getAddressId() == 0) {
					user.setAddressId((Integer) null);
				}

				RequestFactory.buildUserInfoRequest(
						MyApplication.getCurrentUserId(),
						MyApplication.getCurrentUserPhone(),
						user).execute(getActivity(), 112);
			}

			@Override
			public void onCancel() {
				finish();
			}
		});
		dialog.show();
	}

	/**
	 * nicknameChanged is decided before merging, by comparing the current nickname with the one in
	 * the response.
	 */
	private void updateLocalUser(User u) {
		if (!MyApplication.currentUser.getNickname().equals(u.getNickname())) {
			nicknameChanged = true;
		}
		// Each field overwrites the current user only when the response has a non-empty string or
		// non-null number, so omitted fields keep their old values; province and gender are not
		// among the merged fields.
		if (u != null) {
			if (!TextUtils.isEmpty(u.getNickname())) {
				MyApplication.currentUser
						.setNickname(u.getNickname());
			}
			if (!TextUtils.isEmpty(u.getMotto())) {
				MyApplication.currentUser
						.setMotto(u.getMotto());
			}
			if (!TextUtils.isEmpty(u.getCity())) {
				MyApplication.currentUser
						.setCity(u.getCity());
			}
			if (!TextUtils.isEmpty(u.getHeadImg())) {
				MyApplication.currentUser
						.setHeadImg(u.getHeadImg());
			}
			if (u.getIncome() != null) {
				MyApplication.currentUser.setIncome(u
						.getIncome());
			}
			if (u.getAge() != null) {
				MyApplication.currentUser
						.setAge(u.getAge());
			}
			if (u.getHometownCode() != null) {
				MyApplication.currentUser.setHometownCode(u.getHometownCode());
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#dispatchKeyEvent(android.view.KeyEvent)
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter and D-pad centre events are consumed before any view sees them, so they do nothing
		// in the nickname editor or on the buttons.
		int keyCode = event.getKeyCode();
		switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER:
				return true;
			default:
				break;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 显示软键盘
	 */
	private void showSoftKeyboard(View edit) {
		// Asks for the keyboard with flags 0 on the given view, which onClick has just focused.
		InputMethodManager imm = (InputMethodManager) getSystemService(StringDecoder.decode(""));
		imm.showSoftInput(edit, 0);
	}
}
