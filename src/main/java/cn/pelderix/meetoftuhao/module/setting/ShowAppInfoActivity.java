/*
 * Displays the analytics channel, lets the user pick a location stored as an integer from 0 to 12
 * through NetUtil, and offers restart and quit actions behind confirmation dialogs. onCreate binds
 * the views and listeners first and then syncs the radio group from the stored value. Because the
 * listener is already attached at that point, the sync fires onCheckedChanged, which writes the
 * same number back. syncLocationSelection and onCheckedChanged must map every number to the same
 * button, so any change to one switch has to be matched in the other.
 */
package cn.pelderix.meetoftuhao.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.config.Constants;
import cn.pelderix.meetoftuhao.module.base.view.ConfirmDialog2;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.NetUtil;

public class ShowAppInfoActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private LinearLayout backLayout;
    private TextView channelText;
    private RadioGroup locationGroup;
    private TextView restartText;
    private TextView quitText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yh_setting_show_appinfo_layout);
        initViews();
        // This has to run after initViews because it uses locationGroup. Its check() call goes
        // through onCheckedChanged and rewrites the stored value.
        syncLocationSelection();
    }

    private void initViews() {
        backLayout = (LinearLayout)findViewById(R.id.setting_show_appinfo_back_ly);
        channelText = (TextView)findViewById(R.id.setting_show_appinfo_channel_tv);
        locationGroup = (RadioGroup)findViewById(R.id.setting_show_appinfo_location_rg);
        restartText = (TextView)findViewById(R.id.setting_show_appinfo_restart_tv);
        quitText = (TextView)findViewById(R.id.setting_show_appinfo_quit_tv);

        // Joining with "" turns the value into text whatever its type. If it were an int passed to
        // setText directly, the setText(int) overload would treat it as a string resource id.
        channelText.setText("" + Constants.analyticsChannel);

        backLayout.setOnClickListener(this);
        restartText.setOnClickListener(this);
        quitText.setOnClickListener(this);
        locationGroup.setOnCheckedChangeListener(this);
    }

    private void syncLocationSelection() {
        // The stored index is read with a default of 0. Values 1 to 12 each select one button,
        // while 0 or anything else, such as 13 or -1, selects the default button.
        switch(NetUtil.getInt(StringDecoder.decode(""), 0)){
            case 1 :
                locationGroup.check(R.id.setting_show_appinfo_location_beij_rb);
                break;
            case 2 :
                locationGroup.check(R.id.setting_show_appinfo_location_shangh_rb);
                break;
            case 3 :
                locationGroup.check(R.id.setting_show_appinfo_location_guangz_rb);
                break;
            case 4 :
                locationGroup.check(R.id.setting_show_appinfo_location_shenz_rb);
                break;
            case 5 :
                locationGroup.check(R.id.setting_show_appinfo_location_tianj_rb);
                break;
            case 6 :
                locationGroup.check(R.id.setting_show_appinfo_location_chengd_rb);
                break;
            case 7 :
                locationGroup.check(R.id.setting_show_appinfo_location_hangz_rb);
                break;
            case 8 :
                locationGroup.check(R.id.setting_show_appinfo_location_qingd_rb);
                break;
            case 9 :
                locationGroup.check(R.id.setting_show_appinfo_location_wuh_rb);
                break;
            case 10 :
                locationGroup.check(R.id.setting_show_appinfo_location_baod_rb);
                break;
            case 11 :
                locationGroup.check(R.id.setting_show_appinfo_location_kaif_rb);
                break;
            case 12 :
                locationGroup.check(R.id.setting_show_appinfo_location_dat_rb);
                break;
            default:
                locationGroup.check(R.id.setting_show_appinfo_location_default_rb);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Back finishes only this screen. Restart and quit each open a confirmation dialog first
        // and act only in its onConfirm.
        switch (v.getId()){
            case R.id.setting_show_appinfo_back_ly:
                finish();
                break;
        case R.id.setting_show_appinfo_restart_tv:
            showRestartDialog();
                break;
        case R.id.setting_show_appinfo_quit_tv:
            showQuitDialog();
                break;
            default:
                break;
        }
    }

    /**
     * On confirm, the app's own launch intent is started, and then
     * MyApplication.finishAllActivities is called.
     */
    private void showRestartDialog() {
        ConfirmDialog2 mConfirmDialog = new ConfirmDialog2(getActivity());
        mConfirmDialog.setTexts(StringDecoder.decode(""), StringDecoder.decode(""), null);
        mConfirmDialog.setOnConfirmListener(new ConfirmDialog2.OnConfirmListener() {
            @Override
            public void onConfirm() {
                //重启程序
                Intent intent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
                // With CLEAR_TOP, if the launch activity is already in the task, the activities
                // above it are removed and it comes to the front instead of stacking a second
                // copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                MyApplication.finishAllActivities();
            }
            // Cancelling adds no behaviour of its own beyond what ConfirmDialog2 does.
            @Override
            public void onCancel() {
            }
        });
        mConfirmDialog.show();
    }

    /**
     * On confirm, the user is logged out, the launch activity is started, a stored flag is set to
     * false, and only this activity is finished. The restart path, by contrast, calls
     * finishAllActivities.
     */
    private void showQuitDialog() {
        ConfirmDialog2 mConfirmDialog = new ConfirmDialog2(getActivity());
        mConfirmDialog.setTexts(StringDecoder.decode(""), StringDecoder.decode(""), null);
        mConfirmDialog.setOnConfirmListener(new ConfirmDialog2.OnConfirmListener() {
            @Override
            public void onConfirm() {
                MyApplication.logoutUser();
                Intent intent = getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(getBaseContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                // The flag is written after the launch intent has been started and before this
                // screen finishes.
                NetUtil.putBoolean(StringDecoder.decode(""), false);
                finish();
            }
            @Override
            public void onCancel() {
            }
        });
        mConfirmDialog.show();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each button writes its own index from 1 to 12, and the default button writes 0. Any id
        // not listed also writes 0, including -1, which RadioGroup passes when the selection is
        // cleared.
        switch (checkedId){
            case R.id.setting_show_appinfo_location_default_rb:
                NetUtil.putInt(StringDecoder.decode(""), 0);
                break;
            case R.id.setting_show_appinfo_location_beij_rb:
                NetUtil.putInt(StringDecoder.decode(""), 1);
                break;
            case R.id.setting_show_appinfo_location_shangh_rb:
                NetUtil.putInt(StringDecoder.decode(""), 2);
                break;
            case R.id.setting_show_appinfo_location_guangz_rb:
                NetUtil.putInt(StringDecoder.decode(""), 3);
                break;
            case R.id.setting_show_appinfo_location_shenz_rb:
                NetUtil.putInt(StringDecoder.decode(""), 4);
                break;
            case R.id.setting_show_appinfo_location_tianj_rb:
                NetUtil.putInt(StringDecoder.decode(""), 5);
                break;
            case R.id.setting_show_appinfo_location_chengd_rb:
                NetUtil.putInt(StringDecoder.decode(""), 6);
                break;
            case R.id.setting_show_appinfo_location_hangz_rb:
                NetUtil.putInt(StringDecoder.decode(""), 7);
                break;
            case R.id.setting_show_appinfo_location_qingd_rb:
                NetUtil.putInt(StringDecoder.decode(""), 8);
                break;
            case R.id.setting_show_appinfo_location_wuh_rb:
                NetUtil.putInt(StringDecoder.decode(""), 9);
                break;
            case R.id.setting_show_appinfo_location_baod_rb:
                NetUtil.putInt(StringDecoder.decode(""), 10);
                break;
            case R.id.setting_show_appinfo_location_kaif_rb:
                NetUtil.putInt(StringDecoder.decode(""), 11);
                break;
            case R.id.setting_show_appinfo_location_dat_rb:
                NetUtil.putInt(StringDecoder.decode(""), 12);
                break;
            default:
                NetUtil.putInt(StringDecoder.decode(""), 0);
                break;
        }
    }
}
