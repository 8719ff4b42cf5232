package com.ixterio.android.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixterio.android.fragment.LoginFragment;

/**
 * Hosts LoginFragment, which reads LoginFragment.EXTRA_SOURCE_ID from this activity's intent. A
 * completed login closes it.
 */
public class LoginActivity extends FragmentActivity implements LoginFragment.onLoginCompleteListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new LoginFragment()).commit();
		}
	}

	@Override
	public void onLoginComplete() {
		finish();
	}
}
