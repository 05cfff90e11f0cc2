/* Stand-in for the RongCloud IM SDK (io.rong.*): the kit's own template for notice lines, a centred grey
 * TextView. */
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.message.InformationNotificationMessage;

/**
 * Unlike the SDK's template, which inflates a layout resource for the notice line, this view is
 * built in code.
 */
@ProviderTag(messageContent = InformationNotificationMessage.class, showPortrait = false, centerInHorizontal = true)
public class InfoNotificationMsgItemProvider extends IContainerItemProvider.MessageProvider<InformationNotificationMessage> {

    @Override
    public View newView(Context context, ViewGroup group) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.GRAY);
        return text;
    }

    @Override
    public void bindView(View view, int position, InformationNotificationMessage content, UIMessage message) {
        ((TextView) view).setText(content == null ? null : content.getMessage());
    }

    @Override
    public Spannable getContentSummary(InformationNotificationMessage data) {
        if (data == null || data.getMessage() == null) {
            return null;
        }
        return new SpannableString(data.getMessage());
    }

    /** A notice line does nothing on a click. */
    @Override
    public void onItemClick(View view, int position, InformationNotificationMessage content, UIMessage message) {
    }
}
