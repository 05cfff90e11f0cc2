/*
 * A two-button dialog with a theme chosen by the caller, which the back key and outside touches
 * cannot close. Each button dismisses the dialog and then reports to the listener.
 */
package cn.pelderix.meetoftuhao.module.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.pelderix.meetoftuhao.R;

public class PayTipsDialog extends Dialog implements Button.OnClickListener {
    private Button dismissButton;
    private Button boundButton;
    private PayTipsClickListener listener;

    public PayTipsDialog(Context context, int theme) {
        super(context, theme);
        // 设置内容
        setContentView(R.layout.pay_tips_dialog);
        // 宽度填满屏幕，高度自适应
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Since the dialog cannot be cancelled, the two buttons are the only way to close it.
        setCancelable(false);

        // 初始化
        bindViews();
        setClickListeners();
    }

    private void bindViews() {
        dismissButton = (Button) findViewById(R.id.pay_tips_dismiss_btn);
        boundButton = (Button) findViewById(R.id.pay_tips_bound_btn);
    }

    private void setClickListeners() {
        dismissButton.setOnClickListener(this);
        boundButton.setOnClickListener(this);
    }

    /**
     * The listener is called without a null check, so setListener must run before any click, or a
     * NullPointerException follows the dismiss.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.pay_tips_dismiss_btn:
            dismiss();
            listener.onDismiss();
            break;
        case R.id.pay_tips_bound_btn:
            dismiss();
            listener.onBound();
            break;
        default:
            break;
        }
    }

    public void setListener(PayTipsClickListener listener) {
        this.listener = listener;
    }

    public interface PayTipsClickListener {
        void onDismiss();

        void onBound();

    }
}
