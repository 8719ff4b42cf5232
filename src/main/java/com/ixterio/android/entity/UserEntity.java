/*
 * Plain data holder pairing a title and description with an icon drawable.
 */
package com.ixterio.android.entity;

import android.graphics.drawable.Drawable;

public class UserEntity {
	public String title;
	public String desc;
	public Drawable icon;
}
