/*
 * Lets a logged-in user change their password. When MyApplication has no current user, onCreate
 * hands off to login through LoginGuard and closes itself; otherwise it inflates the form, and
 * initViews binds every control to one click listener. The listener checks the old password, the
 * new password and then the password rule, in that order, before showing a progress indicator and
 * sending a change request tagged with code 111. onSuccess matches that code and dismisses the
 * indicator. On a zero status it shows a message and finishes; otherwise it shows the message
 * field from the response. A toggle icon switches the new-password field between masked and plain
 * text.
 */
package cn.pelderix.meetoftuhao.module.setting;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import cn.pelderix.meetoftuhao.module.user.activity.FindPassActivity;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.LoginGuard;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http2.JsonResult;

/**
 * 个人中心-账户设置-修该密码
 */
public class ChangePasswordActivity extends BaseActivity {

    private EditText oldPassword;
    private EditText newPassword;
    private LinearLayout backLayout;
    private Button backButton;
    private Button changeButton;
    private TextView forgetPasswordText;
    private ImageView passwordToggle; //设置密码明文显示图标

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check runs before setContentView, so a logged-out launch never inflates the layout;
        // finish() closes this instance after the login hand-off.
        if (MyApplication.currentUser == null) {
            LoginGuard.startActivityOrLogin(this.getActivity(), ChangePasswordActivity.class);
            finish();
        } else {
            setContentView(R.layout.yh_setting_changepassword);
            initViews();
        }
    }
    void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.setting_changepassword_back_ly);
        backLayout.setOnClickListener(clickListener);

        passwordToggle = (ImageView) findViewById(R.id.change_pass_new_img);
        newPassword = (EditText) findViewById(R.id.change_pass_new_et);
        oldPassword = (EditText) findViewById(R.id.change_pass_old_et);
        passwordToggle.setOnClickListener(clickListener);

        backButton = (Button) findViewById(R.id.setting_changepassword_back_btn);
        backButton.setOnClickListener(clickListener);

        changeButton = (Button) findViewById(R.id.setting_changepassword_change_btn);
        changeButton.setOnClickListener(clickListener);

        forgetPasswordText = (TextView) findViewById(R.id.setting_changepassword_forgetpaw_tx);
        forgetPasswordText.setOnClickListener(clickListener);


    }
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.setting_changepassword_back_ly:
                    ChangePasswordActivity.this.finish();
                    break;
                case R.id.setting_changepassword_back_btn:
                    ChangePasswordActivity.this.finish();
                    break;
                case R.id.change_pass_new_img:
                    // The view tag holds the toggle state, and true means the field is currently
                    // masked. Before any tap the tag is null and takes the else branch, so the
                    // first tap masks the field and the second shows plain text.
                    Boolean isShowPass = (Boolean) passwordToggle.getTag();
                    if (isShowPass != null && isShowPass) {
                        passwordToggle.setTag(false);
                        newPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        passwordToggle.setTag(true);
                        newPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // Puts the cursor after the last character so typing continues at the end once
                    // the display mode changes.
                    newPassword.setSelection(newPassword.getText().length());
                    break;
                case R.id.setting_changepassword_change_btn:
                     // Both inputs are trimmed, so a value of only spaces counts as empty. The
                     // checks run old, then new, then CommonUtils.isValidPassword, and only the
                     // first failure's toast is shown.
                     String newPwd = newPassword.getText().toString().trim();
                     String oldPwd = oldPassword.getText().toString().trim();
                     if (oldPwd.equals("")) {
                         showToast(StringDecoder.decode(""));
                     } else if (newPwd.equals("")) {
                         showToast(StringDecoder.decode(""));
                     }else if (!CommonUtils.isValidPassword(newPwd)) {
                         showToast(StringDecoder.decode(""));
                     }else {
                         showProgress(StringDecoder.decode(""), StringDecoder.decode(""));
                         // The request is sent only after all three checks pass; request code 111
                         // is the value onSuccess matches.
                         RequestFactory.buildChangePasswordRequest(oldPassword.getText().toString().trim(), newPassword.getText().toString().trim()).execute(getActivity(), 111, StringDecoder.decode(""));
                     }
                    break;
                case R.id.setting_changepassword_forgetpaw_tx:
                    // This screen is finished after the recovery page opens, so going back from
                    // there does not return to this form.
                    openPageClearTop(FindPassActivity.class);
                     finish();
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public void onSuccess(JsonResult jsonResult, int requestCode) {
        dismissLoading();
        if (requestCode == 111) {
            // A status of 0 means success. optInt returns 0 when the field is missing, so a
            // response without it also shows the success toast and closes the screen.
            if (jsonResult.getJsonObject().optInt(StringDecoder.decode("")) == 0) {
                showToast(StringDecoder.decode(""));
                finish();
            } else {
                showToast(jsonResult.getJsonObject().optString(StringDecoder.decode("")));
            }
        }
    }
}
