/*
 * Shows a title and a body text passed in the starting intent, with a back control that closes the
 * screen. onCreate finds the views before bindData runs, because bindData writes into them.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.activity.BaseActivity;

/**
 * Description：服务条款
 *
 */
public class TermsServiceActivity extends BaseActivity implements View.OnClickListener {

    // 头部
    private LinearLayout backLayout;
    private TextView titleText;

    /*
     * 文章
     */
    private TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.terms_service_main);
        initViews();
        bindData();
    }

    /**
     * 初始化
     */
    private void initViews() {

        backLayout = (LinearLayout) findViewById(R.id.terms_service_back_ly);

        // 头部标题
        titleText = (TextView) findViewById(R.id.terms_service_title_tv);

        // 文章
        contentText = (TextView) findViewById(R.id.terms_service_content_tv);
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        // The activity is its own click listener, and onClick tells the views apart by id.
        backLayout.setOnClickListener(this);
        // 获取Intent
        String title = getIntent().getStringExtra(StringDecoder.decode(""));
        String content = getIntent().getStringExtra(StringDecoder.decode(""));
        // A missing or empty extra leaves the text from the layout unchanged.
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // 返回
            case R.id.terms_service_back_ly:
                finish();
                break;

            // Clicks from any other view are ignored.
            default:
                break;
        }
    }
}
