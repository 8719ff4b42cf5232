package com.ixterio.android;

import android.app.Application;
import android.content.Context;

import com.ixterio.android.helper.ExceptionHandler;
import com.ixterio.android.task.DelayAsyncTask;

import java.util.HashMap;

public class FApplication extends Application {

	/**
	 * Pending delayed tasks by callback value (TaskHelper).
	 */
	public HashMap<Integer, DelayAsyncTask> taskMap = new HashMap<Integer, DelayAsyncTask>();

	public static FApplication getApp(Context ctx) {
		return (FApplication) ctx.getApplicationContext();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Crashes are written to a file under the files dir before the process exits.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
	}
}
