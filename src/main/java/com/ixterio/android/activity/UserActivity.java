/*
 * Hosts UserFragment in the content frame and finishes when that fragment reports a logout.
 */
package com.ixterio.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixterio.android.fragment.UserFragment;

/**
 * 个人中心: hosts UserFragment. Logout closes it.
 */
public class UserActivity extends FragmentActivity implements UserFragment.onLogoutClickedListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Added only on a fresh create, because after a restore the fragment manager brings the
		// fragment back itself, and adding it again would show two.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new UserFragment()).commit();
		}
	}

	@Override
	public void onLogoutClicked() {
		finish();
	}
}
