/*
 * Base class for fragments that tie visibility changes to data loading and handle HTTP callbacks.
 * setUserVisibleHint drives onVisible, which calls the subclass's loadData, and onInvisible.
 * Requests started through onTask are registered in TaskRegistry under this fragment, and all of
 * them are cancelled in onDestroy. A result code splits successful responses between
 * handleResponseError and onResponseData. One shared progress dialog, when cancelled, can cancel
 * tagged tasks.
 */
package cn.pelderix.meetoftuhao.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.pelderix.meetoftuhao.StringDecoder;

import frame.base.TaskThread;
import frame.util.DialogUtil;
import frame.util.Logger;
import frame.http.HttpListener;
import frame.http.TaskRegistry;
import frame.http2.JsonResult;

import java.io.Serializable;

import org.json.JSONObject;

public abstract class BaseFragment extends Fragment implements HttpListener {
	public Dialog progressDialog;
	protected boolean userVisible;


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Logger.log(StringDecoder.decode(""), StringDecoder.decode(""));

		// loadData runs again every time the fragment becomes visible, not only the first time.
		if (getUserVisibleHint()) {
			userVisible = true;
			onVisible();

		} else {
			userVisible = false;
			onInvisible();

		}
	}

	protected void onVisible() {
		loadData();
	}

	protected abstract void loadData();

	protected void onInvisible() {
		afterInvisible();
	}

	protected void afterInvisible() {
	}


	public void startActivityWithExtras(Class atClass,
			String key1, Serializable value1, String key2, Serializable value2,
			String key3, Serializable value3)

	{
		Intent intent = new Intent(getActivity(), atClass);
		intent.putExtra(key1, value1);
		intent.putExtra(key2, value2);
		intent.putExtra(key3, value3);
		// getSelf() is this fragment, so the launch goes through Fragment.startActivity.
		// startActivity(Class) below launches from the host activity instead.
		getSelf().startActivity(intent);
	}


	public void startActivityWithExtra(Class atClass,
			String key1, Serializable value1) {
		Intent intent = new Intent(getActivity(), atClass);
		intent.putExtra(key1, value1);

		getSelf().startActivity(intent);
	}

	@Override
	public void onTask(TaskThread t, String i) {
		TaskRegistry.start(this, t, i);
	}

	public void cancelTasks(String tag) {
		TaskRegistry.cancel(this, null, tag);
	}

	@Override
	public void onDestroy() {

		TaskRegistry.cancelAll(this);
		// Cancels every task registered under this fragment before the base teardown runs.
		super.onDestroy();
	}

	@Override
	public void onStatus(int requestCode) {
		dismissProgress();
		showToast(StringDecoder.decode(""));

	}

	@Override
	public void onSuccess(JsonResult result, int requestCode) {
		JSONObject json = result.getJsonObject();
		// optInt yields 0 when the key is missing or not numeric, so such a response is treated as
		// success. For example, a code value of 3 goes to handleResponseError, while an object
		// lacking the key goes to onResponseData.
		int code = json.optInt(StringDecoder.decode(""));
		if (code != 0) {
			handleResponseError(code, json, requestCode);
		} else {
			onResponseData(json, requestCode);
		}

	}

	public void handleResponseError(int code, JSONObject json, int requestCode) {
		showToast(json.optString(StringDecoder.decode("")));
	}

	public void onResponseData(JSONObject json, int requestCode) {

	}

	@Override
	public void onFailure(int requestCode) {

	}

	@Override
	public void onComplete(JsonResult result, int requestCode) {

	}

	@Override
	public void onCancel(int requestCode) {

	}

	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}


	public BaseFragment getSelf() {
		return BaseFragment.this;
	}

	public void startActivity(Class atClass) {
		Intent intent = new Intent(getActivity(), atClass);
		getActivity().startActivity(intent);

	}


	public void dismissProgress() {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();

		}

	}

	public void showProgress(final String tag) {

		// Dismissing first keeps only one dialog referenced. A null tag leaves the dialog without
		// a cancel listener, so cancelling it stops no tasks.
		dismissProgress();
		progressDialog = DialogUtil.createLoadingDialog(getActivity());
		if (tag != null) {
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface arg0) {
							cancelTasks(tag);

						}
					});
		}

		progressDialog.show();

	}

}
