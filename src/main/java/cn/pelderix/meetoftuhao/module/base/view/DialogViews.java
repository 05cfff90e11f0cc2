/*
 * Static helpers that create the styled views of the base dialogs and put them into a dialog
 * window. A dialog calls panel, title, message and button to make its views, adds them to the
 * panel from top to bottom with buttonRow last, and then calls install once from its constructor.
 * Every size is given in dp or sp and converted to pixels for the given context.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.utils.CommonUtils;

import frame.view.PressButton;

/**
 * Builds the panel that the base dialogs share (title, message, a row of buttons) in code,
 * so they need no layout file of their own.
 */
final class DialogViews {

    /**
     * No instances; only the static helpers are used.
     */
    private DialogViews() {
    }

    static LinearLayout panel(Context context) {
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        int pad = CommonUtils.dipToPx(context, 20);
        // The bottom padding, below the button row, is 12dp, against 20dp on the other sides.
        panel.setPadding(pad, pad, pad, CommonUtils.dipToPx(context, 12));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // The GradientDrawable gives the white fill 8dp rounded corners. install makes the window
        // background transparent so these corners show.
        background.setCornerRadius(CommonUtils.dipToPx(context, 8));
        panel.setBackground(background);
        return panel;
    }

    static TextView title(Context context) {
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        // The 12dp bottom padding is the gap between the title and the line below it.
        title.setPadding(0, 0, 0, CommonUtils.dipToPx(context, 12));
        return title;
    }

    /**
     * sizeSp is in scaled pixels; the dialogs pass 15 for the main message and 12 for a note.
     */
    static TextView message(Context context, float sizeSp) {
        TextView message = new TextView(context);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        message.setTextColor(Color.DKGRAY);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, 0, 0, CommonUtils.dipToPx(context, 12));
        return message;
    }

    static PressButton button(Context context, int labelRes) {
        PressButton button = new PressButton(context);
        // labelRes is a string resource id, for example android.R.string.ok.
        button.setText(labelRes);
        return button;
    }

    /** A horizontal row in which the buttons share the width equally. */
    static LinearLayout buttonRow(Context context, View... buttons) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (View button : buttons) {
            // Width 0 with weight 1 splits the row evenly. Two buttons in a 600px row get 300px
            // each, less their margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            // 4dp on each side, so adjacent buttons are 8dp apart and the outer ones sit 4dp
            // inside the panel padding.
            int margin = CommonUtils.dipToPx(context, 4);
            params.setMargins(margin, 0, margin, 0);
            row.addView(button, params);
        }
        return row;
    }

    /** Puts the panel into the dialog window, inset from the screen edges, without a window title. */
    static void install(Dialog dialog, View panel) {
        Context context = dialog.getContext();
        // Must come before setContentView below; Android rejects a window feature requested after
        // the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        FrameLayout frame = new FrameLayout(context);
        int inset = CommonUtils.dipToPx(context, 32);
        // The window spans the full screen width, so this 32dp side inset is what keeps the panel
        // off the screen edges.
        frame.setPadding(inset, 0, inset, 0);
        frame.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(frame);
        Window window = dialog.getWindow();
        // Without a window, only the content is set, and background and size stay as the theme
        // gives them.
        if (window != null) {
            // The transparent window background means only the rounded white panel is seen, not
            // the theme's own frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Full width with content height, so the frame's inset, not the theme, decides how
            // wide the panel is.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
