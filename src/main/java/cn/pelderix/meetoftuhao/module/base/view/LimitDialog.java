/*
 * Shows a one-button notice built from DialogViews: a message above an OK button that only closes
 * the dialog. init formats the free-chat limit into the message, and setContent can put any other
 * text there, such as a call limit.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.StringDecoder;

import frame.view.PressButton;

/**
 * Tells the user about a free-use limit (free chat partners and messages, or a free call);
 * one button closes it.
 */
public class LimitDialog extends Dialog {

    private final TextView contentText;

    public LimitDialog(Activity activity) {
        super(activity);
        LinearLayout panel = DialogViews.panel(activity);
        contentText = DialogViews.message(activity, 15);
        PressButton okButton = DialogViews.button(activity, android.R.string.ok);
        panel.addView(contentText);
        panel.addView(DialogViews.buttonRow(activity, okButton));
        DialogViews.install(this, panel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Shows the free-chat limit: how many partners, and how many messages to each. */
    public void init(int maxTargets, int maxPerTarget) {
        // The text is joined from decoded pieces around the two counts, with maxTargets first and
        // maxPerTarget second. Only the numbers differ between calls.
        setContent(StringDecoder.decode("") + maxTargets + StringDecoder.decode("") + maxPerTarget
                + StringDecoder.decode(""));
    }

    /**
     * Replaces the whole message, including any text that init wrote.
     */
    public void setContent(String content) {
        contentText.setText(content);
    }
}
