/*
 * Builds the personal-center list screen: it shows the user's avatar and nickname, a daily
 * check-in button, and three rows for remaining score, offer tasks and inviting by share.
 * BizService requests report back by posting message codes to the shared `handler`, which
 * refreshes the score row, shows toasts, or opens relogin and upgrade dialogs. Logout goes through
 * a confirmation dialog whose reply reaches LogoutHandler. It then clears the social-platform
 * account and the current user and tells the host activity through onLogoutClickedListener.
 * onCreate must fill mContext, mPrefs, mBizService and mPlatform before onCreateView binds the
 * views.
 */
package com.ixterio.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.ixterio.DevInit;
import com.ixterio.android.R;
import com.ixterio.android.adapter.UserAdapter;
import com.ixterio.android.constants.Constants;
import com.ixterio.android.constants.HandlerConstants;
import com.ixterio.android.constants.PrefsConstants;
import com.ixterio.android.entity.CurrentUser;
import com.ixterio.android.entity.UserEntity;
import com.ixterio.android.helper.Prefs;
import com.ixterio.android.service.BizService;
import com.ixterio.android.util.Log;
import com.ixterio.android.util.MessageAlert;
import com.ixterio.android.util.StorageUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** 
 * 个人中心
 * */
public class UserFragment extends ListFragment implements PlatformActionListener {
	
	private Context mContext;
	private BizService mBizService;
	private Prefs mPrefs;
	private String mPlatform;

	/**
	 * Host activity set in onAttach; both doLogout and expiredHandler call it to leave this
	 * screen, so the host must implement the interface.
	 */
	onLogoutClickedListener mCallback;
	
	// Container Activity must implement this interface
	public interface onLogoutClickedListener {
		public void onLogoutClicked();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// A host that does not implement the interface fails at attach time with a message
			// naming it, rather than later at logout.
			mCallback = (onLogoutClickedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onLogoutClickedListener");
		}
	}
	
	private UserAdapter mAdapter;
	private List<UserEntity> list;
	
	/**
	 * Writes the score from mBizService into row 0, the remaining-score row as ordered by
	 * initDatas, then redraws the list; a score of 120 shows as "120". list stays null until
	 * onCreateView runs initDatas, and the null check skips the update in that case.
	 */
	protected void refreshListView() {
		long scores = mBizService.getUserScore();
		if (null != list) {
			UserEntity entity = list.get(0);
			entity.desc = "" + scores;
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		getActivity().setTitle(R.string.action_user);
		mContext = getActivity();
		mPrefs = new Prefs(mContext);
		mBizService = new BizService(mContext);
		// Platform name used to look up the ShareSDK account, choose the cached avatar file and
		// pick which account to remove at logout; getUserIconBitmap calls equals on it, so it must
		// not be null.
		mPlatform = mBizService.getUserPlat();
	}

	private ImageView userHeadPhoto;
	private TextView userNickname;
	private Button userCheckin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_user, container, false);

		userHeadPhoto = (ImageView) v.findViewById(R.id.user_head_photo);
		userNickname = (TextView) v.findViewById(R.id.user_nickname);
		// setUserInfo writes into userHeadPhoto and userNickname, so both must be found before
		// this call.
		setUserInfo();

		userCheckin = (Button) v.findViewById(R.id.user_checkin);
		// 是否已签到
		setCheckinStatus();
		userCheckin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkIn();
			}
		});
		
		// The reply to queryAsset leads to refreshListView, which uses list and mAdapter, so
		// initDatas and initViews build them first.
		initDatas();
		initViews();
		queryAsset();

		return v;
	}

	// Holds the fragment weakly so a pending logout message does not leak it
	private final Handler logoutHandler = new LogoutHandler(this);

	/**
	 * Static handler holding the fragment weakly; it runs doLogout only for message code 1 and
	 * only while the fragment still exists and is added, so a late dialog reply after detach does
	 * nothing.
	 */
	private static class LogoutHandler extends Handler {
		WeakReference<UserFragment> mFragment;

		LogoutHandler(UserFragment fragment) {
			mFragment = new WeakReference<UserFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			UserFragment fragment = mFragment.get();
			if (fragment != null && fragment.isAdded() && msg.what == 1) {
				fragment.doLogout();
			}
		}
	}


	private void onLogout() {
		// Shows the confirmation dialog with logoutHandler as its reply target; logout happens
		// only if the dialog posts code 1.
		MessageAlert.showDoubleButtonDialog(getActivity(),
				getString(R.string.dialog_friendly_reminder),
				getString(R.string.dialog_confirm_logout), logoutHandler);
	}
	
	/**
	 * Sends the server logout with replies on `handler`, and removes the authorized account only
	 * for the platform the user signed in with. It then clears the current user and notifies the
	 * host. Local state is cleared right away, without waiting for the server reply.
	 */
	private void doLogout(){
		mBizService.logout(handler);
		
		if (Wechat.NAME.equals(mPlatform)) {
			Platform wechat = ShareSDK.getPlatform(mContext, Wechat.NAME);
			if (wechat != null && wechat.isValid()) {
				wechat.removeAccount();
			}
		} else if (QQ.NAME.equals(mPlatform)) {
			Platform qq = ShareSDK.getPlatform(mContext, QQ.NAME);
			if (qq != null && qq.isValid()) {
				qq.removeAccount();
			}
		}		
		
		CurrentUser.getCurrentUser(mContext).removeUser();

		Toast.makeText(mContext, "登出成功", Toast.LENGTH_SHORT).show();
		mCallback.onLogoutClicked();
	}
	
	private void checkIn() {
		mBizService.checkIn(handler);
	}
	
	// 点乐任务
	private void showDianjoy() {
		// The user ID is set before the offer wall opens so offers are tied to this user.
		DevInit.setCurrentUserID(mContext, mBizService.getUserID());
    	DevInit.showOffers(getActivity());
	}
		
	private void queryAsset(){
		mBizService.queryAsset(handler);
	}
	
	// 分享应用
	private void showShare() {
		// The SDK is initialized before the share UI is built; this fragment is the callback, so
		// onComplete, onCancel and onError get the result.
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		// title标题
		oks.setTitle(getString(R.string.share));
		// text是分享文本
		oks.setText(getString(R.string.share_content));
		// titleUrl是标题的网络链接
		oks.setTitleUrl(getString(R.string.home_url));
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// 设置分享监听器，可以执行相关操作
		oks.setCallback(this);
		// 启动分享GUI
		oks.show(mContext);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment is detached are dropped, since getString,
			// toasts and dialogs here need an attached activity.
			if (isAdded()) {
				switch (msg.what) {
				case HandlerConstants.HANDLER_MESSAGE_CODE_QUERY_ASSET_OK: {
					refreshListView();
					break;
				}
				case HandlerConstants.HANDLER_MESSAGE_CODE_QUERY_ASSET_FAILED: {
					Toast.makeText(mContext,
							String.format(getString(R.string.message_query_score_failed), getString(R.string.currency)),
							Toast.LENGTH_SHORT).show();
					break;
				}
				case HandlerConstants.HANDLER_MESSAGE_CODE_QUERY_ASSET_EXCEPTION: {
					Toast.makeText(mContext,
							getString(R.string.message_network_disabled),
							Toast.LENGTH_SHORT).show();
					break;
				}
				case HandlerConstants.HANDLER_MESSAGE_CODE_CHECKIN_OK: {
					// arg1 carries the free score just awarded. The asset query that follows
					// refreshes row 0 with the new total, and setCheckinStatus reads the stored
					// timestamp again, disabling the button only if it now holds today's date.
					int freeScore = msg.arg1;

					Toast.makeText(
							mContext,
							String.format(
									getString(R.string.toast_got_free_score),
									freeScore, getString(R.string.currency)),
							Toast.LENGTH_SHORT).show();

					// 获得免费赚分
					queryAsset();
					// 是否已签到
					setCheckinStatus();
					break;
				}
				// A duplicate check-in also rereads the stored timestamp so the button can switch
				// to its checked-in state.
				case HandlerConstants.HANDLER_MESSAGE_CODE_CHECKIN_DUP: {
					Toast.makeText(mContext,
							getString(R.string.dialog_check_in_duplicate),
							Toast.LENGTH_SHORT).show();
					// 是否已签到
					setCheckinStatus();
					break;
				}
				case HandlerConstants.HANDLER_MESSAGE_CODE_CHECKIN_FAILED: {
					Toast.makeText(mContext,
							getString(R.string.dialog_check_in_failed),
							Toast.LENGTH_SHORT).show();
					break;
				}
				case HandlerConstants.HANDLER_MESSAGE_CODE_CHECKIN_EXCEPTION: {
					Toast.makeText(mContext,
							getString(R.string.message_network_disabled),
							Toast.LENGTH_SHORT).show();
					break;
				}
				case HandlerConstants.HANDLER_MESSAGE_CODE_NETWORK_DISABLED: {
					Toast.makeText(mContext,
							getString(R.string.message_network_disabled),
							Toast.LENGTH_SHORT).show();
					break;
				}
				case HandlerConstants.HANDLER_MESSAGE_CODE_RESPONSE_NOT_JSON: {
					Toast.makeText(mContext,
							getString(R.string.message_system_error),
							Toast.LENGTH_SHORT).show();
					break;
				}
				// A missing user and an expired cookie share one relogin dialog, whose reply goes
				// to expiredHandler.
				case HandlerConstants.HANDLER_MESSAGE_CODE_USER_NOT_EXIST:
				case HandlerConstants.HANDLER_MESSAGE_CODE_USER_COOKIE_EXPIRED: {
					MessageAlert.showSingleButtonDialog(mContext,
							getString(R.string.dialog_friendly_reminder),
							getString(R.string.message_user_cookie_expired),
							getString(R.string.dialog_btn_relogin), expiredHandler);
					break;
				}
				// The upgrade dialog's reply goes to upgradeHandler.
				case HandlerConstants.HANDLER_MESSAGE_CODE_CLIENT_NEED_UPGRADE: {
					MessageAlert.showDoubleButtonDialog(getActivity(),
							getString(R.string.dialog_friendly_reminder),
							getString(R.string.dialog_friendly_upgrade),
							getString(R.string.dialog_btn_upgrade),
							getString(R.string.dialog_btn_cancel), upgradeHandler);
					break;
				}
				default:
					break;
				}	
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler expiredHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case 0:
				CurrentUser.getCurrentUser(mContext).removeUser();
				mCallback.onLogoutClicked();
				break;
			default:
				break;	
			}			
		}
	};
	
	@SuppressLint("HandlerLeak")
	private Handler upgradeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case 1:
			{
				Uri uri = Uri.parse(getString(R.string.client_upgrade_url));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
				break;
			}
			default:
				break;	
			}			
		}
	};
	
	/**
	 * Shows success first, then reports the share to the server with the platform name; any reply
	 * arrives on `handler`.
	 */
	private void doShared(final String platform) {
		Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
		mBizService.share(handler, platform);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.user, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// Home moves up only when the activity declares a parent, but the item counts as handled
		// either way; logout first asks for confirmation.
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. Use NavUtils to
			// navigate up one level in the application structure.
			if (NavUtils.getParentActivityName(getActivity()) != null) {
				NavUtils.navigateUpFromSameTask(getActivity());
			}
			ret = true;
			break;
		case R.id.action_logout:
			onLogout();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}
	
	/**
	 * If ShareSDK has no platform for mPlatform, nothing changes. A null avatar or nickname also
	 * leaves the layout's defaults in place.
	 */
	private void setUserInfo() {
		Platform plat = ShareSDK.getPlatform(mContext, mPlatform);
		if (null != plat) {
			Bitmap icon = getUserIconBitmap();
			// 头像
			if (null != icon) {
				Resources res = mContext.getResources();
				Drawable bd = new BitmapDrawable(res, icon);
				userHeadPhoto.setImageDrawable(bd);
			}

			// 昵称
			String nickname = plat.getDb().getUserName();
			if (null != nickname) {
				userNickname.setText(nickname);
			}
		}
	}
	
	/**
	 * Picks the cache file name by platform: Wechat and QQ get their own names, and any other
	 * platform uses the default. It returns null when the file is absent or BitmapFactory cannot
	 * decode it.
	 */
	private Bitmap getUserIconBitmap() {
		Bitmap bitmap = null;
		String iconName = Constants.USER_ICON_CACHE_DEFAULT;

		if (mPlatform.equals(Wechat.NAME)) {
			iconName = Constants.USER_ICON_CACHE_WECHAT;
		} else if (mPlatform.equals(QQ.NAME)) {
			iconName = Constants.USER_ICON_CACHE_QQ;
		}

		File loadFile = new File(StorageUtils.getCacheDirectory(mContext,
				"images"), iconName);
		String filePath = loadFile.getAbsolutePath();

		if (loadFile.exists()) {
			bitmap = BitmapFactory.decodeFile(filePath);
		}

		return bitmap;
	}
	
	/**
	 * Compares yyyyMMdd strings in the default time zone, so two instants count as the same day
	 * only if their calendar dates match. A check-in at 23:50 followed by "now" at 00:10 the next
	 * day gives different strings, and the button stays enabled. The method only disables the
	 * button and never enables it again.
	 */
	private void setCheckinStatus() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
		Date now = new  Date();
		Log.d("==Checkin===, now: " + now);
		String today = sdf.format(now);
		// A stored value of 0 or less is treated as never checked in.
		long lastCheckinTimestamp = mPrefs.getLong(PrefsConstants.PREF_LAST_CHECKIN_TIMESTAMP);
		Log.d("==Checkin===, PREF_LAST_CHECKIN_TIMESTAMP: " + lastCheckinTimestamp);
		if (lastCheckinTimestamp > 0L) {
			// DateFormat.format accepts the boxed long as epoch milliseconds.
			String lastCheckinDate = sdf.format(lastCheckinTimestamp);
			if (lastCheckinDate.equals(today)) {
				disabledCheckinButton();
			}
		}
	}
	
	private void disabledCheckinButton() {
		userCheckin.setText("今日已签到");
		userCheckin.setEnabled(false);
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		// Called when the user backs out of the share UI.
		Toast.makeText(mContext, "取消分享", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onComplete(Platform plat, int arg1, HashMap<String, Object> arg2) {
		// A finished share is passed on with the platform's name so the server can record it.
		doShared(plat.getName());
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Row order matters: refreshListView writes into index 0, so the score row must come first.
	 * Its desc stays unset until the first asset query succeeds. Titles are formatted with the
	 * currency name, and onListItemClick matches against them.
	 */
	private void initDatas() {
		list = new ArrayList<UserEntity>();

		UserEntity entity = new UserEntity();
		entity.icon = getResources().getDrawable(R.drawable.icon_remain_score);
		entity.title = String.format(getString(R.string.title_remain_score), getString(R.string.currency));
		list.add(entity);
		
		entity = new UserEntity();
		entity.icon = getResources().getDrawable(R.drawable.icon_task);
		entity.title = String.format(getString(R.string.title_task), getString(R.string.currency));
		entity.desc = String.format(getString(R.string.title_task_description), getString(R.string.currency));
		list.add(entity);

		entity = new UserEntity();
		entity.icon = getResources().getDrawable(R.drawable.icon_invite);
		entity.title = getString(R.string.title_invite);
		entity.desc = String.format(getString(R.string.title_invite_description), getString(R.string.currency));
		list.add(entity);
	}

	private void initViews() {
		mAdapter = new UserAdapter(mContext, list);
		setListAdapter(mAdapter);
	}
	
	/**
	 * Identifies the row by comparing its title with the same formatted strings built in
	 * initDatas, not by position. Taps on the score row are debounced: each one cancels any
	 * pending MENU_CLICK and posts a new one 1000 ms later. Taps at 0 ms and 600 ms therefore
	 * cause a single query at 1600 ms.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		UserEntity entity = mAdapter.getItem(position);

		if (null != entity) {
			if (String.format(mContext.getString(R.string.title_remain_score), getString(R.string.currency)).equals(entity.title)) {

				clickHandler.removeMessages(MENU_CLICK);
				Message msg = Message.obtain();
				msg.what = MENU_CLICK;
				clickHandler.sendMessageDelayed(msg, 1000);

			} else if (String.format(mContext.getString(R.string.title_task), getString(R.string.currency)).equals(entity.title)) {
				showDianjoy();
			} else if (mContext.getString(R.string.title_invite).equals(entity.title)) {
				showShare();
			}
		}
	}

	/**
	 * Message code used only on clickHandler for the debounced score refresh.
	 */
	private final int MENU_CLICK = 0x1212;
	Handler clickHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MENU_CLICK) {
				doDelayClick();
			}
		};
	};
	
	/**
	 * Runs after the debounce delay and requests the score again; the reply updates row 0 through
	 * `handler`.
	 */
	private void doDelayClick() {
		queryAsset();
	}
}
