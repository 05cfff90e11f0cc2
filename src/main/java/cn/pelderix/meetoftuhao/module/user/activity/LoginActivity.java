/*
 * Signs the user in with a login name and password and routes them onward. onCreate reads an
 * optional target page class from the intent and fires a bare request 122, whose successful reply
 * saves a boolean setting. onResume refills the last stored login name and its avatar, and a
 * TextWatcher keeps that avatar only while the typed name matches. The login request 22 returns
 * through onSuccess to handleLoginResult. That method stores the user and session data, sends two
 * broadcasts to Receiver and opens the target page, HallActivity by default, clearing the task
 * above it. A boolean intent extra decides whether back restarts the app or just closes the page.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.hall.activity.HallActivity;
import cn.pelderix.meetoftuhao.net.NetworkUtils;
import cn.pelderix.meetoftuhao.recevier.Receiver;
import cn.pelderix.meetoftuhao.utils.DateUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http2.JsonResult;
import frame.image.ImageLoader;
import frame.util.Logger;
import frame.util.NetUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity {
    private EditText loginNameEdit;
    private EditText passwordEdit;
    private ImageView headImage;
    /**
     * Page to open after login; null when the intent carries no such extra, in which case
     * HallActivity is used instead.
     */
    protected Class targetClass;
    private Button loginButton;
    private TextView forgetPasswordText;
    /**
     * Loaded in onResume and compared by loginNameWatcher; it and savedHeadUrl fall back to empty
     * strings when nothing was stored.
     */
    private String savedLoginName;
    private String savedHeadUrl;
    private LinearLayout backLayout;


    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.yh_user_login);
        targetClass = (Class) getIntent().getSerializableExtra(StringDecoder.decode(""));
        initViews();
        RequestFactory.buildBareRequest().execute(getActivity(), 122, StringDecoder.decode(""));
    }

    @Override
    protected void onResume() {
        super.onResume();
        savedLoginName = NetUtil.getString(StringDecoder.decode(""), "");
        savedHeadUrl = NetUtil.getString(StringDecoder.decode(""), "");
        // With no stored name nothing is changed, so the field and head image stay as laid out.
        if (!"".equals(savedLoginName)) {
            loginNameEdit.setText(savedLoginName);
            if (!"".equals(savedHeadUrl))
                new ImageLoader(savedHeadUrl, StringDecoder.decode(""), 0).display(headImage, R.drawable.btn_headportrait, 200);
            else
                headImage.setImageResource(R.drawable.btn_headportrait);
        }
    }

    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == loginButton.getId()) {
                String loginName = loginNameEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                // Checks run in order after trimming both fields: empty name, then empty password,
                // then network. The loading dialog is shown and request 22 sent only when all
                // three pass.
                if (loginName.equals("")) showToast(StringDecoder.decode(""));
                else if (password.equals("")) showToast(StringDecoder.decode(""));
                else if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    showLoading(StringDecoder.decode(""));
                    RequestFactory.buildLoginRequest(loginName, password).execute(getActivity(), 22, StringDecoder.decode(""));
                } else {
                    // Without a network the dialog is dismissed and a toast shown, and no request
                    // goes out.
                    dismissLoading();
                    showToast(StringDecoder.decode(""));
                }
            }
        }
    };

    TextWatcher loginNameWatcher = new TextWatcher() {
        // Holds the latest text from onTextChanged, which the framework calls before
        // afterTextChanged, so it is set by the time afterTextChanged reads it.
        private CharSequence previousText;
        @Override
        public void onTextChanged(CharSequence charsequence, int start,
                                  int before, int changeCount) {
            previousText = charsequence;
        }

        @Override
        public void beforeTextChanged(CharSequence charsequence, int start,
                                      int before, int changeCount) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The stored avatar is shown only when the typed name equals a non-empty stored name;
            // any other text resets the default head image. When the names match but no URL was
            // stored, the current image is left as it is.
            if (previousText.toString().equals(savedLoginName)
                    && !"".equals(savedLoginName)) {
                if (!"".equals(savedHeadUrl))
                    new ImageLoader(savedHeadUrl, StringDecoder.decode(""), 0)
                            .display(headImage, R.drawable.btn_headportrait, 100);
            }else {
                headImage.setImageResource(R.drawable.btn_headportrait);
            }
        }
    };

    private void initViews() {
        forgetPasswordText = findViewById(R.id.login_forget_tx);
        loginNameEdit = findViewById(R.id.login_loginName_et);
        passwordEdit = findViewById(R.id.login_password_et);
        headImage = findViewById(R.id.login_head_img);
        loginButton = findViewById(R.id.login_login_btn);
        loginNameEdit.addTextChangedListener(loginNameWatcher);
        loginButton.setOnClickListener(loginClickListener);
        forgetPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPageClearTop(FindPassActivity.class);
            }
        });
        backLayout = findViewById(R.id.user_login_back_ly);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The boolean extra chooses restarting the app from this activity over simply
                // finishing it; the hardware back key checks the same extra.
                if(getIntent().getBooleanExtra(StringDecoder.decode(""), false))
                    MyApplication.restartFromActivity(getActivity());
                else
                    finish();
            }
        });
    }

    @Override
    public void onSuccess(JsonResult jsonresult, int requestId) {
        JSONObject loginResponse = jsonresult.getJsonObject();
        // The loading dialog is dismissed for every reply, including request 122, which never
        // opened it.
        dismissLoading();
        int resultCode = loginResponse.optInt(StringDecoder.decode(""));
        // Request 122 saves a boolean from its reply only when the code is 0, and ignores
        // failures. Every other id is treated as a login reply: a non-zero code shows the server
        // message, and 0 goes on to handleLoginResult.
        if (requestId == 122) {
            if (resultCode == 0)
                NetUtil.save(StringDecoder.decode(""), loginResponse.optBoolean(StringDecoder.decode("")));
        } else {
            if (resultCode != 0) {
                showToast("" + loginResponse.optString(StringDecoder.decode("")));
                return;
            }else {
                handleLoginResult(requestId, loginResponse);
            }
        }
    }

    void handleLoginResult(int requestId, JSONObject loginResponse) {
        String avatar = loginResponse.optString(StringDecoder.decode(""));
        String phone = loginResponse.optString(StringDecoder.decode(""));

        // The avatar and phone read from the reply are set on the parsed user before it becomes
        // MyApplication.currentUser and is saved.
        User user = ResponseParser.parseUser(loginResponse);
        user.setHeadImg(avatar);
        user.setPhone(phone);
        MyApplication.currentUser = user;
        MyApplication.saveUserData();
        MyApplication.initRongListeners();
        // Session dates, the login name and the cover image are stored, and both broadcasts go out
        // only after the new user has been saved.
        saveLoginInfo(loginResponse.optString(StringDecoder.decode("")));
        NetUtil.save(StringDecoder.decode(""), readText(loginNameEdit));
        NetUtil.save(StringDecoder.decode(""), user.getCoverImg());
        Intent intent = new Intent(LoginActivity.this, Receiver.class);
        intent.setAction(StringDecoder.decode(""));
        sendBroadcast(intent);
        Intent intent1 = new Intent(LoginActivity.this, Receiver.class);
        intent1.setAction(StringDecoder.decode(""));
        Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));
        sendBroadcast(intent1);
        // A positive gold count stores the number 2 under a setting; otherwise that setting is
        // left untouched.
        if (MyApplication.hasPositiveGoldCount()) {
            NetUtil.save(StringDecoder.decode(""), 2);
        }

        // Both branches open the same page and finish. While the flag is not yet stored, the user
        // id and avatar are also saved and the flag is written as true, so this extra work is
        // skipped on later logins.
        if (!NetUtil.contains(StringDecoder.decode(""))) {
            MyApplication.saveUserId(user.getUserId());
            MyApplication.saveStoredValue(avatar);
            openPageClearTop(targetClass != null ? targetClass : HallActivity.class);
            NetUtil.save(StringDecoder.decode(""), true);
            finish();
        } else {
            openPageClearTop(targetClass != null ? targetClass : HallActivity.class);
            finish();
        }
    }

    /**
     * Stores three values: the reformatted server date, the raw server date and today's date
     * formatted on the device. exitFlag is true only when today's string equals the reformatted
     * server date, so it relies on both formats producing matching text.
     */
    private void saveLoginInfo(String serverDate) {
        String formattedDate = DateUtils.reformatDate(serverDate, StringDecoder.decode(""));
        SimpleDateFormat dateformat = new SimpleDateFormat(StringDecoder.decode(""), Locale.getDefault());
        String today = dateformat.format(new Date());
        NetUtil.save(StringDecoder.decode(""), formattedDate);
        NetUtil.save(StringDecoder.decode(""), serverDate);
        NetUtil.save(StringDecoder.decode(""), today);

        if (today.equals(formattedDate))
            MyApplication.exitFlag = true;
        else
            MyApplication.exitFlag = false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        Logger.log(StringDecoder.decode(""), getIntent().getBooleanExtra(StringDecoder.decode(""), false) + "");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With the extra set, back restarts the app and the key is still passed to the
                // base class afterwards; without it the base class handles back as usual.
                if (getIntent().getBooleanExtra(StringDecoder.decode(""), false))
                    MyApplication.restartFromActivity(getActivity());
                break;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
