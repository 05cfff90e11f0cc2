/*
 * Collects a phone number, checks that it is non-empty and that it passes
 * CommonUtils.isPhoneNumber, then sends an exchange-bill request with request code 100 while a
 * loading dialog is shown. The reply arrives in onSuccess, which closes the loading dialog and
 * branches on the integer result code. Code 0 toasts the server message, passes a double from the
 * reply to MyApplication.saveCoordinates and closes the screen. Codes 4 and 5 open a
 * BillTipsDialog with different images, and any other code toasts the server message.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.module.pay.view.BillTipsDialog;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http2.JsonResult;

import org.json.JSONObject;

/**
 * @description 兑换页面界面
 */
public class ExchangeBillActivity extends BaseActivity implements View.OnClickListener {

    private TextView backButton, submitButton;
    private EditText phoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_bill);
        initViews();
    }

    private void initViews() {

        backButton = (TextView) findViewById(R.id.exchange_bill_back_btn);
        phoneEdit = (EditText) findViewById(R.id.exchange_bill_phone_et);
        submitButton = (TextView) findViewById(R.id.exchange_bill_submit_btn);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.exchange_bill_back_btn:
                finish();
                break;
            case R.id.exchange_bill_submit_btn:
                // Trimming before both checks means input made only of spaces counts as empty, and
                // the number sent has no surrounding whitespace.
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast(StringDecoder.decode(""));
                    return;
                }
                // Each failed check toasts and returns before the dialog or the request, so no
                // loading dialog is left open.
                if (!CommonUtils.isPhoneNumber(phone)) {
                    showToast(StringDecoder.decode(""));
                    return;
                }
                // The loading dialog opened here is closed by dismissLoading at the top of
                // onSuccess.
                showCustomDialog(null);
                RequestFactory.buildExchangeBillRequest(phone).execute(this.getActivity(), 100, StringDecoder.decode(""));
                break;
        }
    }

    @Override
    public void onSuccess(JsonResult jsonResult, int what) {
        dismissLoading();
        JSONObject jsonObject = jsonResult.getJsonObject();
        // optInt gives 0 when the key is missing or not numeric, so such a reply takes the case 0
        // branch.
        int code = jsonObject.optInt(StringDecoder.decode(""));
        switch (what) {
            // 100 matches the request code passed to execute; for any other request code only the
            // loading dialog is dismissed.
            case 100:
                switch (code) {
                    case 0:
                        showToast(jsonObject.optString(StringDecoder.decode("")));
                        MyApplication.saveCoordinates(null, jsonObject.optDouble(StringDecoder.decode("")));
                        finish();
                        break;
                    case 4:
                        new BillTipsDialog(this).setTips(R.drawable.coin_pop_pic3, StringDecoder.decode("")).show();
                        break;
                    case 5:
                        new BillTipsDialog(this).setTips(R.drawable.coin_pop_pic2, StringDecoder.decode("")).show();
                        break;
                    default:
                        showToast(jsonObject.optString(StringDecoder.decode("")));
                        break;
                }
                break;
        }
    }
}
