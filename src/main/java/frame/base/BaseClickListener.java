/*
 * Base click handler that holds a context and offers two ways to start an activity from it;
 * subclasses supply onClick.
 */
package frame.base;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public abstract class BaseClickListener implements View.OnClickListener {
	public Context context;

	public BaseClickListener(Context context) {
		this.context = context;
	}

	/**
	 * Reorder-to-front with single-top brings an existing instance of the target forward instead
	 * of stacking a new copy.
	 */
	public void openPage(Class<?> clazz) {

		Intent intent = new Intent(context, clazz);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * If the target is already in the task, the activities above it are finished.
	 */
	public void openPageClearTop(Class<?> clazz) {
		Intent intent = new Intent(context, clazz);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);

	}

}
