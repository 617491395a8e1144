/*
 * Progress dialog shown during SNS communication. It consumes every touch, and when it is
 * cancelled it sets RESULT_CANCELED on its owner activity, finishing that activity only if it was
 * built with finishWhenCancelled true.
 */
package jp.co.alnevo.arivia.sns;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;

/**
 * SNS通信時のディアログ
 */
public class ConnectionDialog extends ProgressDialog implements DialogInterface.OnCancelListener {
	/** キャンセルされた時にActivityを破棄するか否か */
	private boolean mFinishWhenCancelled = false;

	/**
	 * Registers the cancel listener, but mFinishWhenCancelled stays false, so a cancel only sets
	 * the result.
	 */
	public ConnectionDialog(Context context) {
		super(context);
		setOnCancelListener(this);
	}

	public ConnectionDialog(Context context, String message, boolean finishWhenCancelled) {
		super(context);
		super.setMessage(message);
		mFinishWhenCancelled = finishWhenCancelled;
		// When false, the dialog cannot be cancelled and no listener is set, so onCancel never
		// runs.
		if(mFinishWhenCancelled)
			setOnCancelListener(this);
		else {
			super.setCancelable(false);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Activity parentActivity = getOwnerActivity();
		// Without a known owner activity, a cancel has no effect.
		if(parentActivity != null) {
			parentActivity.setResult(Activity.RESULT_CANCELED);
			if(mFinishWhenCancelled) {
				parentActivity.finish();
			}
		}
	}

	@Override
	public void show() {
		Activity owner = getOwnerActivity();
		// Skips showing over an owner activity that is already finishing.
		if(owner != null && owner.isFinishing()) return;
		super.show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Returning true without calling super swallows all touches.
		return true;
	}
}
