/* Stand-in for the RongCloud IM SDK (io.rong.*): what the input bar (RongExtension) reports. This stand-in's
 * bar reports the send click, the text changes, keys and clicks on its text box, and collapsing. */
package io.rong.imkit;

import android.net.Uri;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import io.rong.imkit.plugin.IPluginModule;

import java.util.List;

public interface IExtensionClickListener extends TextWatcher {
    void onSendToggleClick(View view, String text);

    void onImageResult(List<Uri> list, boolean origin);

    void onLocationResult(double lat, double lng, String poi, Uri uri);

    void onSwitchToggleClick(View view, ViewGroup group);

    void onVoiceInputToggleTouch(View view, MotionEvent event);

    void onEmoticonToggleClick(View view, ViewGroup group);

    void onPluginToggleClick(View view, ViewGroup group);

    void onMenuClick(int root, int sub);

    void onEditTextClick(EditText editText);

    boolean onKey(View view, int keyCode, KeyEvent event);

    void onExtensionCollapsed();

    void onExtensionExpanded(int height);

    void onPluginClicked(IPluginModule module, int index);
}
