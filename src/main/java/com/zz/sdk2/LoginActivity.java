/*
 * Runs the login screen: it loads saved accounts into the account field's drop-down, logs in with
 * the entered or chosen credentials, and offers quick login, registration, password recovery and
 * password change. Login work runs in AsyncTasks handed to the base class with setCurTask, and
 * each one sits behind a cancellable wait dialog. The caller's listener travels as a long id in
 * the "listener" extra or saved state, and RepositoryIDUtil turns it back into the object. Every
 * outcome goes to that listener as an Intent through mHandler. mResultState makes sure finish()
 * reports a cancel only when no success was sent first.
 */
package com.zz.sdk2;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.zz.sdk2.entity.SdkUser;
import com.zz.sdk2.result.ResultAutoRegisterLogin;
import com.zz.sdk2.result.ResultLogin;
import com.zz.sdk2.result.ResultRegister;
import com.zz.sdk2.util.DialogUtil;
import com.zz.sdk2.util.RepositoryIDUtil;
import com.zz.sdk2.util.UserUtil;
import com.zz.sdk2.util.Utils;
import com.zz.sdk2.widget.LAutoCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {

	private static final int __REQUEST_CODE__ = 100;

	/**
	 * Request codes for the child screens; onActivityResult uses them to tell the replies apart.
	 */
	private static final int REQUEST_CODE_REGISTER = 101;
	private static final int REQUEST_CODE_FIND = 102;
	private static final int REQUEST_CODE_MODIFY = 103;

    final String FACEBOOK_APPID= Utils.getFacebookId();

	/**
	 * The listener object is not put in the Intent itself. It is registered with RepositoryIDUtil,
	 * and only the returned long id goes in the "listener" extra, which init_loginListener later
	 * reads back. FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen.
	 */
	static void start(final Context context, final SDKManager.IBaseListener listener) {
		Intent intent = new Intent(context, LoginActivity.class);
		intent.putExtra("listener", RepositoryIDUtil.entry(listener));

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

 

	/**
	 * Receives the final Intent, carrying a "state" extra and possibly a "code" extra. Messages to
	 * it are always posted through mHandler, never called directly.
	 */
	private SDKManager.IBaseListener mLoginListener;

	/// 0: no result yet, 1: finished, -1: cancelled
	private int mResultState = 0;

	/**
	 * Handles both message ids on the thread that created the activity. This delivers listener
	 * callbacks and updates the clear button in a separate message turn, after the current event
	 * has finished.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			// arg1 is 1 when the account text is non-empty, which shows the clear button, and 0
			// when it is empty, which hides it. The visibility checks skip calls that would change
			// nothing.
			case MSG_UPDATE_CLEAR_INPUT: {
				View view = findViewById(R.id.com_zzsdk2_bt_clean_input);
				if (view != null) {
					if (msg.arg1 == 1) {
						if (view.getVisibility() == View.GONE)
							view.setVisibility(View.VISIBLE);
					} else {
						if (msg.arg1 == 0 && view.getVisibility() == View.VISIBLE)
							view.setVisibility(View.GONE);
					}
				}
				break;
			}
			case MSG_LOGIN_RESULT:
				if (mLoginListener != null)
					mLoginListener.onResult((Intent) msg.obj);
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init_loginListener(getIntent(), savedInstanceState);

		setContentView(R.layout.com_zzsdk2_login);

		setupViews(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		init_loginListener(intent, null);
	}

	/**
	 * Saved state takes priority over the Intent, and -1 means nothing was found. An id of 0 or
	 * below is ignored. If the repository lookup returns null, the listener already held is kept,
	 * so a later call cannot erase one that was set earlier.
	 */
	private void init_loginListener(Intent intent, Bundle savedInstanceState) {
		long listener_id = -1;
		if (savedInstanceState != null)
			listener_id = savedInstanceState.getLong("listener", -1);

		if (listener_id == -1 && intent != null)
			listener_id = intent.getLongExtra("listener", -1);

		if (listener_id > 0) {
			SDKManager.IBaseListener listener = RepositoryIDUtil.out(listener_id, SDKManager.IBaseListener.class);
			if (listener != null)
				mLoginListener = listener;
		}
	}

	private void setupViews(final Context ctx) {

		findViewById(R.id.com_zzsdk2_bt_login).setOnClickListener(cClickListener);
		findViewById(R.id.com_zzsdk2_bt_register).setOnClickListener(cClickListener);
		findViewById(R.id.com_zzsdk2_bt_quick_login).setOnClickListener(cClickListener);
		findViewById(R.id.com_zzsdk2_tv_forget_password).setOnClickListener(cClickListener);
		findViewById(R.id.com_zzsdk2_tv_modify_password).setOnClickListener(cClickListener);
		findViewById(R.id.com_zzsdk2_bt_clean_input).setOnClickListener(cClickListener);
		findViewById(R.id.com_zzsdk2_bt_account_select).setOnClickListener(cClickListener);

        mETAccount = (EditText) findViewById(R.id.com_zzsdk2_et_account);
        mETPassword = (EditText) findViewById(R.id.com_zzsdk2_et_password);


		mETAccount.addTextChangedListener(cAccountWatcher);
		
		// The task is kept so that clean() can cancel it when the activity is destroyed.
		mAccountLoadTask = tryPrepareAccoutList();
		
	}

	private AsyncTask<?, ?, ?> mAccountLoadTask;

	/**
	 * Reads every stored account off the UI thread. The progress bar is shown before the load
	 * starts and is hidden again in updateAccountList.
	 */
	private AsyncTask<?, ?, ?> tryPrepareAccoutList() {
		AsyncTask<Object, Object, List<SdkUser>> task = new AsyncTask<Object, Object, List<SdkUser>>() {

			@Override
			protected List<SdkUser> doInBackground(Object... params) {
				final Context context = (Context) params[0];
				return UserUtil.getAllAccount(context);
			}

			@Override
			protected void onPostExecute(List<SdkUser> result) {

				if (!isCancelled())
					updateAccountList(result);

				// Clears the field only if it still points to this task, so a newer load that
				// replaced it is not dropped.
				if (mAccountLoadTask == this)
					mAccountLoadTask = null;

			}

			@Override
			protected void onPreExecute() {
				findViewById(R.id.com_zzsdk2_pb_wait_account).setVisibility(View.VISIBLE);
			}

		};

		task.execute(getBaseContext());

		return task;
	}

	/**
	 * The message ids are consecutive numbers above this base: MSG_UPDATE_CLEAR_INPUT is base + 1
	 * and MSG_LOGIN_RESULT is base + 2.
	 */
	private static final int __MSG_USER__ = 20131127;
	private static final int MSG_UPDATE_CLEAR_INPUT = __MSG_USER__ + 1;
	private static final int MSG_LOGIN_RESULT = MSG_UPDATE_CLEAR_INPUT + 1;

	/**
	 * Does anything only when the account field is an AutoCompleteTextView. ArrayAdapter shows
	 * each MyUserNode through toString(), so the drop-down lists account names, and picking one
	 * puts that name in the field.
	 */
	private void updateAccountList(List<SdkUser> users) {

		if (mETAccount instanceof AutoCompleteTextView) {
			List<MyUserNode> nodes = MyUserNode.convert(users);
			ArrayAdapter<MyUserNode> mCmgeOrderAdapter = new ArrayAdapter<MyUserNode>(getBaseContext(),
					R.layout.com_zzsdk2_item_login, nodes) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// The cast requires the root view of com_zzsdk2_item_login to be a TextView.
					TextView tv = (TextView) super.getView(position, convertView, parent);
					return tv;
				}
			};

        final AutoCompleteTextView act = (AutoCompleteTextView) mETAccount;
			act.setAdapter(mCmgeOrderAdapter);
			act.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					// Choosing a suggestion also fills in the password stored for that account.
					Object obj = parent.getItemAtPosition(position);

					if (obj instanceof MyUserNode) {
						MyUserNode user = (MyUserNode)obj;
						if (mETPassword != null)
							mETPassword.setText(user.passwd());
					}
				}
			});

			findViewById(R.id.com_zzsdk2_pb_wait_account).setVisibility(View.GONE);
			// The account-select button is shown only when at least one saved account exists.
			findViewById(R.id.com_zzsdk2_bt_account_select).setVisibility(nodes.size() > 0 ? View.VISIBLE : View.GONE);

			// Fills in the first saved account and its password only if the user has not typed
			// anything yet, so typed input is never overwritten.
			if (users.size() > 0 && mETAccount.getText().length() == 0) {
				MyUserNode node = nodes.get(0);
				mETAccount.setText(node.toString());
                mETPassword.setText(node.passwd());
			}
		}

	}

	private TextWatcher cAccountWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Removes any pending update before posting a new one 20 ms later, so a burst of edits
			// results in one visibility change that uses the latest length.
			mHandler.removeMessages(MSG_UPDATE_CLEAR_INPUT);
			Message msg = mHandler.obtainMessage(MSG_UPDATE_CLEAR_INPUT, s.length() > 0 ? 1 : 0, 0);
			mHandler.sendMessageDelayed(msg, 20);
		}
	};

	private View.OnClickListener cClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Ignores every button while a wait dialog is showing or a background task is running,
			// so a second login cannot start on top of the first.
			if (isDialogShowing() || isCurTaskRunning())
				return;

			int id = v.getId();

			if (id == R.id.com_zzsdk2_bt_login) {
				tryLogin();
			} else if (id == R.id.com_zzsdk2_bt_register) {
				Intent intent = new Intent(getBaseContext(), RegisterActivity.class);
				// SINGLE_TOP | CLEAR_TOP reuses an existing instance of the child screen instead
				// of stacking another copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivityForResult(intent, REQUEST_CODE_REGISTER);
			} else if (id == R.id.com_zzsdk2_tv_forget_password) { /// 找回密码按钮
				Intent intent = new Intent(getBaseContext(), FindActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, REQUEST_CODE_FIND);
			} else if (id == R.id.com_zzsdk2_tv_modify_password) { /// 修改密码按钮
				Intent intent = new Intent(getBaseContext(), ModifyActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

				// The trimmed current inputs go to ModifyActivity, which uses them to pre-fill its
				// account and old-password fields.
				intent.putExtra("account", mETAccount.getText().toString().trim());
				intent.putExtra("password", mETPassword.getText().toString().trim());

				startActivityForResult(intent, REQUEST_CODE_MODIFY);
			} else if (id == R.id.com_zzsdk2_bt_account_select) {
				// Only the LAutoCompleteTextView subclass has showDropDownForce. With a plain
				// AutoCompleteTextView the button does nothing.
				if (mETAccount instanceof LAutoCompleteTextView) {
					LAutoCompleteTextView act = (LAutoCompleteTextView) mETAccount;
					act.showDropDownForce();
				}
			} else if (id == R.id.com_zzsdk2_bt_clean_input) { /// 清除按钮
				mETAccount.setText("");
				mETPassword.setText("");
			} else if (id == R.id.com_zzsdk2_bt_quick_login) {

                tryAutoRegisterLogin();
            }

		}
	};

    private String mAccount ;

    private String mPassword;

	/**
	 * Nothing happens unless checkLogin passes. The task is registered with setCurTask so that
	 * onPostExecute can check it is still current. Cancelling the wait dialog cancels the task.
	 */
	private void tryLogin() {
		if (checkLogin()) {
			AsyncTask<Object, Object, ResultLogin> task = new AsyncTask<Object, Object, ResultLogin>() {

				@Override
				protected ResultLogin doInBackground(Object... params) {

					UserUtil uu = (UserUtil) params[0];
					String name = (String) params[1];
					String password = (String) params[2];

					return uu.login(name, password);
				}

				@Override
				protected void onPostExecute(ResultLogin result) {
					// Results from a task that was cancelled or replaced are dropped.
					if (isCurTaskFinished(this)) {
						onLoginResult(result);
					}
				}

			};
			// mAccount and mPassword were filled by checkLogin just before this call. They are
			// passed as task parameters in the same order that doInBackground reads them.
			task.execute(UserUtil.getInstance(getBaseContext()), mAccount, mPassword);
			setCurTask(task);

			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancelCurTask();
				}
			};
			Dialog dialog = DialogUtil.showWaitDialog(this, cancelListener);
			setCurDialog(dialog);
		}
	}

	/**
	 * Trims both fields and stores them in mAccount and mPassword. The first problem found wins.
	 * For example, account "bob" with a password of "  " trims to an empty password, so the
	 * password-empty toast is shown and focus moves to the password field.
	 */
	private boolean checkLogin() {
		mAccount = mETAccount.getText().toString().trim();
		mPassword = mETPassword.getText().toString().trim();

		// The default error is the empty-account message. The empty first branch keeps this
		// default.
		int err_desc = R.string.com_zzsdk2_err_account_empty;
		View err_v = mETAccount;

		if (mAccount.length() == 0) {

		} else if (mPassword.length() == 0) {
			err_desc = R.string.com_zzsdk2_err_password_empty;
			err_v = mETPassword;
		} else
			return true;

		showToast(err_desc);
		err_v.requestFocus();

		return false;
	}

	/**
	 * On success, the result goes on to notifyResult, which closes the screen. On failure, an
	 * error toast is shown and the screen stays open.
	 */
	private void onLoginResult(ResultLogin result) {
		hideDialog();

		if (result.isSuccess())
			notifyResult(result);
		else {
			int err_dsc = R.string.com_zzsdk2_err_connect;

			// If isUsed() is false, the generic connection error stays. Otherwise the code picks
			// the message: 2 means wrong password, -1 means the account does not exist, and any
			// other code gives the unknown error.
			if (result.isUsed()) {
				int code = result.getCodeNumber();
				if (code == 2)
					err_dsc = R.string.com_zzsdk2_login_err_password;
				else if (code == -1)
					err_dsc = R.string.com_zzsdk2_login_err_not_exit;
				else
					err_dsc = R.string.com_zzsdk2_err_unknown;
			}

			showToast(err_dsc);
		}

	}

	private EditText mETAccount;
	private EditText mETPassword;

	@Override
	public void finish() {
		// A cancel is sent only while mResultState is 0. notifyResult sets the state to 1 before
		// it calls finish(), so a successful login never also produces a cancel. A second finish()
		// after a cancel sends nothing more.
		if (mResultState != 1 && mResultState != -1) {
			mResultState = -1;
			Intent data = new Intent();
			data.putExtra("state", SDKManager.IBaseListener.V_STATE_CANCEL);
			mHandler.obtainMessage(MSG_LOGIN_RESULT, data).sendToTarget();
			setResult(RESULT_CANCELED);
		}

		super.finish();
	}

	/**
	 * Handles normal login, registration and quick login alike, since each result type is passed
	 * here as a ResultLogin.
	 */
	private void notifyResult(ResultLogin result) {
		// Must be set before finish() below, so that finish() does not also report a cancel.
		mResultState = 1;

		Intent data = new Intent();
		data.putExtra("state", SDKManager.IBaseListener.V_STATE_SUCCESS);
		data.putExtra("code", result.mCode);
		Message msg = mHandler.obtainMessage(MSG_LOGIN_RESULT, data);
		
		mHandler.sendMessage(msg);

		setResult(RESULT_OK, data);

		// After the success is sent, cached user data is synced on a separate thread, so closing
		// the screen does not wait for it.
		Thread t = new Thread("sync-cache") {
			final Context context = getBaseContext();
			@Override
			public void run() {
				UserUtil.getInstance(context).syncSdkUser();
			}
		};
		t.start();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		init_loginListener(null, savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Registers the listener again and saves the new id. After recreation, init_loginListener
		// finds it in the saved state.
		if (mLoginListener != null)
			outState.putLong("listener", RepositoryIDUtil.entry(mLoginListener));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A registration is passed on as a login. For a password change, the new credentials are
		// put back into the fields instead of logging in.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_REGISTER:
				// RegisterActivity is expected to put its result in the "result" extra. It is
				// passed on exactly like a login success, which also closes this screen.
				ResultRegister result = (ResultRegister) data.getSerializableExtra("result");

				notifyResult(result);
				break;
			// Reads the same "account" and "password" extras that ModifyActivity.onModifyResult
			// sets, where the password is the new one.
			case REQUEST_CODE_MODIFY:
				String account = data.getStringExtra("account");
				String password = data.getStringExtra("password");

				mETAccount.setText(account);
				mETPassword.setText(password);
				break;
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		clean();
	}

	/**
	 * Cancels the account load that may still be running and drops references to views,
	 * credentials and the listener once the activity is destroyed.
	 */
	private void clean() {

		if (mAccountLoadTask != null) {
			mAccountLoadTask.cancel(true);
			mAccountLoadTask = null;
		}
        
		mETPassword = null;
		mETAccount = null;
		
		mPassword = null;
		mAccount = null;

		mLoginListener = null;
	}

	/**
	 * A saved account as shown in the drop-down. toString() gives only the account name, so the
	 * adapter never displays the password.
	 */
	private static final class MyUserNode implements Comparable<MyUserNode> {

		private String mAccount;
		private String mPassword;

		MyUserNode(String account, String password) {
			mAccount = account;
			mPassword = password;
		}

		MyUserNode(SdkUser info) {
			this(info.loginName, info.password);
		}

		public String toString() {
			return mAccount;
		}

		String passwd() {
			return mPassword;
		}

		/**
		 * Orders nodes by account name, and any node sorts after null.
		 */
		@Override
		public int compareTo(MyUserNode another) {
			return another == null ? 1 : mAccount.compareTo(another.mAccount);
		}

		/**
		 * Keeps the order of the input list, one node per user.
		 */
		static List<MyUserNode> convert(List<SdkUser> users) {
			List<MyUserNode> nodes = new ArrayList<MyUserNode>(users.size());
			for (SdkUser user : users)
				nodes.add(new MyUserNode(user));
			return nodes;
		}
	}

    /**
     * 快速登录
     * @param result
     */
    private void onAutoRegisterLoginResult(ResultAutoRegisterLogin result){
        // Used by both quick-login paths. A non-null error code shows the server's own description
        // in the formatted message. Without one, the generic login error is used, and a result
        // where isUsed() is false shows the connection error.
        hideDialog();

        if (result.isSuccess())
            notifyResult(result);
        else {
            int err_dsc = R.string.com_zzsdk2_err_connect;

            if (result.isUsed()) {
                if (result.getErrCode() != null) {
                    showToast(getString(R.string.com_zzsdk2_login_err_desc,result.getErrDesc()));
                    return;
                }else {
                    err_dsc = R.string.com_zzsdk2_login_err;
                }
            }
            showToast(err_dsc);
        }

    }

	/**
	 * Follows the same task, wait-dialog and cancel pattern as tryLogin, but it does not need
	 * typed credentials, so no input check comes first.
	 */
	private void tryAutoRegisterLogin() {

	   AsyncTask<Object, Object, ResultAutoRegisterLogin> task = new AsyncTask<Object, Object, ResultAutoRegisterLogin>() {

				@Override
				protected ResultAutoRegisterLogin doInBackground(Object... params) {

					UserUtil uu = (UserUtil) params[0];

					return uu.autoRegisterLogin();
				}

				@Override
				protected void onPostExecute(ResultAutoRegisterLogin result) {
					if (isCurTaskFinished(this)) {
						onAutoRegisterLoginResult(result);
					}
				}

			};
			task.execute(UserUtil.getInstance(getBaseContext()));
			setCurTask(task);

			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					cancelCurTask();
				}
			};
			Dialog dialog = DialogUtil.showWaitDialog(this, cancelListener);
			setCurDialog(dialog);
		}


    /**
     * Same flow as tryAutoRegisterLogin, except the given account is passed to
     * autoRegisterLoginFacebook. The captured fbAccount is used directly, not read from the task
     * parameters.
     */
    private void tryAutoRegisterLoginFacebook( final String fbAccount) {

        AsyncTask<Object, Object, ResultAutoRegisterLogin> task = new AsyncTask<Object, Object, ResultAutoRegisterLogin>() {

                @Override
                protected ResultAutoRegisterLogin doInBackground(Object... params) {
                    UserUtil uu = (UserUtil) params[0];
                    return uu.autoRegisterLoginFacebook(fbAccount);
                }

                @Override
                protected void onPostExecute(ResultAutoRegisterLogin result) {
                    if (isCurTaskFinished(this)) {
                        onAutoRegisterLoginResult(result);
                    }
                }

            };
        task.execute(UserUtil.getInstance(getBaseContext()),fbAccount);
        setCurTask(task);

        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                cancelCurTask();
            }
        };
        Dialog dialog = DialogUtil.showWaitDialog(this, cancelListener);
        setCurDialog(dialog);
    }


}
