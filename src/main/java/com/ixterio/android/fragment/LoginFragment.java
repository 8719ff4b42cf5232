/*
 * Lets the user sign in with WeChat or QQ through ShareSDK and then with the app's own backend. A
 * button click calls authorize, which shows progress, registers this fragment as the SDK listener
 * and requests the user's info. The SDK callbacks send toast messages through UIHandler to
 * handleMessage, and send progress-stopping messages to loginHandler. On success, the platform
 * name goes into CurrentUser, the avatar download starts, and BizService.login reports to
 * loginHandler. loginHandler may open UserActivity, notifies the host activity and hides the
 * action-bar progress item.
 */
package com.ixterio.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.ixterio.android.R;
import com.ixterio.android.activity.UserActivity;
import com.ixterio.android.constants.HandlerConstants;
import com.ixterio.android.entity.CurrentUser;
import com.ixterio.android.service.BizService;
import com.ixterio.android.task.DownloadIconTask;
import com.ixterio.android.util.Log;
import com.mob.tools.utils.UIHandler;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LoginFragment extends Fragment implements PlatformActionListener, Handler.Callback {
	
    /**
     * Read from the host activity's intent in onCreate; a value of 1 stops UserActivity from
     * opening after login, and it defaults to 0.
     */
    public final static String EXTRA_SOURCE_ID = "com.ixterio.android.extra_source_id";
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;
	
	private BizService mBizService;
	private Context mContext;
	private int mSourceId;
	
	private ImageButton wexinButton, qqButton;
	
	MenuItem mProgressMenu;
	
	onLoginCompleteListener mCallback;
	
	public interface onLoginCompleteListener {
		public void onLoginComplete();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallback = (onLoginCompleteListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement onLoginCompleteListener");
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu runs and mProgressMenu gets set.
		setHasOptionsMenu(true);
        
		mContext = getActivity();
		mBizService = new BizService(mContext);
		mSourceId = getActivity().getIntent().getIntExtra(EXTRA_SOURCE_ID, 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_login, container, false);
		
		wexinButton = (ImageButton) v.findViewById(R.id.login_wechat_ib);
		qqButton = (ImageButton) v.findViewById(R.id.login_qq_ib);
        
        wexinButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                authorize(new Wechat(mContext));
            }
        });
        
        qqButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                authorize(new QQ(mContext));
            }
        });
		
		return v;
	}
	
	@Override 
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.login, menu); 
        // mProgressMenu stays null until the menu is created, which is why setLoadingState checks
        // it.
        mProgressMenu = menu.findItem(R.id.action_loging);
    } 
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the action bar.
                // Use NavUtils in the Support Package to navigate to the
                // declared parent activity, if there is one.
                if (NavUtils.getParentActivityName(getActivity()) != null) NavUtils.navigateUpFromSameTask(getActivity());
                break;
 
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
 
        return result;
    }
	
	private void authorize(Platform plat) {
		// Progress is shown before the SDK call and hidden again only when loginHandler receives a
		// message.
		setLoadingState(true);
		plat.setPlatformActionListener(this);
		// true不使用SSO授权，false使用SSO授权
		if (plat.getName().equals(QQ.NAME)) {
			plat.SSOSetting(false);
		} else {
			plat.SSOSetting(true);
		}
		// The answer arrives through onComplete, onError or onCancel; each checks for
		// ACTION_USER_INFOR.
		plat.showUser(null);
	}
	
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			// UIHandler delivers this to handleMessage below, so the toast is shown on the main
			// thread.
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
		// Called on the SDK's thread: the login handler stops the progress on the main thread.
		loginHandler.sendEmptyMessage(0);
	}

	// 在这个方法填写授权后的操作。
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		//如果获取用户信息成功
		if (action == Platform.ACTION_USER_INFOR) {
            //授权完成
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			// Only the platform name is set here, and it is not saved; the other CurrentUser
			// fields are not touched in this class.
			CurrentUser.getCurrentUser(mContext).setPlatform(platform.getName());
			
			//download icon so that we can load it when it is needed.
			if (platform.getName().equals(Wechat.NAME) || platform.getName().equals(QQ.NAME)) {
				String iconUrl = platform.getDb().getUserIcon();
				if (platform.getName().equals(QQ.NAME)) {
					// For QQ the icon URL from the response map under figureurl_qq_2 replaces the
					// one in the platform db, and the key must be present or toString throws.
					iconUrl = res.get("figureurl_qq_2").toString();
				}
				DownloadIconTask task = new DownloadIconTask(mContext, platform.getName());
				task.execute(iconUrl);
			}
			
			// Passing loginHandler to BizService.login is what lets the backend result reach
			// LoginHandler.handleMessage.
			login(platform.getName(), platform.getDb().getUserId(), res);
		}
		Log.d("res: " + res);
	}

	public void onError(Platform platform, int action, Throwable t) {
		// 注册登录，分享失败都走这里
		if (action == Platform.ACTION_USER_INFOR) {
			// The throwable travels in msg.obj so that handleMessage can choose the toast for a
			// missing WeChat client.
			Message msg = new Message();
			msg.what = MSG_AUTH_ERROR;
			msg.arg1 = action;
			msg.obj = t;
			UIHandler.sendMessage(msg, this);
			// Clears both the SDK's stored authorization and the app's saved user, so a failed
			// user-info request leaves neither behind.
			removeAccount(platform.getName());
		}
		Log.e("onError: " + t.getStackTrace());
		t.printStackTrace();
		// Sent for any action, so progress stops even when the failure was not a user-info
		// request.
		loginHandler.sendEmptyMessage(0);
	}
	
	private void removeAccount(String platform) {
		Platform plat = ShareSDK.getPlatform(mContext, platform);
		if (plat.isValid())
			plat.removeAccount();
		CurrentUser.getCurrentUser(mContext).removeUser();
		
	}

	private void login(String plat, String userId, HashMap<String, Object> userInfo) {
		mBizService.login(loginHandler, plat, userInfo);
	}

	/**
	 * Created when the fragment is constructed, so messages run on that thread's looper.
	 */
	Handler loginHandler = new LoginHandler(this);
	
	/**
	 * Static and holding only a weak reference, so a pending message does not keep a destroyed
	 * fragment alive.
	 */
	private static class LoginHandler extends Handler {
		WeakReference<LoginFragment> mFragment;
		
		LoginHandler(LoginFragment fragment) {
			mFragment = new WeakReference<LoginFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			LoginFragment fragment = mFragment.get();
			// Messages that arrive after the fragment is collected or detached are dropped,
			// including the progress reset.
			if (fragment == null || !fragment.isAdded()) return;
			switch (msg.what) {	
			case HandlerConstants.HANDLER_MESSAGE_CODE_LOGIN_OK: //login success
				//show user info
				if (fragment.mSourceId != 1) fragment.showUser();
				fragment.mCallback.onLoginComplete();
				break;
			case HandlerConstants.HANDLER_MESSAGE_CODE_LOGIN_FAILED:
				Toast.makeText(fragment.mContext, R.string.auth_error, Toast.LENGTH_SHORT).show();
			}
			// Runs for every message, including the what=0 messages from onCancel and onError,
			// which only hide progress.
			fragment.setLoadingState(false);
		}
	};
	
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {	
		case MSG_USERID_FOUND: {
			Toast.makeText(mContext, R.string.userid_found, Toast.LENGTH_SHORT).show();
		} break;
		case MSG_LOGIN: {
			String text = getString(R.string.logining, msg.obj);
			Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			System.out.println("---------------");
		} break;
		case MSG_AUTH_CANCEL: {
			Toast.makeText(mContext, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			System.out.println("-------MSG_AUTH_CANCEL--------");
		} break;
		case MSG_AUTH_ERROR: {
			// A missing WeChat app gets its own toast; every other error shows the generic auth
			// error.
			if(msg.obj instanceof WechatClientNotExistException){
				Toast.makeText(mContext, R.string.wechat_client_inavailable, Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, R.string.auth_error, Toast.LENGTH_SHORT).show();
			}
			System.out.println("-------MSG_AUTH_ERROR--------");
		} break;
		case MSG_AUTH_COMPLETE: {
			System.out.println("--------MSG_AUTH_COMPLETE-------");
			// Progress is shown again after authorization so it stays visible while the backend
			// login runs.
			setLoadingState(true);
		} break;
		}
		return false;
	}
	
	private void showUser() {
		// UserActivity opens only when BizService reports a valid user.
		if (mBizService.isValidUser()) {
			Intent intent = new Intent(mContext, UserActivity.class);
			startActivity(intent);
		}
	}
	
	@SuppressLint("NewApi")
	public void setLoadingState(boolean refreshing) {
		// The action view calls need Honeycomb or later, hence the version check and the NewApi
		// suppression.
		if (mProgressMenu != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		    if (refreshing) {
		        mProgressMenu.setActionView(R.layout.actionbar_indeterminate_progress);
		        mProgressMenu.setVisible(true);
		    } else {
		        mProgressMenu.setVisible(false);
		        // Clearing the action view removes the spinner layout set for the loading state.
		        mProgressMenu.setActionView(null);
		    }
		}
	}
}
