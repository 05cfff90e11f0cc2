/*
 * Builds a title, message and cancel/confirm dialog from DialogViews and leaves the button actions
 * to the caller. Both buttons start with one shared listener that only dismisses the dialog. A
 * caller rebinds a button through its public field.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import frame.view.PressButton;

/**
 * A notice with a title, a message and two buttons whose actions the caller binds; until then
 * each button only dismisses the dialog.
 */
public class PromptDialog extends Dialog {

    public TextView titleText;
    public TextView messageText;
    public PressButton cancelButton;
    public PressButton confirmButton;

    public PromptDialog(Context context, int theme) {
        super(context, theme);
        LinearLayout panel = DialogViews.panel(context);
        titleText = DialogViews.title(context);
        messageText = DialogViews.message(context, 15);
        cancelButton = DialogViews.button(context, android.R.string.cancel);
        confirmButton = DialogViews.button(context, android.R.string.ok);
        panel.addView(titleText);
        panel.addView(messageText);
        panel.addView(DialogViews.buttonRow(context, cancelButton, confirmButton));
        DialogViews.install(this, panel);

        // One instance serves both buttons. A listener the caller sets later replaces it, so that
        // button no longer closes the dialog unless the new listener calls dismiss itself.
        View.OnClickListener dismissOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        cancelButton.setOnClickListener(dismissOnClick);
        confirmButton.setOnClickListener(dismissOnClick);
    }
}
