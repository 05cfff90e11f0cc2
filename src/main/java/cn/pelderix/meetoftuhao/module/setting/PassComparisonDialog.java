/*
 * Shows a password prompt as a full-width dialog and uses it to gate access to
 * ShowAppInfoActivity. The constructor sets the layout, sizes the window and binds the views, so
 * the click handling depends on it having run. Confirm trims the typed text, digests it twice with
 * HashUtils and compares the result with a stored digest, ignoring letter case. A match opens the
 * info screen and closes the dialog, and a mismatch or empty input only shows a toast. Cancel just
 * dismisses.
 */
package cn.pelderix.meetoftuhao.module.setting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.StringDecoder;

import frame.util.HashUtils;

public class PassComparisonDialog extends Dialog implements View.OnClickListener {

    private EditText passEdit;
    private Button cancelButton;
    private Button confirmButton;
    /**
     * The expected digest is decoded once when the class loads and is shared by every instance of
     * the dialog. The comparison below ignores case, so a digest that differs only in letter case
     * still matches.
     */
    private static final String passKey = StringDecoder.decode("");

    public PassComparisonDialog(Activity context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.yh_setting_pass_comparison_dialog);
        // This comes after setContentView, and initViews comes after both, because findViewById
        // can only find the views once the content view is set.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//宽度铺满，高度由内容决定
        initViews();
    }

    private void initViews() {
        passEdit = (EditText) findViewById(R.id.yh_setting_pass_comparison_edit);
        cancelButton = (Button) findViewById(R.id.yh_setting_pass_comparison_cancel);
        confirmButton = (Button) findViewById(R.id.yh_setting_pass_comparison_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.yh_setting_pass_comparison_cancel:
                dismiss();
                break;
            case R.id.yh_setting_pass_comparison_confirm:
                // Because of the trim, input made only of spaces counts as empty, and leading or
                // trailing spaces never become part of the hashed value.
                String password = passEdit.getText().toString().trim();
                // Empty input gets its own toast and is never hashed. Other input is digested with
                // the flag set to true, that result is digested again with the one-argument form,
                // and the final value is compared with passKey.
                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(getContext(),StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
                } else if(passKey.equalsIgnoreCase(HashUtils.digest(HashUtils.digest(password, true)))){
                    Intent in = new Intent(getContext(), ShowAppInfoActivity.class);
                    getContext().startActivity(in);
                    // The dialog is dismissed after the new screen starts, so it is not still
                    // showing when the user comes back.
                    dismiss();
                } else {
                    Toast.makeText(getContext(), StringDecoder.decode(""), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

}
