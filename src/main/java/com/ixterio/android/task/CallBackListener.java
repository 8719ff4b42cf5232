package com.ixterio.android.task;

/**
 * Implemented for DelayAsyncTask; onComplete receives the task's result on the main thread.
 */
public interface CallBackListener {

	/**
	 * 主线程中回调
	 * @param result
	 */
	public void onComplete(Object result);
}
