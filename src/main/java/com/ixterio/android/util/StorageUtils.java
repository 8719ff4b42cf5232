package com.ixterio.android.util;

import android.content.Context;

import java.io.File;

/**
 * Named folders in the app's own storage; each is created when it does not exist yet.
 */
public class StorageUtils {

	public static File getFilesDirectory(Context ctx, String name) {
		return makeDir(new File(ctx.getFilesDir(), name));
	}

	public static File getCacheDirectory(Context ctx, String name) {
		return makeDir(new File(ctx.getCacheDir(), name));
	}

	private static File makeDir(File dir) {
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
