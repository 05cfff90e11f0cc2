/*
 * Lets the user submit an invitation code in one of two modes, chosen by a boolean intent extra
 * that onCreate reads. In skippable mode the back control is hidden and the hardware back key is
 * swallowed. The user then leaves through the skip text or a successful bind, and both open
 * HallActivity. In the other mode the skip text is hidden, and success or back simply finishes the
 * page. Submitting sends request 333, whose reply comes back through onSuccess.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.module.hall.activity.HallActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http2.JsonResult;

import org.json.JSONObject;

/**
 * <p>
 * Description: The Bind Invitation Code Activity
 */
public class BindInvitationCodeActivity extends BaseActivity implements View.OnClickListener {
    private TextView skipText;
    private EditText codeEdit;
    private Button submitButton;
    private LinearLayout backLayout;
    /**
     * Set from the intent before initViews runs, so the visibility choice there depends on
     * onCreate reading it first; it stays false when the extra is absent.
     */
    private boolean skippable;
    private String invitationCode;

    public BindInvitationCodeActivity() {
        this.skippable = false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        skippable = getIntent().getBooleanExtra(StringDecoder.decode(""), false);
        setContentView(R.layout.yh_user_bind_invitation_code);
        initViews();
    }

    private void initViews() {
        backLayout = findViewById(R.id.bind_invitation_code_back_ly);
        skipText = findViewById(R.id.bind_invitation_code_skip_tv);
        codeEdit = findViewById(R.id.bind_invitation_code_edt);
        submitButton = findViewById(R.id.bind_invitation_code_btn);

        backLayout.setOnClickListener(this);
        skipText.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Exactly one of the back control and the skip text stays visible: skippable hides back,
        // otherwise skip is hidden.
        if (skippable) backLayout.setVisibility(View.GONE);
        else skipText.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bind_invitation_code_back_ly:
                finish();
                break;
            case R.id.bind_invitation_code_skip_tv:
                openPage(HallActivity.class);
                break;
            case R.id.bind_invitation_code_btn:
                // Kept in a field rather than a local because onSuccess needs the submitted code
                // later to store it on the current user.
                invitationCode = codeEdit.getText().toString();
                // An empty field only shows a toast and sends no request; the text is not trimmed,
                // so a code made of spaces is sent as typed.
                if (TextUtils.isEmpty(invitationCode)) {
                    showToast(StringDecoder.decode(""));
                    break;
                } else {
                    showCustomDialog(null);
                    // The id 333 is how onSuccess recognises this reply, and the loading dialog
                    // opened just above is dismissed there.
                    RequestFactory.buildInvitationCodeRequest(invitationCode).execute(getActivity(), 333);
                    break;
                }
        }
    }

    @Override
    public void onSuccess(JsonResult jsonresult, int requestId) {
        JSONObject jsonobject = jsonresult.getJsonObject();
        switch (requestId) {
            case 333:
                dismissLoading();
                // A result code of 0 counts as success: the code is written into the current
                // user's bio field and persisted, then the page moves on. Any other code shows the
                // server's message and keeps the page open.
                if (jsonobject.optInt(StringDecoder.decode("")) == 0) {
                    MyApplication.currentUser.setBio(invitationCode);
                    MyApplication.saveUserData();
                    if (skippable)
                        openPage(HallActivity.class);
                    else
                        finish();
                } else {
                    showToast(jsonresult.getString(StringDecoder.decode("")));
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent keyevent) {
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes the back key in skippable mode, so the user can leave
                // only through skip or a successful bind.
                if (skippable)
                    return true;
                else
                    return super.onKeyDown(keycode, keyevent);
            default:
                return super.onKeyDown(keycode, keyevent);
        }
    }
}
