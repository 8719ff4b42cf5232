package com.ixterio.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

/**
 * Dialogs that report the chosen button to a Handler as msg.what: the confirm button of a
 * two-button dialog sends 1 (its other button only closes it), the one button of a single-button
 * dialog sends 0.
 */
public class MessageAlert {

	public static void showDoubleButtonDialog(Activity activity, String title, String message,
			Handler handler) {
		showDoubleButtonDialog(activity, title, message, "确定", "取消", handler);
	}

	public static void showDoubleButtonDialog(Activity activity, String title, String message,
			String positive, String negative, final Handler handler) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(1);
					}
				}).setNegativeButton(negative, null).show();
	}

	public static void showSingleButtonDialog(Context ctx, String title, String message,
			String button, final Handler handler) {
		new AlertDialog.Builder(ctx).setTitle(title).setMessage(message)
				.setPositiveButton(button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(0);
					}
				}).show();
	}
}
