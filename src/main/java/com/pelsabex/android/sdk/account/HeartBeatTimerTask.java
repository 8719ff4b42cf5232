/*
 * Timer tick that, while the manager's heartbeat checker reports online, asks the manager to queue
 * a heartbeat on its executor.
 */
package com.pelsabex.android.sdk.account;

import android.os.Handler;

import java.util.TimerTask;

final class HeartBeatTimerTask extends TimerTask {

	private final Handler handler;
	private AccountManager manager;
	
	HeartBeatTimerTask(AccountManager manager, Handler handler) {
		this.manager = manager;
		this.handler = handler;
	}
	
	@Override
	public void run() {
		
        if(manager.heartBeatChecker.isOnline()){
            manager.heartBeat(handler);
        }
		
	}

}
