/*
 * A full-width dialog with one button that shows text supplied by the caller through setContent
 * and dismisses when confirmed.
 */
package cn.pelderix.meetoftuhao.module.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

public class LimitMoneyPromptDialog extends Dialog implements android.view.View.OnClickListener {

    private TextView contentText;

    private Button confirmButton;

    public LimitMoneyPromptDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.yh_limit_money_prompt_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindViews();
    }

    private void bindViews() {
        contentText = (TextView) findViewById(R.id.yh_limit_money_prompt_dialog_content_tv);
        confirmButton = (Button) findViewById(R.id.yh_limit_money_prompt_dialog_confirm_btn);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Sets the text view directly, so it works both before and after show.
     */
    public void setContent(String content) {
        contentText.setText(content);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.yh_limit_money_prompt_dialog_confirm_btn:
            dismiss();
            break;
        default:
            break;
        }
    }
}
