/*
 * Builds a bare loading dialog whose only content is an indeterminate ProgressBar.
 */
package frame.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

public class DialogUtil {

    /** A cancelable dialog holding a spinning progress bar; the caller shows it. */
    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // The no-title feature must be requested before setContentView, or the Dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(true);
        // Back dismisses it, but a tap outside does not.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
