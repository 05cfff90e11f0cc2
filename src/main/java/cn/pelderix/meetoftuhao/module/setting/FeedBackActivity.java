/*
 * Collects a free-text suggestion from a logged-in user and submits it. When no user is logged in,
 * onCreate sends the user to login through LoginGuard and closes. Otherwise initViews wires the
 * back and submit controls and fills a tips line whose wording depends on
 * MyApplication.hasPositiveGoldCount(). Submitting sends the trimmed text with request code 111.
 * onSuccess then shows a message and finishes the screen when the response status is 0.
 */
package cn.pelderix.meetoftuhao.module.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.utils.LoginGuard;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.http2.JsonResult;

import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity{

    private LinearLayout backLayout;
    private LinearLayout submitLayout;
    private EditText suggestionEdit;

    private TextView tipsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (MyApplication.currentUser == null) {
            LoginGuard.startActivityOrLogin(this.getActivity(), FeedBackActivity.class);
            finish();
        } else {
            setContentView(R.layout.yh_setting_feedback);

            initViews();
        }
    }
    void initViews() {
        backLayout = (LinearLayout) findViewById(R.id.setting_feedback_back_ly);
        backLayout.setOnClickListener(clickListener);


        submitLayout = (LinearLayout) findViewById(R.id.setting_feedback_submit_ly);
        submitLayout.setOnClickListener(clickListener);

        suggestionEdit = (EditText)findViewById(R.id.setting_feedback_suggestion_et);

        tipsText = (TextView)findViewById(R.id.setting_feedback_tips_tv);
        // The tip is a fixed prefix plus one of two suffixes, chosen by whether the user has a
        // positive gold count.
        tipsText.setText(StringDecoder.decode("") + (MyApplication.hasPositiveGoldCount() ? StringDecoder.decode("") : StringDecoder.decode("")));
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setting_feedback_back_ly:
                    FeedBackActivity.this.finish();
                    break;

                case R.id.setting_feedback_submit_ly:
                    // Whitespace-only input is rejected before any dialog or request is made, and
                    // return leaves the listener at once.
                    if (suggestionEdit.getText().toString().trim().equals("")) {
                        showToast(StringDecoder.decode(""));
                        return;
                    }
                    showCustomDialog(StringDecoder.decode(""));
                    // Sends the same trimmed text that was checked above; request code 111 links
                    // this call to the case in onSuccess.
                    RequestFactory.buildFeedbackRequest(suggestionEdit.getText().toString().trim()).execute(getActivity(), 111);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onSuccess(JsonResult jsonResult, int requestCode) {
         JSONObject jsonObject = jsonResult.getJsonObject();
         // Loading is dismissed before the switch, so it closes for any request code that reaches
         // this method.
         dismissLoading();
        switch (requestCode) {
            case 111:
                // optInt gives 0 when the status field is absent, so such a response also counts
                // as success and closes the screen.
                if (jsonObject.optInt(StringDecoder.decode("")) == 0){
                    showToast(StringDecoder.decode(""));
                    finish();
                } else {
                    showToast(jsonObject.optString(StringDecoder.decode("")));
                }
                break;
        }
    }

}
