/*
 * Screen for claiming a phone-credit top-up. Each onResume shows a loading dialog and sends a
 * status request with id 111. When the claim button is pressed, the entered number is checked and
 * confirmed in a ConfirmDialog, and then a claim request is sent with id 222. onSuccess closes the
 * loading dialog and stops with a toast on a nonzero code. Otherwise, for id 111 a status value
 * from 1 to 5 picks which layouts, texts, progress and button state appear. For id 222 it stores
 * the number per user and closes the screen. The phone field links the click handler, the confirm
 * callback and the 222 result.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.module.base.view.ConfirmDialog;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http2.JsonResult;
import frame.util.NetUtil;

import org.json.JSONObject;

/**
 * 电话费充值界面
 *
 */
public class PrepaidActivity extends BaseActivity {
    private LinearLayout returnLayout, aboveLayout, belowLayout, noReceiveLayout;
    private TextView repeatText;
    private EditText phoneEdit;
    private Button billButton, vipButton;
    /**
     * ClipDrawable levels run from 0 to 10000, so the progress image shows the share of the level
     * over 10000.
     */
    ClipDrawable proportionDrawable;
    private ImageView proportionImage;
    private TextView statusText, priceText, proportionText, timeText, detailsText;
    private RelativeLayout proportionLayout;
    private ConfirmDialog dialog;
    /**
     * Set when the claim button is pressed, then read again in onConfirm and in the 222 result, so
     * the number saved is the one last submitted.
     */
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prepaid_main);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading dialog shown here is closed in onSuccess when the status reply arrives.
        showCustomDialog("");
        RequestFactory.buildStatusRequest().execute(getActivity(), 111);
        // A confirm dialog still open from an earlier visit is closed, so no old confirmation
        // stays pending over the refreshed status.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        returnLayout = (LinearLayout) findViewById(R.id.prepaid_return_ll);
        returnLayout.setOnClickListener(clickListener);
        //上半部分
        aboveLayout = (LinearLayout) findViewById(R.id.prepaid_above_ll);
        //下半部分
        belowLayout = (LinearLayout) findViewById(R.id.prepaid_below_ll);
        belowLayout.setOnClickListener(clickListener);
        //vip 布局
        noReceiveLayout = (LinearLayout) findViewById(R.id.prepaid_noreceive_ll);
        //再来一单
        repeatText = (TextView) findViewById(R.id.prepaid_repeat_tx);
        //电话费输入框
        phoneEdit = (EditText) findViewById(R.id.prepaid_phone_et);
        //申领按钮
        billButton = (Button) findViewById(R.id.prepaid_bill_btn);
        billButton.setOnClickListener(clickListener);
        //vip按钮
        vipButton = (Button) findViewById(R.id.prepaid_vip_btn);
        vipButton.setOnClickListener(clickListener);
        //上半部分进度条
        proportionImage = (ImageView) findViewById(R.id.prepaid_proportion_img);
        statusText = (TextView) findViewById(R.id.prepaid_status_tx);
        priceText = (TextView) findViewById(R.id.prepaid_price_tx);
        timeText = (TextView) findViewById(R.id.prepaid_time_tx);

        //下半部分
        proportionLayout = (RelativeLayout) findViewById(R.id.prepaid_proportion_rl);
        proportionText = (TextView) findViewById(R.id.prepaid_proportion_tx);
        detailsText = (TextView) findViewById(R.id.prepaid_details_tx);
        detailsText.setOnClickListener(clickListener);
        // The cast needs the layout's image source to be a clip drawable, or a ClassCastException
        // is thrown when the screen is created.
        proportionDrawable = (ClipDrawable) proportionImage.getDrawable();
    }

    /**
     * 处理状态查询和申领请求的结果
     */
    @Override
    public void onSuccess(JsonResult r, int rid) {
        super.onSuccess(r, rid);
        JSONObject jo = r.getJsonObject();
        // Loading is dismissed before the code check, so it closes on both the error path and the
        // success path.
        dismissLoading();
        // On a nonzero code the server message is shown and nothing else changes. For a claim,
        // that means the screen stays open and the number is not saved.
        if (jo.optInt(StringDecoder.decode("")) != 0) {
            showToast(jo.optString(StringDecoder.decode("")));
            return;
        }
        switch (rid) {
            case 111:
                // In status 1 both halves are shown, the progress bar is hidden and the claim
                // button keeps its enabled state.
                if (jo.optInt(StringDecoder.decode("")) == 1) {
                    aboveLayout.setVisibility(View.VISIBLE);
                    belowLayout.setVisibility(View.VISIBLE);
                    proportionLayout.setVisibility(View.GONE);
                    statusText.setText(StringDecoder.decode(""));
                    priceText.setText(StringDecoder.decode(""));
                    timeText.setText(StringDecoder.decode("") + jo.optString(StringDecoder.decode("")) + StringDecoder.decode("") + jo.optString(StringDecoder.decode("")));
                    // The phone box is cleared when the returned number equals a fixed value, and
                    // is otherwise filled with the returned number. All three claimable statuses
                    // repeat this check.
                    if (jo.optString(StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
                        phoneEdit.setText("");
                    } else {
                        phoneEdit.setText(jo.optString(StringDecoder.decode("")));
                    }
                    detailsText.setVisibility(View.VISIBLE);
                } else if (jo.optInt(StringDecoder.decode("")) == 2) {
                    aboveLayout.setVisibility(View.VISIBLE);
                    statusText.setText(StringDecoder.decode(""));
                    priceText.setVisibility(View.GONE);
                    timeText.setText(StringDecoder.decode("") + jo.optString(StringDecoder.decode("")) + StringDecoder.decode("") + jo.optString(StringDecoder.decode("")));
                    billButton.setBackgroundResource(R.drawable.btn_withdrawal_grey);
                    billButton.setEnabled(false);
                    if (jo.optString(StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
                        phoneEdit.setText("");
                    } else {
                        phoneEdit.setText(jo.optString(StringDecoder.decode("")));
                    }
                    detailsText.setVisibility(View.VISIBLE);
                } else if (jo.optInt(StringDecoder.decode("")) == 3) {
                    aboveLayout.setVisibility(View.VISIBLE);
                    belowLayout.setVisibility(View.VISIBLE);
                    statusText.setText(StringDecoder.decode(""));
                    priceText.setText(StringDecoder.decode(""));
                    proportionText.setText(jo.optInt(StringDecoder.decode("")) + StringDecoder.decode("") + jo.optInt(StringDecoder.decode("")));
                    timeText.setText(StringDecoder.decode("") + jo.optString(StringDecoder.decode("")) + StringDecoder.decode("") + jo.optString(StringDecoder.decode("")));
                    // Integer division truncates, so 1 out of 3 gives level 3333.
                    proportionDrawable.setLevel(jo.optInt(StringDecoder.decode("")) * 10000 / jo.optInt(StringDecoder.decode("")));
                    billButton.setBackgroundResource(R.drawable.btn_withdrawal_grey);
                    billButton.setEnabled(false);
                    if (jo.optString(StringDecoder.decode("")).equals(StringDecoder.decode(""))) {
                        phoneEdit.setText("");
                    } else {
                        phoneEdit.setText(jo.optString(StringDecoder.decode("")));
                    }
                    detailsText.setVisibility(View.VISIBLE);
                } else if (jo.optInt(StringDecoder.decode("")) == 4) {
                    // Statuses 4 and 5 are handled the same way: they show the VIP prompt and hide
                    // the details link. Any other status value changes nothing on screen.
                    noReceiveLayout.setVisibility(View.VISIBLE);
                    vipButton.setVisibility(View.VISIBLE);
                    detailsText.setVisibility(View.GONE);
                } else if (jo.optInt(StringDecoder.decode("")) == 5) {
                    noReceiveLayout.setVisibility(View.VISIBLE);
                    vipButton.setVisibility(View.VISIBLE);
                    detailsText.setVisibility(View.GONE);
                }
                break;
            case 222:
                showToast(jo.optString(StringDecoder.decode("")));
                // The key includes the current user's id, so each user's last claimed number is
                // stored separately before the screen closes.
                NetUtil.saveString(StringDecoder.decode("") + MyApplication.currentUser.getUserId(), phone);
                finish();
                break;
        }
    }

    //统一的点击
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.prepaid_return_ll://返回
                    finish();
                    break;
                case R.id.prepaid_bill_btn://申领
                    // The number is checked in order: first for empty, then with
                    // CommonUtils.isPhoneNumber, and only a number that passes both opens the
                    // confirm dialog.
                    phone = readText(phoneEdit);
                    if (TextUtils.isEmpty(phone)) {
                        showToast(StringDecoder.decode(""));
                    } else {
                        if (!CommonUtils.isPhoneNumber(phone)) {
                            showToast(StringDecoder.decode(""));
                        } else {
                            // The dialog is built once, together with its fixed texts and cancel
                            // action. Later clicks reuse it.
                            if (dialog == null) {
                                dialog = new ConfirmDialog(PrepaidActivity.this, R.style.Dialog);
                                dialog.cancelButton.setText(StringDecoder.decode(""));
                                dialog.contentText.setText(StringDecoder.decode(""));
                                dialog.cancelButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                            // The message and confirm listener are set again on every click, so
                            // the dialog always shows and submits the number just entered.
                            dialog.setMessage(phone + StringDecoder.decode(""));
                            dialog  .setConfirmListener(new ConfirmDialog.ConfirmListener() {

                                @Override
                                public void onConfirm() {
                                    // onConfirm reads the phone field when it runs, then shows
                                    // loading and sends the claim request, whose reply arrives in
                                    // onSuccess as id 222.
                                    showCustomDialog("");
                                    RequestFactory.buildPrepaidRequest(phone).execute(getActivity(), 222);
                                }
                            });
                            dialog.show();
                        }
                    }
                    break;
                case R.id.prepaid_below_ll://进入钻石充值
                    openPage(NewMineFcoinActivity.class);
                    break;
                case R.id.prepaid_details_tx://进入详情
                    openPage(EventDetailsActivity.class);
                    break;
                case R.id.prepaid_vip_btn://进入vip充值
                    // Depending on hasPositiveGoldCount, this opens either the renewal page or the
                    // VIP page, which receives extras that include this activity's class. The
                    // screen closes in both cases.
                    if (MyApplication.hasPositiveGoldCount()) {
                        openPage(NewVipRenewActivity.class);
                    } else {
                        openPageWithTwoExtras(NewVipActivity.class, StringDecoder.decode(""), StringDecoder.decode(""), StringDecoder.decode(""), PrepaidActivity.class);
                    }
                    finish();
                    break;
            }
        }
    };
}
