/*
 * Waits a given number of milliseconds on a background thread, then reports completion to an
 * optional CallBackListener on the main thread.
 */
package com.ixterio.android.task;

import android.os.AsyncTask;

public class DelayAsyncTask extends AsyncTask<Void, Integer, Integer>{

	private long sleepTime;
	
	private CallBackListener listener;
	
	public DelayAsyncTask(long sleepTime) {
		this.sleepTime = sleepTime;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			// An interrupt, such as one from cancel(true), ends the sleep early; the exception is
			// swallowed and 0 is still returned.
			Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
		}
		return 0;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * AsyncTask skips this after cancel(), so a cancelled delay never reaches the listener.
	 */
	@Override
	protected void onPostExecute(Integer result) 
	{
		if(listener != null){
			listener.onComplete(result);
		}
	}
	
	public void setListener(CallBackListener listener){
		this.listener = listener;
	}
}
