/*
 * Builds a confirm dialog from the shared DialogViews pieces: a title, a message and a row with
 * cancel and confirm buttons. The constructor assembles and installs the panel, then binds both
 * buttons. setListener or setConfirmListener stores the single ConfirmListener that a confirm tap
 * calls. Title and button text are changed through the public fields, since only the message has a
 * setter.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import frame.view.PressButton;

/**
 * A title, a message and confirm/cancel buttons. Both buttons dismiss the dialog; confirm then
 * calls the {@link ConfirmListener}. Callers may restyle or rebind the public views.
 */
public class ConfirmDialog extends Dialog {

    /**
     * Public so callers can set text or restyle them directly.
     */
    public TextView titleText;
    public TextView contentText;
    public PressButton confirmButton;
    public PressButton cancelButton;

    /**
     * Null until a setter is called; a confirm tap then only closes the dialog.
     */
    private ConfirmListener listener;

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout panel = DialogViews.panel(context);
        titleText = DialogViews.title(context);
        contentText = DialogViews.message(context, 15);
        cancelButton = DialogViews.button(context, android.R.string.cancel);
        confirmButton = DialogViews.button(context, android.R.string.ok);
        panel.addView(titleText);
        panel.addView(contentText);
        // Cancel is added first, so it sits on the left and confirm on the right, each taking half
        // the row.
        panel.addView(DialogViews.buttonRow(context, cancelButton, confirmButton));
        DialogViews.install(this, panel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback runs, so it is already closing when
                // the listener is called.
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
    }

    public void setMessage(String message) {
        contentText.setText(message);
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * Same as setListener: a later call replaces the earlier listener, and null clears it.
     */
    public void setConfirmListener(ConfirmListener listener) {
        setListener(listener);
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
