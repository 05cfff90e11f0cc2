/* Stand-in for the RongCloud IM SDK (io.rong.*): the input bar, placed in a layout with no children of its
 * own. It builds a text box and a send button in code; the text box takes the id the app's resources name
 * rc_edit_text (an id resource the app must define), so findViewById(R.id.rc_edit_text) finds it. */
package io.rong.imkit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import io.rong.imlib.model.Conversation;

public class RongExtension extends LinearLayout {
    private final EditText editText;
    private IExtensionClickListener listener;

    public RongExtension(Context context) {
        this(context, null);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        editText = new EditText(context);
        int id = context.getResources().getIdentifier("rc_edit_text", "id", context.getPackageName());
        editText.setId(id != 0 ? id : View.generateViewId());
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        Button sendButton = new Button(context);
        sendButton.setText("Send");
        addView(sendButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IExtensionClickListener l = listener;
                String text = editText.getText().toString();
                editText.setText("");
                if (l != null) {
                    l.onSendToggleClick(v, text);
                }
            }
        });
        editText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEditTextClick(editText);
                }
            }
        });
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return listener != null && listener.onKey(v, keyCode, event);
            }
        });
    }

    public void setExtensionClickListener(IExtensionClickListener listener) {
        if (this.listener != null) {
            editText.removeTextChangedListener(this.listener);
        }
        this.listener = listener;
        if (listener != null) {
            editText.addTextChangedListener(listener);
        }
    }

    /** The conversation this bar writes to (its listener does the sending). */
    public void setConversation(Conversation.ConversationType conversationType, String targetId) {
    }

    /** Hides the soft keyboard and reports the bar collapsed. */
    public void collapseExtension() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        editText.clearFocus();
        if (listener != null) {
            listener.onExtensionCollapsed();
        }
    }

    public void onDestroy() {
        setExtensionClickListener(null);
    }
}
