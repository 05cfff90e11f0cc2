/*
 * Shows the cash-account settings screen and decides whether the bound-phone row or the
 * bind-new-phone row is visible. onCreate inflates the layout, and initViews hides both phone rows
 * and wires clicks to one shared listener. onResume reads a stored phone value through NetUtil and
 * shows exactly one of the two rows. handleResponse makes the same either/or choice from a phone
 * field in a response with request code 111. The listener finishes the screen or opens the
 * password-change or phone-binding screen.
 */
package cn.pelderix.meetoftuhao.module.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.module.user.activity.PhoneBoundActivity;

import frame.util.NetUtil;

import org.json.JSONObject;

public class CashSetActivity extends BaseActivity {

    private LinearLayout returnLayout;
    private RelativeLayout accountLayout, passwordLayout;
    private RelativeLayout bindPhoneLayout;
    /**
     * Phone value from the last successful code-111 response, or null when that response had no
     * such field.
     */
    private String phoneNumber;
    private TextView bindPhoneText;
    private RelativeLayout newBindPhoneLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_pay_cash_account_set);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once in onCreate, so a value stored while another
        // screen was on top appears when the user returns.
        String phone = NetUtil.getString(StringDecoder.decode(""));
        bindPhoneText.setText(phone);
        // The two rows use opposite conditions. An empty or missing value shows only the bind-new
        // row, and any non-empty value shows only the bound row with its number.
        bindPhoneLayout.setVisibility(TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE);
        newBindPhoneLayout.setVisibility(TextUtils.isEmpty(phone) ? View.VISIBLE : View.GONE);
    }

    private void initViews() {
        returnLayout = (LinearLayout) findViewById(R.id.pay_account_set_return_ll);
        returnLayout.setOnClickListener(clickListener);

        accountLayout = (RelativeLayout) findViewById(R.id.pay_account_set_account_rl);
        accountLayout.setOnClickListener(clickListener);

        passwordLayout = (RelativeLayout) findViewById(R.id.pay_account_set_password_rl);
        passwordLayout.setOnClickListener(clickListener);

		//绑定手机
        bindPhoneLayout = (RelativeLayout) findViewById(R.id.pay_account_bind_phone_rl);
        // Both phone rows start hidden so neither appears before onResume reads the stored value
        // and picks one.
        bindPhoneLayout.setVisibility(View.GONE);
        bindPhoneText = (TextView)findViewById(R.id.pay_account_bind_phone_tx);

        newBindPhoneLayout = (RelativeLayout) findViewById(R.id.pay_bind_phone_new_rl);
        newBindPhoneLayout.setVisibility(View.GONE);
        newBindPhoneLayout.setOnClickListener(clickListener);

    }

    /**
     * One listener serves every clickable view here and dispatches on the view id; ids without a
     * case fall to default and do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.pay_account_set_return_ll:
                    CashSetActivity.this.finish();
                    break;

                case R.id.pay_account_set_password_rl:
                    openPage(ChangePasswordActivity.class);
                    break;

                case R.id.pay_bind_phone_new_rl:
                    openPage(PhoneBoundActivity.class);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void handleResponse(JSONObject jsonObject, int errorCode, int requestCode) {
        super.handleResponse(jsonObject, errorCode, requestCode);
        // Only request code 111 is handled here; every code has already gone through the base
        // class call above.
        switch (requestCode) {
            case 111:
                dismissLoading();
                if (errorCode == 0) {

                    // A null fallback lets a missing field be told apart from a present one, and
                    // that choice picks which row is shown below.
                    phoneNumber = jsonObject.optString(StringDecoder.decode(""), null);
                    if (phoneNumber == null) {
                        bindPhoneLayout.setVisibility(View.GONE);
                        newBindPhoneLayout.setVisibility(View.VISIBLE);
                    } else {
                        newBindPhoneLayout.setVisibility(View.GONE);
                        bindPhoneLayout.setVisibility(View.VISIBLE);
                        bindPhoneText.setText("" + phoneNumber);

                    }
                }
                break;


            default:
                break;
        }
    }

}
