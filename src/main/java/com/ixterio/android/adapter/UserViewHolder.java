/*
 * Caches one user row's four child views, set once on inflation, so recycled rows skip
 * findViewById.
 */
package com.ixterio.android.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
* Description <br>
* 	[个人设置的FIeldView]
*/
public class UserViewHolder {
	public TextView titleView;
	public TextView subTitleView;
	public ImageView iconImageView;
	public ImageView moreImageView;
}
