/*
 * Replaces whatever the given container held with a row of three equal-width tab cells, each an
 * icon that opens its screen when tapped. The current tab lives in state. refresh sets it, dims
 * every other icon and rereads the unread count. The constructor starts on the hall tab, so each
 * screen must call refresh or setSelectedTab with its own tab. Tapping the tab already shown does
 * nothing. Any other tab starts its activity, brought to the front if it already exists, with no
 * animation.
 */
package cn.pelderix.meetoftuhao.module.base.view;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.module.hall.activity.HallActivity;
import cn.pelderix.meetoftuhao.module.message.activity.ConversationListActivity;
import cn.pelderix.meetoftuhao.module.user.activity.MineActivity;
import cn.pelderix.meetoftuhao.utils.CommonUtils;

import frame.base.FrameActivity;
import frame.util.NetUtil;

/**
 * The bottom tab bar of the main screens (hall, messages and mine). It fills the container it is
 * given (the screen's included bottom-bar layout) in code, highlights the current tab, switches
 * screens when another tab is tapped, and shows the unread message count (kept in the preferences
 * by the IM unread observer) as a red badge on the message tab.
 */
public class BottomCallBar {

    /**
     * Tab numbers also index tabIcons, so they must stay 0, 1 and 2.
     */
    public final int hallTab = 0;
    public final int messageTab = 1;
    public final int mineTab = 2;

    /** The tab that is selected now. */
    public int state = hallTab;

    private final FrameActivity activity;
    private final ImageView[] tabIcons = new ImageView[3];
    private final TextView unreadBadge;

    public BottomCallBar(FrameActivity activity, View root) {
        this.activity = activity;
        ViewGroup container = (ViewGroup) root;
        // Cleared first, so building a bar twice on one container does not stack two rows.
        container.removeAllViews();
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setBackgroundColor(Color.WHITE);

        addTab(bar, hallTab, android.R.drawable.ic_menu_gallery);
        // The message cell is kept so the unread badge can be laid over it.
        FrameLayout messageCell = addTab(bar, messageTab, android.R.drawable.ic_dialog_email);
        addTab(bar, mineTab, android.R.drawable.ic_menu_myplaces);

        unreadBadge = new TextView(activity);
        unreadBadge.setTextColor(Color.WHITE);
        unreadBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        unreadBadge.setGravity(Gravity.CENTER);
        // 16 dp is both the badge height and its minimum width, and half of it is the corner
        // radius. A one-digit count therefore shows as a circle and a longer count as a pill. At
        // density 2 that gives 32 px with a 16 px radius.
        int badgeSize = CommonUtils.dipToPx(activity, 16);
        unreadBadge.setMinWidth(badgeSize);
        GradientDrawable red = new GradientDrawable();
        red.setColor(Color.RED);
        red.setCornerRadius(badgeSize / 2f);
        unreadBadge.setBackground(red);
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, badgeSize, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The left margin shifts the badge by one badge size right of the centred position, so it
        // sits beside the icon's top edge rather than over it.
        badgeParams.leftMargin = badgeSize;
        badgeParams.topMargin = CommonUtils.dipToPx(activity, 4);
        messageCell.addView(unreadBadge, badgeParams);

        container.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                CommonUtils.dipToPx(activity, 52)));
        // Draws the starting state, with the hall tab selected, so the bar looks right before the
        // screen calls refresh.
        refresh(state);
    }

    private FrameLayout addTab(LinearLayout bar, final int tab, int iconRes) {
        FrameLayout cell = new FrameLayout(activity);
        ImageView icon = new ImageView(activity);
        icon.setImageResource(iconRes);
        cell.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(tab);
            }
        });
        // Zero width with weight 1 gives each of the three cells an equal share of the bar's
        // width.
        bar.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        tabIcons[tab] = icon;
        return cell;
    }

    /** Redraws the bar with the given tab selected and the current unread count. */
    public void refresh(int tab) {
        state = tab;
        for (int i = 0; i < tabIcons.length; i++) {
            // setSelected lets a selector drawable react. The alpha, 1 for the chosen tab and 0.4
            // for the others, makes the difference visible even with plain icons.
            tabIcons[i].setSelected(i == tab);
            tabIcons[i].setAlpha(i == tab ? 1f : 0.4f);
        }
        // Read from the preferences on every refresh. Nothing here listens for changes, so the
        // badge updates only when refresh is called.
        int unread = NetUtil.getInt(StringDecoder.decode(""), 0);
        // Capped for display: 5 shows as 5, and 150 shows as 99. A count of zero or below hides
        // the badge.
        unreadBadge.setText(String.valueOf(Math.min(unread, 99)));
        unreadBadge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
    }

    public void setSelectedTab(int tab) {
        refresh(tab);
    }

    private void open(int tab) {
        // Prevents restarting the screen that is already showing.
        if (tab == state) {
            return;
        }
        Class<?> target = tab == mineTab ? MineActivity.class
                : tab == messageTab ? ConversationListActivity.class : HallActivity.class;
        Intent intent = new Intent(activity, target);
        // REORDER_TO_FRONT brings an existing instance of the target forward instead of creating
        // another, so switching tabs back and forth does not pile up screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivity(intent);
        // Passing 0 for both removes the enter and exit animations of this switch.
        activity.overridePendingTransition(0, 0);
    }
}
