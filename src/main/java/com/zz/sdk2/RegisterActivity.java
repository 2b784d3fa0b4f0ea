/*
 * Registration screen. Pressing commit runs checkRegister, which checks the consent box and the
 * trimmed account and password fields and stores them in mAccount and mPassword. tryRegister then
 * shows a wait dialog; cancelling that dialog calls cancelCurTask. It also runs UserUtil.register
 * in an AsyncTask. onRegisterResult either finishes with RESULT_OK and returns the result, account
 * and password in the Intent, or shows a toast chosen from the result's fields.
 */
package com.zz.sdk2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zz.sdk2.result.ResultRegister;
import com.zz.sdk2.util.DialogUtil;
import com.zz.sdk2.util.UserUtil;

/**
 * 注册界面.
 *
 */
public class RegisterActivity extends BaseActivity {
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_zzsdk2_register);
		setupViews(getBaseContext());
	}
	
	private void setupViews(Context ctx){
		
		mTVAccount=(TextView)findViewById(R.id.com_zzsdk2_et_account);
		mTVPassword=(TextView)findViewById(R.id.com_zzsdk2_et_password);
		mTVPasswordAgain=(TextView)findViewById(R.id.com_zzsdk2_et_password_confirm);
		
		findViewById(R.id.com_zzsdk2_bt_title_back).setOnClickListener(mClickListener);
		findViewById(R.id.com_zzsdk2_bt_commit).setOnClickListener(mClickListener);
		findViewById(R.id.com_zzsdk2_bt_consent).setOnClickListener(mClickListener);
	}
	
	private void showAgreement(){
		Eula.show(this);
	}
	
	private void tryRegister(){
		if(checkRegister()){
			DialogInterface.OnCancelListener cancel=new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelCurTask();
				}
			};
			
			Dialog dlg=DialogUtil.showWaitDialog(this, cancel);
			setCurDialog(dlg);
			
			// The task is stored with setCurTask, so onPostExecute can check whether it is still
			// the current task before acting on the result.
			AsyncTask<Object, Object, ResultRegister> task=new AsyncTask<Object, Object, ResultRegister>() {
				@Override
				protected ResultRegister doInBackground(Object... params) {
					UserUtil uu=(UserUtil)params[0];
					String account=(String)params[1];
					String password=(String)params[2];
					return uu.register(account, password, "");
				}
				
				@Override
				protected void onPostExecute(ResultRegister result) {
					// onPostExecute runs on the main thread after tryRegister has returned, so
					// setCurTask has already run by the time this check happens.
					if( isCurTaskFinished(this) ){
						onRegisterResult(result);
					}
				}
			};
			// The argument order here must match the casts in doInBackground: UserUtil, then
			// account, then password.
			task.execute(UserUtil.getInstance(getBaseContext()), mAccount, mPassword);
			
			setCurTask(task);
		}
	}
	
	private void onRegisterResult(ResultRegister result){
		hideDialog();
		
		if(result.isSuccess()){
			Intent intent=new Intent();
			intent.putExtra("result", result);
			intent.putExtra("account", mAccount);
			intent.putExtra("password", mPassword);
			setResult(Activity.RESULT_OK,intent);
			
			finish();
		}else if( !result.isUsed() ){
			showToast(R.string.com_zzsdk2_err_connect);
		}else{
			String err_code=result.getErrCode();
			// An error code takes precedence: its description is formatted into the message. Code
			// number 2 is only checked when there is no error code.
			if( err_code!=null ){
				showToast( getString(R.string.com_zzsdk2_reg_err_desc, result.getErrDesc()) );
			}else if(result.getCodeNumber()==2){
				showToast(R.string.com_zzsdk2_reg_err_account_exist);
			}else{
				showToast(R.string.com_zzsdk2_reg_err);
			}
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		
		clean();
	}
	
	/**
	 * Drops the view and string references when the activity is destroyed.
	 */
	private void clean(){
		mTVPasswordAgain=null;
		mTVPassword=null;
		mTVAccount=null;
		mPasswordAgain=null;
		mPassword=null;
		mAccount=null;
	}
	
	/**
	 * Only the first failing rule is reported. err_v starts as the checkbox, so focus goes there
	 * when consent is missing. For example, an account of "  " trims to an empty string, which
	 * shows the empty-account message and focuses the account field.
	 */
	private boolean checkRegister(){
		View err_v=findViewById(R.id.com_zzsdk2_cb_consent);
		int err_desc=0;
		if( !((CheckBox)err_v).isChecked() ){
			err_desc=R.string.com_zzsdk2_reg_err_consent;
		}else{
			mAccount=mTVAccount.getText().toString().trim();
			mPassword=mTVPassword.getText().toString().trim();
			mPasswordAgain=mTVPasswordAgain.getText().toString().trim();
			
			if(mAccount.length()==0){
				err_desc=R.string.com_zzsdk2_err_account_empty;
				err_v=mTVAccount;
			}else if(mPassword.length()==0){
				err_desc=R.string.com_zzsdk2_err_password_empty;
				err_v=mTVPassword;
			}else if(mPasswordAgain.length()==0){
				err_desc=R.string.com_zzsdk2_err_password_empty;
				err_v=mTVPasswordAgain;
			}else if( !mPassword.equals(mPasswordAgain) ){
				err_desc=R.string.com_zzsdk2_err_password_confirm;
				err_v=mTVPasswordAgain;
			}else if((err_desc=checkAccount(mAccount))!=0){
				err_v=mTVAccount;
			}else if((err_desc=checkPassword(mPassword))!=0){
				err_v=mTVPassword;
			}else{
				return true;
			}
		}
		
		showToast(err_desc);
		err_v.requestFocus();
		
		return false;
	}
	
	private String mAccount;
	private String mPassword;
	private String mPasswordAgain;
	private TextView mTVAccount;
	private TextView mTVPassword;
	private TextView mTVPasswordAgain;
	
	private View.OnClickListener mClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the three buttons wired in setupViews are handled; any other id is ignored.
			switch(v.getId()){
			case R.id.com_zzsdk2_bt_title_back:
				finish();
				break;
				
			case R.id.com_zzsdk2_bt_consent:
				showAgreement();
				break;
			
			case R.id.com_zzsdk2_bt_commit:
				tryRegister();
				break;
			}
		}
	};
		
}
