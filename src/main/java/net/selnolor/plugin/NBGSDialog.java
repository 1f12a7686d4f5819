/*
 * Wraps one AlertDialog whose buttons report to the game through NBGSNativeUtil.UnitySendMsg. Init
 * builds and shows it and keeps it in mDialog. Destroy dismisses and forgets it, and does nothing
 * when no dialog is held. All three buttons share one listener, which tells them apart by the
 * button constant it receives.
 */
package net.selnolor.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The dialog of NBGSNativeUtil.ShowDialog. A press on a button is sent to the game as OnDialogResult
 * with "left", "center" or "right"; back and outside touches do nothing, so the game always hears of
 * the end and answers with HideDialog.
 */
public class NBGSDialog {
	private Activity mActivity = null;
	private AlertDialog mDialog = null;

	public NBGSDialog(Activity _activity) {
		mActivity = _activity;
	}

	public void Init(String _title, String _msg, String _left, String _center, String _right) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _which) {
				if (_which == DialogInterface.BUTTON_NEGATIVE) {
					NBGSNativeUtil.UnitySendMsg("OnDialogResult", "left");
				} else if (_which == DialogInterface.BUTTON_NEUTRAL) {
					NBGSNativeUtil.UnitySendMsg("OnDialogResult", "center");
				} else {
					NBGSNativeUtil.UnitySendMsg("OnDialogResult", "right");
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity).setTitle(_title).setMessage(_msg)
				.setCancelable(false);

		// Only labels that are neither null nor empty get a button.
		if (_left != null && !_left.isEmpty()) {
			builder.setNegativeButton(_left, listener);
		}
		if (_center != null && !_center.isEmpty()) {
			builder.setNeutralButton(_center, listener);
		}
		if (_right != null && !_right.isEmpty()) {
			builder.setPositiveButton(_right, listener);
		}

		// show() builds and displays in one call, so with all three labels empty the dialog still
		// appears without buttons, and only Destroy closes it.
		mDialog = builder.show();
	}

	public void Destroy() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
		mDialog = null;
	}
}
