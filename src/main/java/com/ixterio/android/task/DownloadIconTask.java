/*
 * Downloads a bitmap from the URL given to execute() on a background thread. Then, on the main
 * thread, it writes the bitmap into the "images" cache directory under a file name chosen by the
 * login platform, so the user's icon can later be found by platform.
 */
package com.ixterio.android.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.ixterio.android.constants.Constants;
import com.ixterio.android.http.HTTPUtil;
import com.ixterio.android.util.AndroidUtil;
import com.ixterio.android.util.Log;
import com.ixterio.android.util.StorageUtils;

import java.io.File;
import java.io.IOException;

public class DownloadIconTask extends AsyncTask<String, Integer, Bitmap>{

	private Context mContext;
	private String mPlatform;
	public DownloadIconTask(Context context, String platform)
	{
		mContext = context;
		mPlatform = platform;
	}
	@Override
	protected Bitmap doInBackground(String... params) {
		// Only the first argument is used, so execute() must be given at least one URL.
		String url = params[0];
		Bitmap bitmap = null;
		try {
			// On IOException the error is logged and null is passed on to onPostExecute.
			bitmap = HTTPUtil.getBitmap(url);
		} catch (IOException e) {
			Log.e(e);
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		String iconName = Constants.USER_ICON_CACHE_DEFAULT;
		// mPlatform must not be null; a name matching neither imported platform constant falls
		// back to the default icon name.
		if(mPlatform.equals(Wechat.NAME))
		{
			iconName = Constants.USER_ICON_CACHE_WECHAT;
		}
		else if(mPlatform.equals(QQ.NAME))
		{
			iconName = Constants.USER_ICON_CACHE_QQ;
		}
		File cacheDir = StorageUtils
				.getCacheDirectory(mContext, "images");
		File file = new File(cacheDir, iconName);
		AndroidUtil.saveBitmap(result, file);
		Log.d("DownloadIconTask: end");
	}
	
}
