/*
 * Shows the registration protocol text in a cancelable alert dialog, reading it line by line from
 * the raw resource R.raw.protocol and closing the reader afterwards.
 */
package com.zz.sdk2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

class Eula {
	private static void closeStream(Closeable stream){
		if(stream!=null) try {
			stream.close();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
	
	private static CharSequence readEula(Activity activity) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(
					new InputStreamReader(
							activity.getResources().openRawResource(R.raw.protocol)));
			String line;
			StringBuilder buffer = new StringBuilder();
			while((line = in.readLine()) != null) {
				// Every line, including the last, gets a trailing newline, because readLine strips
				// line endings.
				buffer.append(line).append('\n');
			}
			return buffer;
		} catch(IOException e) {
			e.printStackTrace();
			// On a read failure the dialog shows an empty message rather than failing.
			return "";
		} finally {
			// Runs on both paths; closeStream accepts a null reader for the case where the reader
			// was never created.
			closeStream(in);
		}
	}	
	
	static boolean show(Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.com_zzsdk2_reg_consent_protocol);
		builder.setCancelable(true);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
		builder.setMessage(readEula(activity));
		builder.create().show();
		// Always returns false; the dialog is shown without waiting for the user.
		return false;
	}
	
}
