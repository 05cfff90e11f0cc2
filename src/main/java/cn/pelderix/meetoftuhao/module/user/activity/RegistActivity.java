/*
 * Collects a gender choice, asks the user to accept the tonality dialog, and hands a new User
 * carrying only that gender to PhoneBoundActivity. The Next button checks that a radio button is
 * chosen before the dialog opens. The dialog is made once and shown again on later taps.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.bean.User;
import cn.pelderix.meetoftuhao.module.base.view.TopBarView;
import cn.pelderix.meetoftuhao.module.user.dialog.TonalityDialog;

/**
 * Sign-up, first step: the new user picks a gender and accepts the tonality notice; the
 * account itself is created by PhoneBoundActivity, which receives the new User.
 */
public class RegistActivity extends BaseActivity {
    private RadioGroup genderGroup;
    private TonalityDialog tonalityDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        TopBarView topBar = new TopBarView(getActivity(), findViewById(R.id.yh_top));
        topBar.setup(Integer.valueOf(R.drawable.x_yh_top_back), getString(R.string.lbl_sign_up));
        genderGroup = (RadioGroup) findViewById(R.id.regist_gender_rg);
        Button nextButton = (Button) findViewById(R.id.regist_next_btn);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // -1 is what RadioGroup returns when no button is checked.
                if (genderGroup.getCheckedRadioButtonId() == -1) {
                    showToast(getString(R.string.regist_choose_gender));
                } else {
                    showTonalityDialog();
                }
            }
        });
    }

    private void showTonalityDialog() {
        // Created on first use and kept, so repeated Next taps reuse one dialog and one listener.
        if (tonalityDialog == null) {
            tonalityDialog = new TonalityDialog(this);
            tonalityDialog.setListener(new TonalityDialog.OnTonalityActionListener() {
                @Override
                public void onCancel() {
                    tonalityDialog.dismiss();
                }

                @Override
                public void onConfirm() {
                    tonalityDialog.dismiss();
                    User user = new User();
                    // The gender is read when the user confirms: 1 for the male button, 0 for any
                    // other checked button.
                    user.setGender(genderGroup.getCheckedRadioButtonId() == R.id.regist_male_rb ? 1 : 0);
                    // The User is passed on as an intent extra.
                    openPageWithExtra(PhoneBoundActivity.class, StringDecoder.decode(""), user);
                }
            });
        }
        tonalityDialog.show();
    }
}
