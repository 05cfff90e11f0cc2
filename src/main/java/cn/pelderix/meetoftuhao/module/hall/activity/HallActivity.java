/*
 * Runs the hall screen. A user who is not logged in is sent to the login guard and the screen
 * closes. Otherwise the screen either asks for a hometown in a dialog or goes straight to building
 * a one-page ViewPager that holds a HallFragment. Both paths end by posting message 50 to the
 * main-thread handler, which builds the pager and sets the top-right price text. On every resume
 * the screen refreshes the bottom call bar and sends a heartbeat request when a stored string
 * differs from today's date plus the user id; a reply with code 0 or 2 stores that date-plus-id
 * string again.
 */
package cn.pelderix.meetoftuhao.module.hall.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseWithRedActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.module.agoracall.signaling.CallHelper;
import cn.pelderix.meetoftuhao.module.base.view.BottomCallBar;
import cn.pelderix.meetoftuhao.module.hall.adapter.HallFragmentPagerAdapter;
import cn.pelderix.meetoftuhao.module.hall.fragment.HallFragment;
import cn.pelderix.meetoftuhao.module.user.dialog.HometownDialog;
import cn.pelderix.meetoftuhao.utils.LoginGuard;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http2.JsonResult;
import frame.util.NetUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HallActivity extends BaseWithRedActivity {

    private ViewPager viewPager;
    private FragmentPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private HallFragment hallFragment;
    private boolean configReady;
    private HometownDialog hometownDialog;
    private String[] placeInfo;

    private TextView topRightText;
    /**
     * Message 50 is the only case handled. It is posted from onCreate and from the hometown
     * listener, so the pager is only built once a hometown is known or the check is skipped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 50: {
                    initPager();
                    updateTopRightText();
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Check user login state
        if (MyApplication.currentUser == null) {
            // After redirecting, finish and return so that setContentView and bindViews never run
            // for a user who is not logged in.
            LoginGuard.startActivityOrLogin(getActivity(), HallActivity.class);
            finish();
            return;
        }

        setContentView(R.layout.yh_hall_main_layout);
        bindViews();

        // The intent extra defaults to false; when it is true the hometown dialog is skipped
        // whatever values are stored.
        configReady = getIntent().getBooleanExtra(StringDecoder.decode(""), false);
        if (!configReady && ((TextUtils.isEmpty(MyApplication.getStoredValueF())
                && TextUtils.isEmpty(MyApplication.getStoredValueG())) || TextUtils
                .isEmpty(MyApplication.getStoredValueI()))) {
            showHometownDialog();
        } else {
            handler.obtainMessage(50).sendToTarget();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // bottomBar is an inherited field that bindViews assigns; it is refreshed with its own
        // current state.
        bottomBar.refresh(bottomBar.state);

        // Send daily request
        if (needsDailySync()) {
            sendDailyRequest();
        }
    }

    /**
     * Returns false when there is no user. Otherwise it returns true whenever the stored string is
     * not exactly the formatted date followed by the user id, for example on a first launch when
     * nothing is stored yet.
     */
    private Boolean needsDailySync() {
        if (MyApplication.currentUser == null) {
            return false;
        }
        String today = new SimpleDateFormat(StringDecoder.decode("")).format(new Date());
        String userId = "" + MyApplication.currentUser.getUserId();
        String lastSyncKey = NetUtil.getString(StringDecoder.decode(""));
        return !(today + userId).equals(lastSyncKey);
    }

    private void sendDailyRequest() {
        if (MyApplication.currentUser != null) {
            // Action 88 routes the reply to the case 88 branch of onSuccess, which decides whether
            // the daily string is stored.
            RequestFactory.buildHeartbeatRequest().execute(getActivity(), 88);
        }
    }

    @Override
    public void refreshData() {
    }

    private void bindViews() {
        topRightText = (TextView) findViewById(R.id.yh_hall_main_top_right_tv);
        viewPager = (ViewPager) findViewById(R.id.yh_hall_main_pager);
        // The bar wraps the included layout view, and onResume depends on it.
        bottomBar = new BottomCallBar(getActivity(), findViewById(R.id.yh_bottom_call_bar_layout));
    }

    private void updateTopRightText() {
        // When calls are unavailable or the user is premium, fixed decoded text is shown instead
        // of a price.
        if (!CallHelper.isCallAvailable() || CallHelper.isPremiumUser()) {
            topRightText.setText(StringDecoder.decode(""));
            return;
        }

        // The call price is formatted with a DecimalFormat pattern, then a decoded separator and
        // the formatDuration result are appended.
        String priceText = new DecimalFormat(StringDecoder.decode("")).format(
                MyApplication.userDataConfig.getCallPrice()) + StringDecoder.decode("") + formatDuration();
        topRightText.setText(priceText);
    }

    private String formatDuration() {
        String duration = "";
        if (MyApplication.userDataConfig.getCallDuration() / 60 > 1) {
            duration = "" + MyApplication.userDataConfig.getCallDuration() / 60;
        }
        if (MyApplication.userDataConfig.getCallDuration() % 60 == 0) {
            duration += StringDecoder.decode("");
        } else {
            duration = MyApplication.userDataConfig.getCallDuration() + StringDecoder.decode("");
        }
        return duration;
    }

    /**
     * Each message 50 builds a new fragment list and adapter holding exactly one HallFragment,
     * shown as page 0.
     */
    private void initPager() {
        fragments = new ArrayList<>();
        hallFragment = new HallFragment();
        fragments.add(hallFragment);

        pagerAdapter = new HallFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    private void showHometownDialog() {
        // The return value is discarded; the listener below later reads MyApplication.cityCodeMap.
        MyApplication.getCityCodeMap();
        hometownDialog = new HometownDialog(HallActivity.this, R.style.Dialog, StringDecoder.decode(""));
        hometownDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed on key-up and goes to handleBackPress, so the back key never
                // just closes the dialog.
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() ==
                        KeyEvent.ACTION_UP) {
                    handleBackPress();
                    return true;
                }
                return false;
            }
        });
        hometownDialog.setListener(new HometownDialog.OnHometownSelectListener() {
            @Override
            public void onHometownSelected(String province, String city) {
                // Set user attributes
                if (!province.equals(StringDecoder.decode("")) && !province.equals(
                        StringDecoder.decode(""))) {
                    // Unless the province equals one of the two decoded values, the place array is
                    // looked up by province; otherwise it is looked up by city.
                    placeInfo = MyApplication.cityCodeMap.get(province);
                    NetUtil.putString(StringDecoder.decode(""), province);
                } else {
                    placeInfo = MyApplication.cityCodeMap.get(city);
                    NetUtil.putString(StringDecoder.decode(""), city);
                }
                // placeInfo needs at least two entries; index 1 is stored before index 0.
                NetUtil.putString(StringDecoder.decode(""), placeInfo[1]);
                NetUtil.putString(StringDecoder.decode(""), placeInfo[0]);

                // The decoded suffix is appended only when it is missing, so the stored city
                // always ends with it.
                if (!city.endsWith(StringDecoder.decode(""))) {
                    city += StringDecoder.decode("");
                }
                NetUtil.putString(StringDecoder.decode(""), city);
                NetUtil.putString(StringDecoder.decode(""), "");
                NetUtil.putString(StringDecoder.decode(""), city);

                if (MyApplication.getCurrentUserId() != null) {
                    // Action 666 has no case in onSuccess here, so this activity ignores the
                    // reply.
                    RequestFactory.buildBaseRequest().execute(getActivity(), 666);
                }

                // Builds the pager only after the place values are stored, the same result the
                // onCreate else branch reaches directly.
                handler.obtainMessage(50).sendToTarget();
            }
        });
        hometownDialog.show();
    }

    @Override
    public void onSuccess(JsonResult jr, int action) {
        jr.getJsonObject();
        switch (action) {
            case 88:
                dismissLoading();
                // Codes 0 and 2 both store today's date followed by the user id; any other code
                // shows the reply's message as a toast.
                if (jr.getJsonObject().optInt(StringDecoder.decode("")) == 0) {
                    String today = new SimpleDateFormat(StringDecoder.decode("")).format(new Date());
                    String userId = "" + MyApplication.currentUser.getUserId();
                    NetUtil.putString(StringDecoder.decode(""), today + userId);
                } else if (jr.getJsonObject().optInt(StringDecoder.decode("")) == 2) {
                    String today2 = new SimpleDateFormat(StringDecoder.decode("")).format(new Date());
                    String userId2 = "" + MyApplication.currentUser.getUserId();
                    NetUtil.putString(StringDecoder.decode(""), today2 + userId2);
                } else {
                    showToast(jr.getJsonObject().optString(StringDecoder.decode("")));
                }
                break;

            default:
                break;
        }
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        // Every key-down is handed to handleBackPress and reported as consumed.
        handleBackPress();
        return true;
    }

}
