/*
 * Builds a yes/no dialog from DialogViews: a title, a message, a smaller note and cancel/confirm
 * buttons. The constructor installs the panel and binds each button to dismiss the dialog and then
 * call onConfirm or onCancel on the stored listener. setContent fills the three text lines and
 * hides any whose text is null. setButtonText relabels the buttons.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import frame.view.PressButton;

/**
 * A yes/no question: a title, a message, an optional note and two buttons. Either button
 * dismisses the dialog and reports the choice to the {@link OnConfirmListener}.
 */
public class ConfirmDialog2 extends Dialog {

    private final TextView titleText;
    private final TextView messageText;
    private final TextView noteText;
    private final PressButton confirmButton;
    private final PressButton cancelButton;

    private OnConfirmListener listener;

    /**
     * Uses the activity's default dialog theme, unlike ConfirmDialog and PromptDialog, which take
     * a theme id.
     */
    public ConfirmDialog2(Activity activity) {
        super(activity);
        LinearLayout panel = DialogViews.panel(activity);
        titleText = DialogViews.title(activity);
        messageText = DialogViews.message(activity, 15);
        // The note uses 12sp against the message's 15sp, so it reads as a smaller line beneath it.
        noteText = DialogViews.message(activity, 12);
        cancelButton = DialogViews.button(activity, android.R.string.cancel);
        confirmButton = DialogViews.button(activity, android.R.string.ok);
        panel.addView(titleText);
        panel.addView(messageText);
        panel.addView(noteText);
        panel.addView(DialogViews.buttonRow(activity, cancelButton, confirmButton));
        DialogViews.install(this, panel);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button reports a cancel; if the dialog is closed any other way,
                // onCancel is not called.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /** Sets the title, the message and a note under it; a null text hides its line. */
    public void setContent(String title, String message, String note) {
        show(titleText, title);
        show(messageText, message);
        show(noteText, note);
    }

    /**
     * Same as setContent.
     */
    public void setTexts(String title, String message, String note) {
        setContent(title, message, note);
    }

    /**
     * The confirm text comes first and the cancel text second, which is the reverse of their order
     * on screen.
     */
    public void setButtonText(String confirmText, String cancelText) {
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * A null text gives GONE, so the line also gives up its 12dp bottom padding. Any non-null text
     * shows the line. Until setContent is called, all three lines are visible with no text.
     */
    private static void show(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    public interface OnConfirmListener {
        void onConfirm();

        void onCancel();
    }
}
