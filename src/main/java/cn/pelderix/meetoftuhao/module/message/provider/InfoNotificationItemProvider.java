/*
 * Renders information notification messages centered, without portrait, progress or warning. When
 * a message's extra JSON holds a non-null value under a decoded key, the message is treated as
 * special: its list summary becomes empty and its bubble shows a fixed, partly colored text
 * instead of the message body. Messages without that key fall back to the library's summary and to
 * their plain message text. getContentSummary and applyHighlight make the same key test
 * separately, so both must change together.
 */
package cn.pelderix.meetoftuhao.module.message.provider;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.utils.CommonUtils;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.InfoNotificationMsgItemProvider;
import io.rong.message.InformationNotificationMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息通知消息的展示
 *
 */

@ProviderTag(messageContent = InformationNotificationMessage.class, showProgress = false, showPortrait = false, showWarning = false, showSummaryWithName = false, centerInHorizontal = true)
public class InfoNotificationItemProvider extends InfoNotificationMsgItemProvider {

    private static final String TAG = InfoNotificationItemProvider.class.getSimpleName();


    @Override
    public View newView(Context context, ViewGroup group) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_item_information_notification_message, null);
        final ViewHolder viewHolder = new ViewHolder();
        viewHolder.text = (TextView) view.findViewById(R.id.rc_msg);
        // LinkMovementMethod lets links and clickable spans in the notification text respond to
        // taps.
        viewHolder.text.setMovementMethod(LinkMovementMethod.getInstance());
        view.setTag(viewHolder);
        return view;
    }

    @Override
    public Spannable getContentSummary(InformationNotificationMessage data) {
        //extra 中含有指定字段时摘要为空
        if (data != null) {
            // A null message, an empty extra, unparsable JSON (its trace is printed) or a missing
            // or null key all fall through to the library summary.
            String extra = data.getExtra();
            if (!TextUtils.isEmpty(data.getExtra())) {
                try {
                    JSONObject jsonObject = new JSONObject(extra);
                    if (!jsonObject.isNull(StringDecoder.decode(""))) {
                        return new SpannableString("");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return super.getContentSummary(data);
    }

    @Override
    public void bindView(View v, int position, InformationNotificationMessage content, UIMessage message) {
        ViewHolder viewHolder = (ViewHolder) v.getTag();
        // The highlight wins when it applies; otherwise the plain message text is set only when it
        // is non-empty.
        if (!applyHighlight(viewHolder, content, message)) {
            if (content != null && !TextUtils.isEmpty(content.getMessage()))
                viewHolder.text.setText(content.getMessage());
        }
    }

    /**
     * extra 中含有指定字段时显示高亮提示
     * @return 是否已显示高亮提示
     */
    private boolean applyHighlight(ViewHolder viewHolder, InformationNotificationMessage content, UIMessage message) {
        boolean hasServerExtra = false;
        // content must be non-null here because getExtra is called on it directly; non-JSON extras
        // return false before any parsing.
        if (!CommonUtils.isValidJson(content.getExtra())) {
            return false; //非Json格式
        }
        try {
            JSONObject extraObj = new JSONObject(content.getExtra());
            if (!extraObj.isNull(StringDecoder.decode(""))) {
                hasServerExtra = true;
                setHighlightText(viewHolder);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // True only when the key is present with a non-null value, which is also the only case
        // where setHighlightText ran.
        return hasServerExtra;
    }

    private void setHighlightText(ViewHolder viewHolder) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(StringDecoder.decode(""));
        int textColor = Color.parseColor(StringDecoder.decode(""));
        // The color starts one character after the first occurrence of the decoded marker and runs
        // to the end. With the marker at index 5 of a 12-character text, indices 6 to 12 are
        // colored; if the marker is absent, indexOf gives -1, so the whole text is colored.
        int start = builder.toString().indexOf(StringDecoder.decode(""));
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(textColor);
        builder.setSpan(colorSpan, start+1, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.text.setText(builder);
    }

    /**
     * Stored as the view's tag in newView and read back in bindView so the TextView is looked up
     * only once.
     */
    private static class ViewHolder {
        TextView text;
    }
}
