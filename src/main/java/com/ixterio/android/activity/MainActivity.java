/*
 * Chooses between the guide pager and the main screen once, in onCreate, from a stored flag; every
 * later callback checks mGuide so it stays out of the other mode's objects. In main mode, onResume
 * registers a receiver and resumes the Scanner. Both the receiver and onResume call showMain,
 * which reads Wi-Fi state and scan results from NetworkService. showMain then either shows
 * WifiDisabledFragment or refills mWifiList behind one adapter inside a ListFragment. onPause
 * undoes the registration and pauses the scanner, so the two must stay paired. The guide's start
 * button stores the flag and starts a fresh MainActivity.
 */
package com.ixterio.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.ixterio.android.R;
import com.ixterio.android.adapter.MyArrayAdapter;
import com.ixterio.android.comparator.ScanResultComparator;
import com.ixterio.android.constants.MapConstants;
import com.ixterio.android.constants.PrefsConstants;
import com.ixterio.android.entity.CurrentUser;
import com.ixterio.android.entity.WifiEntity;
import com.ixterio.android.fragment.GuideFragment;
import com.ixterio.android.fragment.WifiDisabledFragment;
import com.ixterio.android.helper.Prefs;
import com.ixterio.android.service.BizService;
import com.ixterio.android.service.NetworkService;
import com.ixterio.android.util.Scanner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The launcher. On a first start it pages through the guide; after the guide's start button it
 * shows the main screen: WifiDisabledFragment while Wi-Fi is off, else the scanned Wi-Fi list. The
 * menu item leads to the login, or to the user centre for a saved user.
 */
public class MainActivity extends FragmentActivity implements GuideFragment.onStartExperienceListener {

	/**
	 * GuideFragment has one page per picture, four of them.
	 */
	private static final int GUIDE_PAGES = 4;

	private Prefs mPrefs;
	/**
	 * Fixed for the activity's life; in guide mode mNetworkService, mScanner and mAdapter stay
	 * null.
	 */
	private boolean mGuide;

	private NetworkService mNetworkService;
	private Scanner mScanner;
	/**
	 * The adapter holds this same list object, so showMain refills it in place and notifies,
	 * rather than replacing it.
	 */
	private List<WifiEntity> mWifiList = new ArrayList<WifiEntity>();
	private MyArrayAdapter mAdapter;

	// Scan results and Wi-Fi on/off both refresh the main screen.
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showMain();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPrefs = new Prefs(this);
		// Registers the client; does nothing once a client id is stored.
		new BizService(this).install(null);

		// Read only here, so storing the flag later does not change this instance; that is why
		// onStartExperienceClicked starts a new MainActivity.
		mGuide = !mPrefs.getBoolean(PrefsConstants.PREF_START_EXPERIENCE);
		if (mGuide) {
			setContentView(R.layout.activity_guide);
			ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
			pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
				@Override
				public int getCount() {
					return GUIDE_PAGES;
				}

				@Override
				public Fragment getItem(int position) {
					return GuideFragment.newInstance(position);
				}
			});
			// Returns before the main-mode objects are built, which is why onResume and onPause
			// return early as well.
			return;
		}

		mNetworkService = new NetworkService(this);
		mScanner = new Scanner(this);
		mAdapter = new MyArrayAdapter(this, R.layout.list_item_wifi, mWifiList);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mGuide) return;
		IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// Unregistered in onPause; unregistering a receiver that is not registered throws
		// IllegalArgumentException, so the resume and pause paths must stay matched.
		registerReceiver(mReceiver, filter);
		mScanner.resume();
		showMain();
		// The menu item's title follows the saved user.
		supportInvalidateOptionsMenu();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mGuide) return;
		unregisterReceiver(mReceiver);
		mScanner.pause();
	}

	/**
	 * The guide is not shown again; the launcher starts over with the main screen.
	 */
	@Override
	public void onStartExperienceClicked() {
		mPrefs.setBoolean(PrefsConstants.PREF_START_EXPERIENCE, true);
		startActivity(new Intent(this, MainActivity.class));
		// Finishing the guide instance means Back does not return to the guide.
		finish();
	}

	private void showMain() {
		// The fragment already in the content frame decides whether a transaction is needed, so
		// repeated broadcasts do not pile up replacements.
		Fragment current = getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (!mNetworkService.isWifiEnabled()) {
			if (!(current instanceof WifiDisabledFragment)) {
				getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new WifiDisabledFragment()).commit();
			}
			// With Wi-Fi off, mWifiList keeps its old contents until Wi-Fi is on again.
			return;
		}

		// Strongest first.
		List<ScanResult> results = mNetworkService.getScanResults();
		mWifiList.clear();
		// A null result leaves an empty list and adapter.
		if (results != null) {
			Collections.sort(results, new ScanResultComparator());
			for (ScanResult result : results) {
				WifiEntity entity = new WifiEntity();
				entity.SSID = result.SSID;
				entity.capabilities = result.capabilities;
				entity.level = result.level;
				// supported is true only when the SSID exactly equals one of supportedOpenSSID's
				// entries.
				entity.supported = Arrays.asList(MapConstants.supportedOpenSSID).contains(result.SSID);
				mWifiList.add(entity);
			}
		}
		mAdapter.notifyDataSetChanged();

		// A new ListFragment is made only when the current fragment is not already bound to
		// mAdapter, for example on the first resume or after WifiDisabledFragment was shown.
		if (!(current instanceof ListFragment && ((ListFragment) current).getListAdapter() == mAdapter)) {
			ListFragment list = new ListFragment();
			list.setListAdapter(mAdapter);
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, list).commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Returning false in guide mode means no menu is shown.
		if (mGuide) return false;
		getMenuInflater().inflate(R.menu.login, menu);
		MenuItem item = menu.findItem(R.id.action_loging);
		// Made visible whatever the menu resource declares.
		item.setVisible(true);
		if (CurrentUser.getCurrentUser(this).isValid()) {
			item.setTitle(R.string.action_user);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_loging) {
			// The same validity check as the menu title, so the title and the screen it opens
			// always agree.
			if (CurrentUser.getCurrentUser(this).isValid()) {
				startActivity(new Intent(this, UserActivity.class));
			} else {
				startActivity(new Intent(this, LoginActivity.class));
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
