/*
 * A full-width dialog that shows an icon and a message and dismisses itself five seconds after
 * each show. Set the content with setTips, which returns the dialog so it can be chained before
 * show.
 */
package cn.pelderix.meetoftuhao.module.pay.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

public class BillTipsDialog extends Dialog {

    private ImageView icon;
    private TextView text;
    /**
     * The Handler binds to the looper of the thread that builds the dialog, and the dismiss
     * runnable runs there.
     */
    private final Handler handler = new Handler();

    public BillTipsDialog(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.yh_user_exchange_bill_tips_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bindViews();
    }

    private void bindViews() {
        icon = (ImageView) findViewById(R.id.user_exchange_bill_tips_icon_iv);
        text = (TextView) findViewById(R.id.user_exchange_bill_tips_tv);
    }

    public BillTipsDialog setTips(int res, CharSequence tips) {
        icon.setImageResource(res);
        text.setText(tips);
        return this;
    }

    @Override
    public void show() {
        super.show();
        // Clearing pending callbacks first means a second show restarts the five-second timer
        // instead of adding a second dismissal.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 5000);
    }

}
