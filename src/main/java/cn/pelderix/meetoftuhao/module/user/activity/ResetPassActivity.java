/*
 * Checks the new password on this screen, then sends it to the reset request together with the
 * phone number and code kept in NetUtil storage. The server's message is shown whatever the
 * outcome; only status 0 returns to LoginActivity.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.module.base.view.TopBarView;

import frame.http2.JsonResult;
import frame.util.NetUtil;

/**
 * Forgot password, second step: sets a new password for the phone and code that
 * FindPassActivity verified and saved, then goes back to the log-in screen.
 */
public class ResetPassActivity extends BaseActivity {
    private EditText passwordEdit;
    private EditText confirmEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pass);
        TopBarView topBar = new TopBarView(getActivity(), findViewById(R.id.yh_top));
        topBar.setup(Integer.valueOf(R.drawable.x_yh_top_back), getString(R.string.lbl_new_password));
        passwordEdit = (EditText) findViewById(R.id.reset_pass_password_et);
        confirmEdit = (EditText) findViewById(R.id.reset_pass_confirm_et);
        Button doneButton = (Button) findViewById(R.id.reset_pass_done_btn);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = readText(passwordEdit);
                // The checks run in order: an empty password first, then a confirmation that
                // differs. An empty confirmation under a non-empty password counts as a mismatch.
                if (password.length() == 0) {
                    showToast(getString(R.string.reset_pass_empty));
                } else if (!password.equals(readText(confirmEdit))) {
                    showToast(getString(R.string.reset_pass_mismatch));
                } else {
                    showCustomDialog(null);
                    // The phone and the code are not typed here; they are read back from NetUtil
                    // storage, so the request carries whatever the earlier step stored there.
                    RequestFactory.buildResetPasswordRequest(NetUtil.getString(StringDecoder.decode("")), password,
                            NetUtil.getString(StringDecoder.decode(""))).execute(getActivity(), 102);
                }
            }
        });
    }

    @Override
    public void onSuccess(JsonResult result, int requestCode) {
        dismissLoading();
        showToast(result.getString(StringDecoder.decode("")));
        if (result.getJsonObject().optInt(StringDecoder.decode("")) == 0) {
            // Goes to the log-in screen through openPageClearTop and closes this screen. On any
            // other status the user stays here to try again.
            openPageClearTop(LoginActivity.class);
            finish();
        }
    }
}
