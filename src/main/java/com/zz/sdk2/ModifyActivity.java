/*
 * Runs the password-change form. It pre-fills the account and old password from the "account" and
 * "password" extras that LoginActivity sends. checkModifyPw validates all four fields before
 * modifyPassword runs in a cancellable background task. On success, the result, the account and
 * the new password go back to the caller with RESULT_OK and the screen closes. On failure, an
 * error toast is shown.
 */
package com.zz.sdk2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zz.sdk2.result.BaseResult;
import com.zz.sdk2.result.ResultChangePwd;
import com.zz.sdk2.util.DialogUtil;
import com.zz.sdk2.util.UserUtil;

public class ModifyActivity extends BaseActivity{

    private TextView mTVAccount;
    private TextView mTVPasswordOld;
    private TextView mTVPassword;
    private TextView mTVPasswordAgain;
    
    
    private String mAccount;
    private String mPasswordOld;
    private String mPassword;
    private String mPasswordAgain;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.com_zzsdk2_modify_pwd);
		setupViews(getBaseContext());
		init(getIntent());
	}
	
	private void setupViews(Context ctx){
		mTVAccount = (TextView)findViewById(R.id.com_zzsdk2_et_account);
		mTVPasswordOld  = (TextView)findViewById(R.id.com_zzsdk2_et_old_password);
		mTVPassword  = (TextView)findViewById(R.id.com_zzsdk2_et_password);
		mTVPasswordAgain  = (TextView)findViewById(R.id.com_zzsdk2_et_password_confirm);
		
		findViewById(R.id.com_zzsdk2_bt_commit).setOnClickListener(mClickListener);
		findViewById(R.id.com_zzsdk2_bt_title_back).setOnClickListener(mClickListener);
	}
	
	/**
	 * The old password is filled in only when a non-empty account came with the Intent. A missing
	 * password becomes an empty field.
	 */
	private void init(Intent intent){
		String account = intent.getStringExtra("account");
		String pw = intent.getStringExtra("password");
		if (account != null && account.length() > 0){
			mTVAccount.setText(account);
			mTVPasswordOld.setText(pw != null ? pw :"");
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A click that isCommit2Fast marks as too soon after the last one is dropped.
			if (isCommit2Fast())
				return;

			int id = v.getId();
			if (id == R.id.com_zzsdk2_bt_title_back) {
				ModifyActivity.this.finish();
			} else if (id == R.id.com_zzsdk2_bt_commit) {
				tryModifyPw();
			}
		}

	};

    /**
     * The wait dialog is shown before the task starts, and cancelling it cancels the registered
     * task.
     */
    private void tryModifyPw(){
        if (checkModifyPw()) {
        	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        		@Override
        		public void onCancel(DialogInterface dialog) {
        			cancelCurTask();
        		}
        	};
        	
        	Dialog dialog = DialogUtil.showWaitDialog(ModifyActivity.this, cancelListener);
        	setCurDialog(dialog);
        	
        	AsyncTask<Object, Object, ResultChangePwd> task = new AsyncTask<Object, Object, ResultChangePwd>() {

				@Override
				protected ResultChangePwd doInBackground(Object... params) {
					UserUtil uu = (UserUtil)params[0];
					String account = (String)params[1];
					String passwordOld = (String)params[2];
					String password = (String)params[3];
					
					return uu.modifyPassword(account, passwordOld, password);
				}

				@Override
				protected void onPostExecute(ResultChangePwd result) {
					
					if (isCurTaskFinished(this))
						onModifyResult(result);
					
				}};
				
			task.execute(UserUtil.getInstance(getBaseContext()), mAccount, mPasswordOld, mPassword);
			setCurTask(task);
        }
    }

	/**
	 * The new password is returned as "password", so LoginActivity puts the new credentials into
	 * its fields.
	 */
	private void onModifyResult(BaseResult result) {
		hideDialog();
		
		
		if (result.isSuccess()) {
		
			Intent intent = new Intent();
			intent.putExtra("result", result);
			intent.putExtra("account", mAccount);
			intent.putExtra("password", mPassword);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			if (result.isUsed()){
				showToast(R.string.com_zzsdk2_mod_err);
			} else
				showToast(R.string.com_zzsdk2_err_connect);
		}
		
	}
	
	 /**
	  * Checks run in this order: any field empty, then new and confirmation differ, then format
	  * checks. checkAccount and checkPassword return 0 on success, or the string id to show. For
	  * example, a new password "abc123" with confirmation "abc124" shows the confirm error and
	  * focuses the confirmation field.
	  */
	 private boolean checkModifyPw(){
		 mAccount = mTVAccount.getText().toString().trim();
		 mPasswordOld = mTVPasswordOld.getText().toString().trim();
		 mPassword = mTVPassword.getText().toString().trim();
		 mPasswordAgain = mTVPasswordAgain.getText().toString().trim();
		 
		 int err_desc = R.string.com_zzsdk2_err_account_empty;
		 View v = mTVAccount;
	        if (mAccount.length() == 0){
	        	
	        } else if(mPasswordOld.length() == 0){
	        	
	        	err_desc = R.string.com_zzsdk2_err_password_empty;
	        	v = mTVPasswordOld;
	        } else if (mPassword.length() == 0){
	        	
	        	err_desc = R.string.com_zzsdk2_err_password_empty;
	        	v = mTVPassword;
	        } else if (mPasswordAgain.length() == 0){
	        	
	        	err_desc = R.string.com_zzsdk2_err_password_empty;
	        	v = mTVPasswordAgain;
	        } else if (!mPassword.equals(mPasswordAgain)){
	        	
	        	err_desc = R.string.com_zzsdk2_err_password_confirm;
	        	v = mTVPasswordAgain;
	        } else if ((err_desc = checkAccount(mAccount)) != 0){
	        	
	        } else if ((err_desc = checkPassword(mPasswordOld)) != 0){
	        	v = mTVPasswordOld;
	        } else if ((err_desc =checkPassword(mPassword)) != 0){
	        	v = mTVPassword;
	        } else
	            return true;
	        
	        showToast(err_desc);
	        v.requestFocus();
	        
	        return false;
	    }
}
