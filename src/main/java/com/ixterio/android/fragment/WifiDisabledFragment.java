/*
 * Shows a screen for when Wi-Fi is off. Tapping its button turns Wi-Fi on through NetworkService,
 * hides the disabled icon and plays a frame animation. A timeout message scheduled through
 * TaskHelper then stops the animation and restores the button. onCreate creates the context and
 * services before the views exist.
 */
package com.ixterio.android.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.ixterio.android.R;
import com.ixterio.android.constants.HandlerConstants;
import com.ixterio.android.helper.Prefs;
import com.ixterio.android.service.NetworkService;
import com.ixterio.android.task.TaskHelper;

public class WifiDisabledFragment extends Fragment {
	private Context mContext;
	private ImageView mIvDisabled;
	private Button mOpenWifi;

	private Prefs prefs;
	private ImageView mAnimOpening;
	private ImageView mAnimOpeningButtom;
	private View mAnimLayoutView;
	/**
	 * Stays null until the first tap, which is why doStopAnimation checks it.
	 */
	AnimationDrawable animationDrawable = null;
	
	private NetworkService mNetworkService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		mContext = getActivity();
		prefs = new Prefs(mContext);
		mNetworkService = new NetworkService(mContext);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater
				.inflate(R.layout.fragment_wifi_disabled, container, false);

		mAnimLayoutView = v.findViewById(R.id.main_ly_opening_wlan);
		mIvDisabled = (ImageView) v.findViewById(R.id.wifi_disabled_status);
		mOpenWifi = (Button) v.findViewById(R.id.wifi_disabled_open);
		mAnimOpening = (ImageView) v.findViewById(R.id.main_img_opening_wlan);
		mAnimOpeningButtom = (ImageView) v.findViewById(R.id.main_img_opening_wlan_bottom);

		mOpenWifi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doStartAnimation();
				// Stop the animation again after 10 seconds
				TaskHelper.scheduleTask(mContext, HandlerConstants.HANDLER_MESSAGE_CODE_ENABLE_WIFI_TIMEOUT, 10 * 1000, mTaskMonitor);
			}
		});

		return v;
	}

	/**
	 * Gets the timeout code scheduled by the click listener; it stops the animation whether or not
	 * Wi-Fi has come on.
	 */
	private Handler mTaskMonitor = new Handler() {
		@Override
        public void handleMessage(Message msg) {
			switch (msg.what) {
			case HandlerConstants.HANDLER_MESSAGE_CODE_ENABLE_WIFI_TIMEOUT:
				doStopAnimation();
				break;
			default:
				break;
			}
		}
	};

	private void doStartAnimation() {
		mAnimLayoutView.setVisibility(View.VISIBLE);
		
		mIvDisabled.setVisibility(View.GONE);
		mOpenWifi.setText("开启WiFi中...");
		// mAnimOpening's background must be an AnimationDrawable, or this cast throws.
		animationDrawable = (AnimationDrawable) mAnimOpening.getBackground();
		animationDrawable.start();
		
		mNetworkService.setWifiEnabled(true);
	}

	/**
	 * Can run before any animation has started, because animationDrawable is checked for null
	 * first; it restores the icon, hides the animation layout and resets the button label.
	 */
	public void doStopAnimation() {
		mAnimLayoutView.setVisibility(View.GONE);
		mIvDisabled.setVisibility(View.VISIBLE);
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
		mOpenWifi.setText("开启WiFi");
	}
}
