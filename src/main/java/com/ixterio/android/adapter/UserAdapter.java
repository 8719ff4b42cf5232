/*
 * Feeds UserEntity items into list_item_user rows for a list view. getView inflates a row only
 * when none is recycled, caches its four child views in a UserViewHolder stored as the row tag,
 * and then fills it through setViewHolderValue. Count and item lookups tolerate a null list and
 * out-of-range positions.
 */
package com.ixterio.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixterio.android.R;
import com.ixterio.android.entity.UserEntity;

import java.util.List;

public class UserAdapter extends BaseAdapter {

	private Context ctx;
	private List<UserEntity> list;

	public UserAdapter(Context ctx, List<UserEntity> list) {
		this.ctx = ctx;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public UserEntity getItem(int position) {
		// Returns null for negative or too-large positions instead of throwing; setViewHolderValue
		// checks for that null.
		return position >= 0 && position < getCount() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserViewHolder viewHolder;
		if (convertView != null) {
			// A recycled row here was built in the else branch below, so its tag is the holder set
			// there; a row built elsewhere would fail this cast.
			viewHolder = (UserViewHolder) convertView.getTag();
		}
		else {
			viewHolder = new UserViewHolder();

			convertView = LayoutInflater.from(ctx).inflate(R.layout.list_item_user, null);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.user_title);
			viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.user_icon);
			viewHolder.subTitleView = (TextView) convertView.findViewById(R.id.user_desc);
			viewHolder.moreImageView = (ImageView) convertView.findViewById(R.id.user_more);

			// The tag is what lets the recycled branch above skip the findViewById calls.
			convertView.setTag(viewHolder);
		}

		setViewHolderValue(position, viewHolder);

		return convertView;
	}

	private void setViewHolderValue(int position, UserViewHolder viewHolder) {
		UserEntity entity = getItem(position);

		// For a null entity the holder is left as it was, so a recycled row keeps the previous
		// item's text and icon.
		if (entity != null) {
			viewHolder.titleView.setText(entity.title);
			viewHolder.iconImageView.setImageDrawable(entity.icon);
			viewHolder.subTitleView.setText(entity.desc);
			// The more icon is hidden on every row.
			viewHolder.moreImageView.setVisibility(View.GONE);
		}
	}

}
