/*
 * A full-width exit-or-stay prompt. The constructor's mode picks an icon title (1) or a text title
 * (2); both modes hide the tips line and set the decoded content and button text. Either button
 * dismisses the dialog and then notifies the listener, if one is set.
 */
package cn.pelderix.meetoftuhao.module.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;

public class PromptDialog extends Dialog implements android.view.View.OnClickListener {

    private ImageView titleIcon;
    private TextView titleText;
    private TextView contentText;
    private TextView tipsText;
    private Button exitButton;
    private Button stayButton;

    private PromptClickListener listener;

    /**
     * The style argument only selects the mode; the window theme is always R.style.Dialog.
     */
    public PromptDialog(Context context, int style) {
        super(context, R.style.Dialog);
        setContentView(R.layout.yh_pay_prompt_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindViews();
        applyMode(style);
    }

    private void bindViews() {
        titleIcon = (ImageView) findViewById(R.id.yh_pay_prompt_dialog_title_iv);
        titleText = (TextView) findViewById(R.id.yh_pay_prompt_dialog_title_tv);
        contentText = (TextView) findViewById(R.id.yh_pay_prompt_dialog_content_tv);
        tipsText = (TextView) findViewById(R.id.yh_pay_prompt_dialog_tips_tv);
        exitButton = (Button) findViewById(R.id.yh_pay_prompt_dialog_exit_btn);
        stayButton = (Button) findViewById(R.id.yh_pay_prompt_dialog_stay_btn);
        exitButton.setOnClickListener(this);
        stayButton.setOnClickListener(this);
    }

    /**
     * Any mode other than 1 or 2 leaves visibility and text exactly as the layout inflated them,
     * so both the title icon and the title text may show.
     */
    private void applyMode(int mode) {
        if (mode == 1) {
            titleIcon.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
            tipsText.setVisibility(View.GONE);
            contentText.setText(StringDecoder.decode(""));
            exitButton.setText(StringDecoder.decode(""));
            stayButton.setText(StringDecoder.decode(""));
        } else if (mode == 2) {
            titleIcon.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
            tipsText.setVisibility(View.GONE);
            contentText.setText(StringDecoder.decode(""));
            exitButton.setText(StringDecoder.decode(""));
            stayButton.setText(StringDecoder.decode(""));
        }
    }

    /**
     * The dialog is dismissed before the callback runs, and a missing listener only skips the
     * callback.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.yh_pay_prompt_dialog_exit_btn:
            dismiss();
            if (listener != null) {
                listener.onExit();
            }
            break;
        case R.id.yh_pay_prompt_dialog_stay_btn:
            dismiss();
            if (listener != null) {
                listener.onStay();
            }
            break;
        default:
            break;
        }
    }

    /**
     * May be set at any time before a click; clicks made earlier only dismiss.
     */
    public void setListener(PromptClickListener listener) {
        this.listener = listener;
    }

    public interface PromptClickListener {
        void onExit();

        void onStay();
    }
}
