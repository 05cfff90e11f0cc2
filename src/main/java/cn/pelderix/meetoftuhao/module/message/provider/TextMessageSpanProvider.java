/*
 * Renders RongIM text messages, decorating the bubble text from a JSON extra before the base
 * TextMessageItemProvider binds it. bindView may first mark older own messages as read.
 * applyExtraSpans then calls one helper per key present in the extra: keyword colouring, a call
 * icon, a phone icon, an inline image or placeholder text. Every helper edits the
 * SpannableStringBuilder from uiMessage.getTextMessageContent in place, so their order decides
 * what each one sees.
 */
package cn.pelderix.meetoftuhao.module.message.provider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;
import cn.pelderix.meetoftuhao.utils.BitmapUtils;
import cn.pelderix.meetoftuhao.utils.CommonUtils;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import io.rong.imkit.RongContext;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.TextMessageItemProvider;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers this provider for TextMessage content with read-state, warning and progress indicators
 * turned off.
 */
@ProviderTag(messageContent = TextMessage.class, showReadState = false, showWarning = false, showProgress = false)
public class TextMessageSpanProvider extends TextMessageItemProvider {

    private static final String TAG = TextMessageSpanProvider.class.getSimpleName();

    @Override
    public void bindView(View view, int i, TextMessage textMessage, UIMessage uiMessage) {
        // When read receipts are enabled in resources, a message the current user sent that is
        // still SENT more than 30 seconds later is shown as READ. For example, one sent 45 s ago
        // gives 45000 > 30000.
        boolean isShown = RongContext.getInstance().getResources().getBoolean(R.bool.rc_read_receipt);

        long distanceTime = System.currentTimeMillis() - uiMessage.getSentTime();
        if (isShown) {
            if (uiMessage.getSentStatus() == Message.SentStatus.SENT && TextUtils.equals(uiMessage.getSenderUserId(), MyApplication.getCurrentUserId() + "") && distanceTime > 30*1000) {
                uiMessage.setSentStatus(Message.SentStatus.READ);
            }
        }

        // Spans are added to the UIMessage text before the base provider binds the view.
        applyExtraSpans(view, textMessage, uiMessage);
        super.bindView(view, i, textMessage, uiMessage);
    }

    /**
     * 显示到聊天列表
     */
    @Override
    public Spannable getContentSummary(TextMessage textMessage) {
        Spannable spannable_content = null;
        if (textMessage == null) {
            spannable_content = null;
        } else {
            String content = textMessage.getContent();
            if (!TextUtils.isEmpty(content)) {
                // Text longer than 100 characters is cut to its first 100 before emoji conversion;
                // 250 characters become 100.
                content = content.length() > 100 ? content.substring(0, 100) : content;
                spannable_content = new SpannableString(AndroidEmoji.ensure(content));
            } else if (!TextUtils.isEmpty(textMessage.getExtra())) {
                try {
                    JSONObject jsonObject = new JSONObject(textMessage.getExtra());
                    if (!jsonObject.isNull(StringDecoder.decode("")))
                        spannable_content = new SpannableString(StringDecoder.decode(""));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return spannable_content;
    }

    /**
     * Does nothing unless the extra is valid JSON. Each decoded key that is present and non-null
     * triggers one helper, in this fixed order. The image and placeholder helpers act only on
     * empty text, and the placeholder runs last, so it fires only if nothing earlier filled the
     * text. A missing colour key falls back to a decoded default.
     */
    private void applyExtraSpans(View view, TextMessage textMessage, UIMessage uiMessage) {
        String extra = textMessage.getExtra();
        if (CommonUtils.isValidJson(extra)) {
            try {
                JSONObject jsonObject = new JSONObject(extra);
                if (!jsonObject.isNull(StringDecoder.decode("")))
                    highlightText(jsonObject.optString(StringDecoder.decode("")),
                            jsonObject.isNull(StringDecoder.decode("")) ? StringDecoder.decode("") : jsonObject.optString(StringDecoder.decode("")), uiMessage);
                if (!jsonObject.isNull(StringDecoder.decode(""))) {
                    addIconSpan(jsonObject.optString(StringDecoder.decode("")), uiMessage, view.getContext()); // 通话消息
                }
                if (!jsonObject.isNull(StringDecoder.decode(""))) {
                    addPhoneIcon(jsonObject.optString(StringDecoder.decode("")), uiMessage, view.getContext());// 电话图标
                }
                if (!jsonObject.isNull(StringDecoder.decode(""))) {
                    appendImageIcon(jsonObject.optString(StringDecoder.decode("")), uiMessage, view);
                }
                if (!jsonObject.isNull(StringDecoder.decode("")))
                    appendEmptyPlaceholder(uiMessage, view.getContext());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Colours every literal occurrence of kwStr; Pattern.quote keeps regex characters in the
     * keyword literal. Matches don't overlap: "abab" with "ab" gets spans 0-2 and 2-4, while "aaa"
     * with "aa" gets only 0-2.
     */
    private void highlightText(String kwStr, String framecolor, UIMessage uiMessage) {

        SpannableStringBuilder stringBuilder = uiMessage.getTextMessageContent();

        String content = stringBuilder.toString();

        if (content.contains(kwStr)) {
            List<Integer> kwIndexs = new ArrayList<>();
            Pattern pattern = Pattern.compile(Pattern.quote(kwStr));
            Matcher matcher = pattern.matcher(content);
            while (matcher.find()) {
                kwIndexs.add(matcher.start());
            }
            if (kwIndexs.size() > 0) {
                for (int i = 0; i < kwIndexs.size(); i++) {
                    stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor(framecolor)), kwIndexs.get(i), kwIndexs.get(i) + kwStr.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

        }
    }

    /**
     * 添加通话前下标
     */
    private void addIconSpan(String value, UIMessage uiMessage, Context context) {
        // The marker is appended for sent messages and prepended for received ones, and only if
        // the text doesn't already contain it. This way a rebind doesn't add it twice.
        SpannableStringBuilder stringBuilder = uiMessage.getTextMessageContent();
        if (!stringBuilder.toString().contains(value)) {
            if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
                stringBuilder.append(value);
            } else {
                stringBuilder.insert(0, value);
            }
        }

        String content = stringBuilder.toString();
        // A leading marker gets the left icon and a trailing one gets the right icon. Start is
        // checked first, and a marker found only in the middle gets no icon.
        if (content.startsWith(value)) {
            stringBuilder.setSpan(new CenteredImageSpan(context, R.drawable.icon_video_call_left), 0, value.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } else if (content.endsWith(value)) {
            stringBuilder.setSpan(new CenteredImageSpan(context, R.drawable.icon_video_call_right), content.length() - value.length(), content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
    }


    /**
     * 添加电话图标
     */
    private void addPhoneIcon(String value, UIMessage uiMessage, Context context) {
        // The marker plus a space is prepended only when absent. The icon span then always covers
        // the first value.length() characters, and the rest of the text takes font_black_color.
        SpannableStringBuilder stringBuilder = uiMessage.getTextMessageContent();
        if (!stringBuilder.toString().contains(value)) {
            stringBuilder.insert(0, value + " ");
        }

        String content = stringBuilder.toString();

        stringBuilder.setSpan(new CenteredImageSpan(context, R.drawable.chat_bubble_icon_phone), 0, value.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.font_black_color)), value.length(), content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

    }

    /**
     * 添加图片
     */
    private void appendImageIcon(String url, UIMessage uiMessage, View view) {
        // Runs only on empty text, so a later bind that finds the label and image already present
        // adds nothing.
        SpannableStringBuilder stringBuilder = uiMessage.getTextMessageContent();
        if (TextUtils.isEmpty(stringBuilder)) {
            if (uiMessage.getMessageDirection() == Message.MessageDirection.SEND) {
                stringBuilder.append(StringDecoder.decode(""));
            } else if (uiMessage.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                stringBuilder.append(StringDecoder.decode(""));
            }

            Bitmap bitmap = null;
            // view is cast to TextView, so it must be one; its text size is the target size for
            // scaling.
            int textSize = (int) ((TextView) view).getTextSize();
            try {
                if (!TextUtils.isEmpty(url)) {
                    // First tries a resource named by the URL's last path segment, up to the
                    // decoded separator. If the separator is missing, substring gets -1 and
                    // throws, and the catch lets the next fallback run.
                    Uri uri = Uri.parse(url);
                    List<String> pathSegment = uri.getPathSegments();
                    String name = pathSegment.get(pathSegment.size() - 1);
                    String rname = name.substring(0, name.indexOf(StringDecoder.decode("")));
                    bitmap = BitmapUtils.decodeResourceByName(rname, view.getContext());
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            if (null == bitmap) {
                // Next tries a cached copy of the URL decoded at 50x50, then a fixed named
                // resource.
                bitmap = BitmapUtils.loadCachedBitmap(url, 50, 50);
            }
            if (null == bitmap) {
                String iconurl = StringDecoder.decode("");
                try {
                    bitmap = BitmapUtils.decodeResourceByName(iconurl, view.getContext());
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
            }

            if (null != bitmap) {
                Drawable drawable = new BitmapDrawable(bitmap);
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                // 图片比文字小时按整数倍放大
                if (width < textSize && height < textSize) {
                    // The ratios are integer quotients, so scaling is by whole factors. Text size
                    // 40 and a 20x10 image give ratio 2 against 4, so the image becomes 40x20.
                    float ratio = textSize / width * 1.0f;
                    if (ratio < textSize / height * 1.0f) {
                        width = textSize;
                        height = (int) (height * ratio);
                    } else {
                        width = (int) (width * (textSize / height * 1.0f));
                        height = textSize;
                    }
                }

                drawable.setBounds(0, 0, width, height);

                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                // Three spaces are appended but the span covers only the last one, leaving two
                // plain spaces before the image.
                stringBuilder.append("   ");
                stringBuilder.setSpan(span, stringBuilder.length() - 1, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * 与文字垂直居中对齐的图片
     */
    public class CenteredImageSpan extends ImageSpan {

        public CenteredImageSpan(Context context, final int resourceId) {
            super(context, resourceId);
        }

        /**
         * Reshapes the line metrics around the drawable. With a 40px drawable and a 48px font, top
         * = 20 - 12 = 8 and bottom = 20 + 12 = 32, so ascent becomes -32 and descent 8. The
         * returned width is the drawable's right bound.
         */
        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Drawable d = getDrawable();
            Rect rect = d.getBounds();
            if (fm != null) {
                Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
                int fontHeight = fmPaint.bottom - fmPaint.top;
                int drHeight = rect.bottom - rect.top;

                int top = drHeight / 2 - fontHeight / 4;
                int bottom = drHeight / 2 + fontHeight / 4;
                fm.ascent = -bottom;
                fm.top = -bottom;
                fm.bottom = top;
                fm.descent = top;
            }
            return rect.right;
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            canvas.save();

            // Centres the drawable in the line box: top 0, bottom 60 and a 40px drawable give
            // transY 10. save and restore keep the translation from affecting later drawing.
            int transY = (bottom - top - b.getBounds().bottom) / 2 + top;
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * 为空消息添加占位文字
     */
    private void appendEmptyPlaceholder(UIMessage uiMessage, Context context) {
        SpannableStringBuilder stringBuilder = uiMessage.getTextMessageContent();
        // Only empty text gets the placeholder, and the colour span covers the last four
        // characters of the builder.
        if (TextUtils.isEmpty(stringBuilder)) {
            stringBuilder.append(StringDecoder.decode(""));
            stringBuilder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.font_black_color)), stringBuilder.length() - 4, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
