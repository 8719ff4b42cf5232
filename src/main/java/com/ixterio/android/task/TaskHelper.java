/*
 * Schedules delayed messages to a Handler. Each callback value keys a DelayAsyncTask in the
 * application's taskMap. When the delay ends, callBack drops the entry and sends an empty message
 * whose what is that value, and cancelTask stops a pending delay by the same key.
 */
package com.ixterio.android.task;

import android.content.Context;
import android.os.Handler;

import com.ixterio.android.FApplication;

public class TaskHelper
{
	public static void scheduleTask(final Context ctx, final int callbackValue,
			int time, final Handler handler)
	{
		DelayAsyncTask task = new DelayAsyncTask(time);
		task.setListener(new CallBackListener() {
			@Override
			public void onComplete(Object result)
			{
				TaskHelper.callBack(ctx, callbackValue, handler);
			}
		});
		task.execute();
		// A task already stored under this key is kept, so cancelTask later cancels the first one
		// scheduled, not this one.
		if (FApplication.getApp(ctx).taskMap.get(callbackValue) == null)
		{
			FApplication.getApp(ctx).taskMap.put(callbackValue, task);
		}
	}

	public static boolean cancelTask(Context ctx, int callbackValue)
	{
		boolean result = true;
		DelayAsyncTask task = FApplication.getApp(ctx).taskMap.get(callbackValue);
		FApplication.getApp(ctx).taskMap.remove(Integer.valueOf(callbackValue));
		if (task != null)
		{
			task.cancel(true);
		} else
		{
			result = false;
		}
		return result;
	}

	public static void callBack(Context ctx, int callbackValue, Handler handler)
	{
		FApplication.getApp(ctx).taskMap.remove(Integer.valueOf(callbackValue));
		handler.sendEmptyMessage(callbackValue);
	}
}
