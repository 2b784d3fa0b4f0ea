package com.zz.sdk2.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.zz.sdk2.R;

public class DialogUtil {

	/**
	 * Shows a wait dialog; it can be cancelled only when a listener is given to hear it.
	 */
	public static Dialog showWaitDialog(Activity activity, DialogInterface.OnCancelListener listener) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage(activity.getString(R.string.com_zzsdk2_tip_loading));
		dialog.setIndeterminate(true);
		// Without a listener, back cannot close it. The caller must dismiss the returned dialog.
		dialog.setCancelable(listener != null);
		dialog.setOnCancelListener(listener);
		dialog.show();
		return dialog;
	}
}
