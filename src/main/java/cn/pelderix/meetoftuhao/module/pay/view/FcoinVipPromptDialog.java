/*
 * A full-width prompt with two buttons whose text is one of two fixed sets, picked by the
 * constructor's style value. Either button dismisses the dialog and then calls the matching method
 * on the listener, if one is set.
 */
package cn.pelderix.meetoftuhao.module.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;

import frame.view.PressButton;

public class FcoinVipPromptDialog extends Dialog implements android.view.View.OnClickListener {

    private TextView contentText;
    private TextView tipText;
    private PressButton exitButton;
    private PressButton stayButton;

    private FcoinVipClickListener listener;

    /**
     * The style argument only chooses the text in applyStyle; the window theme is always
     * R.style.Dialog.
     */
    public FcoinVipPromptDialog(Context context, int style) {
        super(context, R.style.Dialog);
        setContentView(R.layout.yh_pay_fcoin_vip_prompt_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindViews();
        applyStyle(style);
    }

    private void bindViews() {
        contentText = (TextView) findViewById(R.id.yh_pay_fcoin_vip_prompt_dialog_content_tv);
        tipText = (TextView) findViewById(R.id.yh_pay_fcoin_vip_prompt_dialog_tip_tv);
        exitButton = (PressButton) findViewById(R.id.yh_pay_fcoin_vip_prompt_dialog_exit_btn);
        stayButton = (PressButton) findViewById(R.id.yh_pay_fcoin_vip_prompt_dialog_stay_btn);
        exitButton.setOnClickListener(this);
        stayButton.setOnClickListener(this);
    }

    /**
     * Only 1 and 2 are handled; any other value keeps every text view as the layout inflated it.
     */
    private void applyStyle(int style) {
        if (style == 1) {
            contentText.setText(StringDecoder.decode(""));
            tipText.setText(StringDecoder.decode(""));
            exitButton.setText(StringDecoder.decode(""));
            stayButton.setText(StringDecoder.decode(""));
        } else if (style == 2) {
            contentText.setText(StringDecoder.decode(""));
            tipText.setText(StringDecoder.decode(""));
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
        case R.id.yh_pay_fcoin_vip_prompt_dialog_exit_btn:
            dismiss();
            if (listener != null) {
                listener.onExit();
            }
            break;
        case R.id.yh_pay_fcoin_vip_prompt_dialog_stay_btn:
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
    public void setListener(FcoinVipClickListener listener) {
        this.listener = listener;
    }

    public interface FcoinVipClickListener {
        void onExit();

        void onStay();
    }
}
