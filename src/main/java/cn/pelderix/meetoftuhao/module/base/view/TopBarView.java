/*
 * Builds a screen's top bar in code, inside a container view taken from the activity's layout. The
 * constructor empties the container and adds a 48dp-high frame. The frame holds a square back icon
 * at the start and a single-line title in the centre, and the icon is bound to finish the
 * activity. setup then sets the icon and the title; until it is called, the icon has no image.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.utils.CommonUtils;

/**
 * The top bar of a screen: a back button on the left and a centred title. It fills the
 * container it is given (the screen's included top-bar layout) in code. The back button
 * finishes the activity until the caller binds another action to {@link #backView}.
 */
public class TopBarView {

    public View backView;

    private final ImageView backIcon;
    private final TextView titleText;

    public TopBarView(final Activity activity, View root) {
        // root must be a ViewGroup, since any other view makes this cast throw.
        ViewGroup container = (ViewGroup) root;
        // Clears whatever the container held, so building a second TopBarView on the same
        // container still leaves a single bar.
        container.removeAllViews();
        FrameLayout bar = new FrameLayout(activity);
        // One 48dp value sets both the bar height and the back icon's width and height, so the
        // icon is a square touch area as tall as the bar.
        int height = CommonUtils.dipToPx(activity, 48);

        backIcon = new ImageView(activity);
        backIcon.setScaleType(ImageView.ScaleType.CENTER);
        bar.addView(backIcon, new FrameLayout.LayoutParams(height, height, Gravity.START | Gravity.CENTER_VERTICAL));

        titleText = new TextView(activity);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleText.setTextColor(Color.BLACK);
        titleText.setSingleLine(true);
        // The title is centred in the whole bar, not in the space to the right of the icon, so it
        // stays in place whether the icon is shown or hidden.
        bar.addView(titleText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        container.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        // A public alias of the icon; calling setOnClickListener on it replaces the finish action.
        backView = backIcon;
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
    }

    /** Sets the back icon (null hides the back button) and the title. */
    public void setup(Integer backIconRes, String title) {
        // The parameter is an Integer, not an int, so null can mean no icon. GONE removes the
        // icon, while the title keeps its centred place.
        if (backIconRes != null) {
            backIcon.setImageResource(backIconRes);
            backIcon.setVisibility(View.VISIBLE);
        } else {
            backIcon.setVisibility(View.GONE);
        }
        titleText.setText(title);
    }
}
