/*
 * Loads a list of text lines from the server behind a loading dialog and shows them, one per line,
 * in a single text view. When the status is not 0, it shows the server's message as a toast
 * instead.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.api.RequestFactory;
import cn.pelderix.meetoftuhao.json.ResponseParser;
import cn.pelderix.meetoftuhao.module.base.view.TopBarView;

import frame.http2.JsonResult;

import org.json.JSONObject;

/**
 * Details of the phone-bill event (linked from PrepaidActivity and the pay page): the rules,
 * loaded from the server as a list of lines.
 */
public class EventDetailsActivity extends BaseActivity {
    private TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_details);
        TopBarView topBar = new TopBarView(getActivity(), findViewById(R.id.yh_top));
        topBar.setup(Integer.valueOf(R.drawable.x_yh_top_back), getString(R.string.lbl_details));
        contentText = (TextView) findViewById(R.id.event_details_content_tv);
        showCustomDialog(null);
        // Request code 111 is the only request this screen makes, so onSuccess does not check the
        // code.
        RequestFactory.buildPlainStringRequest(StringDecoder.decode("")).execute(getActivity(), 111);
    }

    @Override
    public void onSuccess(JsonResult result, int requestCode) {
        dismissLoading();
        JSONObject json = result.getJsonObject();
        if (json.optInt(StringDecoder.decode("")) == 0) {
            // Each parsed string becomes one line; for example ["a", "b"] shows a on the first
            // line and b on the second.
            contentText.setText(TextUtils.join("\n", ResponseParser.parseStringList(json)));
        } else {
            showToast(result.getString(StringDecoder.decode("")));
        }
    }
}
