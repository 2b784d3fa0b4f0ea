/*
 * Base for a multi-step purchase process. Subclasses drive the steps through next, waitNext and
 * done, while this class keeps a READY/RUN/FINISH state guarded by the object's monitor and a
 * single error value. Threads block in wait_finish until set_finish notifies them, and isValid and
 * getDesc report the stored error.
 */
package com.zz.sdk2;

import android.content.Context;

import java.util.concurrent.locks.Lock;

public abstract class IPurchaseProcess{
	protected interface IPayDesc{
		String desc(Context context);
	}
	
	private enum STATE{
		READY,
		RUN,
		FINISH
	}
	private STATE state;
	private Object mErr;
	private Lock lock;
	
	protected IPurchaseProcess(){
		// Starts in FINISH, so wait_finish returns at once until set_ready or set_run is called.
		set_finish();
	}
	
	protected synchronized boolean check_finish(){
		return state==STATE.FINISH;
	}
	protected synchronized void set_finish(){
		state = STATE.FINISH;
		// notifyAll wakes every thread blocked in wait_finish so each one can recheck the state.
		notifyAll();
	}
	protected synchronized void set_ready(){
		state = STATE.READY;
	}
	protected synchronized void set_run(){
		state = STATE.RUN;
	}
	
	protected synchronized void wait_finish(){
		// Loops because a wakeup does not guarantee FINISH; wait releases the monitor so
		// set_finish can enter.
		while(!check_finish()){
			try {
				wait();
			} catch(InterruptedException e) {
				// An interrupt is logged and the wait resumes, so interruption does not end the
				// wait.
				e.printStackTrace();
			} catch(IllegalMonitorStateException e){
				e.printStackTrace();
				break;
			}
		}
	}
	protected void set_error(Object err){
		// Not synchronized, unlike the state methods.
		mErr = err;
	}
	protected Object get_error(){
		return mErr;
	}	
	
	/**
	 * 判断是否成功
	 */
	public boolean isValid(){
		return mErr==null;
	}
	public String getDesc(Context context){
		String desc;
		if(mErr==null){
			desc = "";
		}else if(mErr instanceof IPayDesc){
			// An error that implements IPayDesc describes itself using the context; any other
			// object falls back to String.valueOf.
			desc = ((IPayDesc)mErr).desc(context);
		}else{
			desc = String.valueOf(mErr);
		}
		return desc;
	}
	
	public abstract IPurchaseFeedback feedback();
	public abstract boolean next();
	/**
	 * 判断是否所有步骤均完成
	 */
	public abstract boolean isFinished();
	/**
	 * 阻塞，并等待后续处理结果
	 */
	public abstract boolean waitNext();
	/**
	 * 清除该过程。几乎在各种异常跳出的情况下，必须调用
	 */
	public abstract void done();
	public abstract int total();
	public abstract int cur();

	public IActivityHandle getActivityHandle(){
		// By default no handler is supplied.
		return null;
	}
}
