/*
 * Shared base for the SDK's activities. It tracks one current dialog and one current AsyncTask, so
 * setting a new one drops the old one, and onDestroy cancels the task and dismisses the dialog.
 * Activity results go first to an optional IActivityHandle. It also turns account and password
 * check codes into string resource ids, reads launch parameters from saved state before the
 * intent, and throttles commits through a static record shared by all its subclasses.
 */
package com.zz.sdk2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zz.sdk2.util.UserUtil;
import com.zz.sdk2.util.Utils;

class BaseActivity extends Activity{
	static final String TAG = "zz_sdk";
	static final boolean DEBUG = false;

	static final String K_RESULT = "result";
	static final String K_ACCOUNT = "account";
	static final String K_PASSWORD = "password";
	static final String K_LISTENER = "listener";	
	private Dialog mDialog;
	private AsyncTask<?, ?, ?> mCurTask;
	private IActivityHandle mActivityHandle;
	
	//Toast方式显示状态
	protected void showToast(String msg) {
		Toast toast = Toast.makeText(getBaseContext(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	protected void showToast(int str_id){
		showToast(getString(str_id));
	}
	/**
	 * 检测对话框
	 */
	protected boolean isDialogShowing(){
		return mDialog!=null && mDialog.isShowing();
	}
	/**
	 * Dismisses the previous dialog before replacing it; the new dialog is only stored, not shown
	 * here.
	 */
	protected void setCurDialog(Dialog dialog){
		hideDialog();
		mDialog = dialog;
	}

	/**
	 * 检测任务
	 */
	protected boolean isCurTaskRunning(){
		// A task counts as running until its status is FINISHED, so a PENDING task also counts.
		return mCurTask!=null && mCurTask.getStatus()!=AsyncTask.Status.FINISHED;
	}
	protected void setCurTask(AsyncTask<?, ?, ?> task){
		// Passing null just cancels and forgets the current task, which onDestroy relies on.
		cancelCurTask();
		mCurTask = task;
	}
	protected void cancelCurTask(){
		if(mCurTask!=null){
			// cancel(true) may interrupt the worker thread; the reference is dropped either way.
			mCurTask.cancel(true);
			mCurTask = null;
		}
	}
	protected void hideDialog(){
		if(mDialog!=null && mDialog.isShowing()){
			mDialog.dismiss();
		}
	}
	/**
	 * Compared by identity: a task that completes after setCurTask has replaced it returns false
	 * and leaves the newer task in place.
	 */
	protected boolean isCurTaskFinished(AsyncTask<?, ?, ?> task){
		if(mCurTask==task){
			mCurTask = null;
			return true;
		}
		return false;
	}
	
	protected void setCurlActivityHandle(IActivityHandle activityHandle){
		mActivityHandle = activityHandle;
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		setCurTask(null);
		hideDialog();
		setCurlActivityHandle(null);		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// The handler gets the first chance at the result; the default Activity handling runs only
		// when there is no handler or it returns false.
		if(mActivityHandle==null || !mActivityHandle.onActivityResultControl(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}	
	
	// 检测输入合法性
	protected static int checkAccount(String account) {
		// Returns 0 when the check passes, otherwise a string resource id ready for
		// showToast(int); codes -1, 1, 3 and 2 each get their own message and any other nonzero
		// code gets the generic one.
		int err = UserUtil.check_account(account);
		if(err!=0){
			switch(err){
			case -1:
				err = R.string.com_zzsdk2_err_account_empty;
				break;
			case 1:
				err = R.string.com_zzsdk2_err_account_bad_short;
				break;
			case 3:
				err = R.string.com_zzsdk2_err_account_bad_long;
				break;
			case 2:
				err = R.string.com_zzsdk2_err_account_bad_char;
				break;
			default:
				err = R.string.com_zzsdk2_err_account_bad;
				break;
			}
		}else{
			err = 0;
		}
		return err;
	}

	protected static int checkPassword(String passwd) {
		// Same mapping as checkAccount, applied to the code UserUtil.check_account returns for the
		// password, but yielding the password messages.
		int err = UserUtil.check_account(passwd);
		if(err!=0){
			switch(err){
			case -1:
				err = R.string.com_zzsdk2_err_password_empty;
				break;
			case 1:
				err = R.string.com_zzsdk2_err_password_bad_short;
				break;
			case 3:
				err = R.string.com_zzsdk2_err_password_bad_long;
				break;
			case 2:
				err = R.string.com_zzsdk2_err_password_bad_char;
				break;
			default:
				err = R.string.com_zzsdk2_err_password_bad;
				break;
			}
		}else{
			err = 0;
		}
		return err;
	}

	//读取常规参数
	protected static int readIntData(Intent intent, Bundle savedInstanceState, String key, int def){
		int val = def;
		if(savedInstanceState!=null){
			val = savedInstanceState.getInt(key, def);
		}
		// The intent is read whenever the saved value equals def, so a saved value that happens to
		// equal def (e.g. 0 with def 0) still falls back to the intent extra.
		if(val==def && intent!=null){
			val = intent.getIntExtra(key, def);
		}
		return val;
	}
	protected static long readLongData(Intent intent, Bundle savedInstanceState, String key, long def){
		long val = def;
		if(savedInstanceState!=null){
			val = savedInstanceState.getLong(key, def);
		}
		if(val==def && intent!=null){
			val = intent.getLongExtra(key, def);
		}
		return val;
	}	
	protected static String readStringData(Intent intent, Bundle savedInstanceState, String key){
		String val = null;
		if(savedInstanceState!=null){
			val = savedInstanceState.getString(key);
		}
		// Saved state wins over the intent; if neither has the key the result is null.
		if(val==null && intent!=null){
			val = intent.getStringExtra(key);
		}
		return val;
	}	
	
	//违规频反繁点击
	//服务器提交间隔限制
	private static final long CLICK_THRESHOLD = 500;
	/**
	 * Static, so this record is shared by every activity in the process; it is passed with the
	 * one-element threshold array and a count of 1.
	 */
	private static long[] UI_CLICK_ASTRICT = new long[2];
	private static long[] UI_CLICK_THRESHOLD = {CLICK_THRESHOLD};
	protected static final int CLICK_TYPE_COMMIT = 0;
	protected boolean isCommit2Fast(){
		// Returns the negation of Utils.OperateFreq_check_and_mark over the shared record, so a
		// failed check is reported as a commit that came too fast.
		return !Utils.OperateFreq_check_and_mark(UI_CLICK_ASTRICT, UI_CLICK_THRESHOLD, 1);
	}
	
	protected void set_child_text(int id, String txt){
		View v = findViewById(id);
		// An id that is missing or does not point to a TextView is silently ignored.
		if(v instanceof TextView){
			((TextView)v).setText(txt);
		}		
	}
}
