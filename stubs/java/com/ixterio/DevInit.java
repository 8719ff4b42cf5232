// Stand-in for the offer wall, an ad service (outside code, not rebuilt here).
package com.ixterio;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for DevInit, the outside offer wall (an ad service; not rebuilt here). It keeps the
 * user id it was given and counts the times the wall was asked for, in static fields a test can
 * read.
 */
public class DevInit {

	public static String currentUserId;
	public static int offersShown;

	public static void setCurrentUserID(Context context, String userId) {
		currentUserId = userId;
	}

	public static void showOffers(Activity activity) {
		offersShown++;
	}
}
