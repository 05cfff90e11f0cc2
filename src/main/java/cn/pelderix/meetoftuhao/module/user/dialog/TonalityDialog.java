/*
 * Shows a non-cancelable dialog whose text is HTML built from a decoded string, with two buttons
 * that forward to OnTonalityActionListener. Neither button dismisses the dialog itself, so closing
 * it is left to code run from the listener's callbacks.
 */
package cn.pelderix.meetoftuhao.module.user.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;

import frame.view.PressButton;

/**
 * 注册时的调性对话框
 */
public class TonalityDialog extends Dialog implements View.OnClickListener {
    private TextView contentText;
    private PressButton cancelButton, confirmButton;
    private OnTonalityActionListener listener;

    public TonalityDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.yh_user_register_tonality_dialog_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With setCancelable(false), back presses and outside touches leave the dialog open until
        // code dismisses it.
        setCancelable(false);
        initViews();
    }

    private void initViews() {
        contentText = (TextView) findViewById(R.id.tonality_content_tv);
        cancelButton = (PressButton) findViewById(R.id.tonality_cancel_tv);
        confirmButton = (PressButton) findViewById(R.id.tonality_confirm_tv);
        contentText.setText(Html.fromHtml(StringDecoder.decode("")));
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by view id, and with no listener set both buttons do nothing.
        switch (v.getId()) {
        case R.id.tonality_cancel_tv:
            if (listener != null) {
                listener.onCancel();
            }
            break;
        case R.id.tonality_confirm_tv:
            if (listener != null) {
                listener.onConfirm();
            }
            break;
        default:
            break;
        }

    }

    public void setListener(OnTonalityActionListener listener) {
        this.listener = listener;
    }

    public interface OnTonalityActionListener {
        void onCancel();

        void onConfirm();
    }
}
