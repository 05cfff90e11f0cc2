/*
 * Base activity that serves as the HTTP listener for its own background tasks and adds shared
 * screen helpers: one reused toast, one loading-dialog slot, and shortcuts that build intents with
 * up to four extras. Tasks go through TaskRegistry, keyed by this activity and a tag. A loading
 * dialog created with a tag cancels that task when the user dismisses it. onDestroy cancels every
 * task registered for the activity and then closes the dialog. Most listener callbacks are empty,
 * so subclasses override only the ones they need.
 */
package frame.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.StringDecoder;

import frame.util.DialogUtil;
import frame.http.HttpListener;
import frame.http.TaskRegistry;
import frame.http2.JsonResult;

import java.io.Serializable;

public class FrameActivity extends FragmentActivity implements HttpListener {
    /**
     * One Toast is kept and reused, so a new message replaces the text of the one on screen
     * instead of queueing behind it.
     */
    protected Toast toast = null;
    /**
     * Ready-made handler for back buttons; it only finishes this activity.
     */
    public View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };


    @Override
    public void onTask(TaskThread task, String tag) {
        TaskRegistry.start(this, task, tag);
    }

    @Override
    public void onSuccess(JsonResult jsonResult, int taskId) {

    }

    @Override
    public void onStatus(int taskId) {
        dismissLoading();
        showToast(StringDecoder.decode(""));
    }

    @Override
    public void onFailure(int taskId) {
    }

    @Override
    public void onCancel(int taskId) {

    }

    @Override
    public void onComplete(JsonResult jsonResult, int taskId) {

    }


    /**
     * Cancels the task registered for this activity under the given tag.
     */
    public void cancelTask(String taskTag) {
        TaskRegistry.cancel(this, null, taskTag);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every task registered to this activity, then closes the loading dialog if it is
        // still showing.
        TaskRegistry.cancelAll(this);
        dismissLoading();
    }

    public FrameActivity getActivity() {
        return this;
    }


    public void showToast(String msg) {
        // Whichever toast method runs first creates the shared Toast, using the context that
        // method passes; later calls only change its text.
        if (toast == null) {
            toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        toast.show();
    }

    public void showToastCentered(String msg) {
        if (toast == null) {
            toast = Toast.makeText(this.getApplicationContext(), msg,
                    Toast.LENGTH_SHORT);
        } else {
            toast.setText(msg);
        }
        // Gravity is set on the shared Toast, so it also stays centered for later showToast calls.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Starts the target with no flags or extras.
     */
    public void openPage(Class<?> clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        getActivity().startActivity(intent);
    }

    public void openPageWithExtra(Class<?> clazz, String key, Serializable value) {
        Intent intent = new Intent(getActivity(), clazz);
        intent.putExtra(key, value);
        getActivity().startActivity(intent);
    }

    public void openPageWithTwoExtras(Class<?> clazz, String key1,
            Serializable value1, String key2, Serializable value2) {
        Intent intent = new Intent(getActivity(), clazz);
        intent.putExtra(key1, value1);
        intent.putExtra(key2, value2);

        getActivity().startActivity(intent);
    }

    public void openPageWithThreeExtras(Class<?> clazz, String key1,
            Serializable value1, String key2, Serializable value2, String key3,
            Serializable value3) {
        Intent intent = new Intent(getActivity(), clazz);
        intent.putExtra(key1, value1);
        intent.putExtra(key2, value2);
        intent.putExtra(key3, value3);

        getActivity().startActivity(intent);
    }
    
    /**
     * Same as openPageWithThreeExtras, except that the third value is a String.
     */
    public void openPageWithThreeExtrasMixed(Class<?> clazz, String key1,
			Serializable value1, String key2, Serializable value2, String key3,
			String value3) {
		Intent intent = new Intent(getActivity(), clazz);
		intent.putExtra(key1, value1);
		intent.putExtra(key2, value2);
		intent.putExtra(key3, value3);

		getActivity().startActivity(intent);
	}

    public void openPageWithThreeExtrasForResult(Class<?> clazz, String key1,
            Serializable value1, String key2, Serializable value2, String key3,
            Serializable value3, int requestCode) {
        Intent intent = new Intent(getActivity(), clazz);
        intent.putExtra(key1, value1);
        intent.putExtra(key2, value2);
        intent.putExtra(key3, value3);

        // The result comes back through onActivityResult with this requestCode.
        startActivityForResult(intent, requestCode);
    }


    public void openPageWithFourExtrasForResult(Class<?> clazz, String key1,
            Serializable value1, String key2, Serializable value2, String key3,
            Serializable value3, String key4, Serializable value4,
            int requestCode) {
        Intent intent = new Intent(getActivity(), clazz);
        intent.putExtra(key1, value1);
        intent.putExtra(key2, value2);
        intent.putExtra(key3, value3);
        intent.putExtra(key4, value4);

        startActivityForResult(intent, requestCode);
    }
    public void openPageClearTop(Class<?> clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        // setFlags replaces any earlier flags; with clear-top, activities above an existing
        // instance of the target are finished.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Adds a boolean extra set to true under a decoded key; openPageClearTopWithExtra does not
        // add it.
        intent.putExtra(StringDecoder.decode(""), true);
        getActivity().startActivity(intent);

    }
    
   public void openPageClearTopWithExtra(Class<?> clazz,String key,Serializable value) {
        Intent intent = new Intent(getActivity(), clazz);
        intent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra(key, value);
        getActivity().startActivity(intent);
        
    }
    /**
     * Holds the single loading dialog; each show method dismisses the previous one first, so only
     * one is on screen.
     */
    public Dialog loadingDialog;

    public void dismissLoading() {
        // Safe to call when nothing is showing or no dialog was ever created.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();

    }

    public void showProgress(String loadingMsg, String taskTag) {
        showProgressDialog(null, loadingMsg, taskTag);
    }

    public void showLoading(String loadingMsg) {
        showProgressDialog(null, loadingMsg, null);
    }

    public void showProgressDialog(String title, String loadingMsg,
            final String taskTag) {
        dismissLoading();
        // Indeterminate and cancelable, so the back key can cancel it.
        loadingDialog = ProgressDialog.show(getActivity(), title, loadingMsg,
                true, true);
        // Without a tag, cancelling only closes the dialog; with a tag, it also cancels the
        // matching task.
        if (taskTag != null) {
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelTask(taskTag);
                }
            });
        }
        loadingDialog.show();
    }

    public void showCustomDialog(final String taskTag) {
        dismissLoading();
        // Same flow as showProgressDialog, but DialogUtil builds the dialog, so whether it can be
        // cancelled depends on that dialog's settings.
        loadingDialog = DialogUtil.createLoadingDialog(getActivity());
        if (taskTag != null) {
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    cancelTask(taskTag);
                }
            });
        }
        loadingDialog.show();
    }


    public String readText(TextView editText) {
        // instanceof is false for null, so a null view yields null; otherwise the text is trimmed,
        // e.g. "  abc " becomes "abc".
        if (editText instanceof TextView) {
            return editText.getText().toString().trim();
        } else {
            return null;
        }
    }
}
