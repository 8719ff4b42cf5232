/*
 * Action name strings built by appending a suffix to one shared prefix. Only the init-finished
 * action is final; the other two are plain static fields that can be reassigned.
 */
package com.ixterio.android.constants;

public class ActionConstants {
	public static final String ACTION_PREFIX = "com.taowlan.android.yiwifi.";
	
	public static final String ACTION_APP_INIT_FINISHED = ACTION_PREFIX + "ACTION_APP_INIT_FINISHED";
	public static String ACTION_SYSTEM_EXIT = ACTION_PREFIX + "ACTION_SYSTEM_EXIT";
	
	public static String ACTION_HANDLER_MESSAGE_RECEIVED = ACTION_PREFIX + "ACTION_HANDLER_MESSAGE_RECEIVED";
}
