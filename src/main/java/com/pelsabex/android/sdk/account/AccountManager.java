/*
 * Front end for the account flow. Each request method builds a Runnable task of this package and
 * submits it to the inherited executor, so network work runs off the caller's thread. The tasks
 * read this manager's package fields (context, prefStore, digest, heartBeatChecker) and report
 * back through the Handler they are given. Atomic flags in AccountCache keep initSdk and
 * requestAccount from queuing a second task while one is pending; InitTask and RequestAccountTask
 * clear those flags when they finish. Heartbeats run on a java.util.Timer whose ticks call
 * heartBeat, and stopHeartBeat cancels it.
 */
package com.pelsabex.android.sdk.account;

import android.content.Context;
import android.os.Handler;

import com.pelsabex.android.sdk.config.HeartBeatConfig;
import com.pelsabex.android.sdk.pri.request.RenewAccountRequest;
import com.pelsabex.android.sdk.pri.request.RequestAccountRequest;
import com.pelsabex.android.sdk.tasks.HeartbeatTimer;
import com.pelsabex.android.sdk.security.Digest;
import com.pelsabex.android.sdk.service.base.BaseServiceManager;
import com.pelsabex.android.sdk.service.base.HeartBeatChecker;
import com.pelsabex.android.sdk.utils.AccountCache;
import com.pelsabex.android.sdk.utils.Logger;

import lib.core.store.PrefStore;

import java.util.Timer;
import java.util.TimerTask;

public final class AccountManager extends BaseServiceManager {

    /**
     * Every task run overwrites this with a fresh Digest.getInstance() result before signing, so
     * it holds whichever task assigned it last.
     */
    Digest digest;	
    /**
     * Null means no heartbeat timer is running. startHeartBeat creates one only while this is
     * null, and stopHeartBeat resets it.
     */
    private Timer heartBeatTimer;
    // reporter
    private HeartbeatTimer reporter;
    /**
     * HeartBeatTimerTask asks this whether to send a tick, and HeartBeatTask asks it for the
     * current SSID.
     */
    HeartBeatChecker heartBeatChecker;
    Context context;
    PrefStore prefStore;    
    
    /**
     * Static initializers run in textual order, so serverPath must stay above serverUrl. Moved
     * below it, serverUrl would be built with "null" as its path.
     */
    private static String serverPath = "/pelsabex-sdk-server";
    private static String serverUrl = "https://s.api-service.example" + serverPath;    
    /**
     * Each endpoint URL is concatenated once at class load. Assigning serverUrl later does not
     * change these values.
     */
    public static String initUrl = serverUrl + "/init";
    public static String requestAccountUrl = serverUrl + "/requestAccount";
    public static String releaseAccountUrl = serverUrl + "/releaseAccount";
    public static String startAccountUrl = serverUrl + "/startAccount";    
    public static String renewAccountUrl = serverUrl + "/renewAccount";
    public static String stopAccountUrl =  serverUrl + "/stopAccount";
    public static String heartBeatUrl =  serverUrl + "/heartbeat";
    public static String getSessionUrl =  serverUrl + "/getSession";
    public static String appAuthUrl =  serverUrl + "/appAuth";
    public static String logoutFinishUrl = serverUrl + "/logoutFinish";
    
    
    public AccountManager(Context context) {
        super(context);
        this.context = context;        
        prefStore = new PrefStore(context);        
        heartBeatChecker = new HeartBeatChecker(context);        
    }

    // gives the request tasks of this package access to the inherited open UDID
    static String openUdid() {
        return getOpenUdid();
    }
      
    /**
     * Queues at most one InitTask at a time. Nothing happens when isReady() already reports true,
     * or when an earlier InitTask has not yet cleared the init flag.
     */
    public void initSdk(final Handler handler) {        
    	Logger.debug("Debug: initSDK");
        if(!isReady()){
	        // getAndSet(true) returns the old value, so only the caller that flips it from false
	        // submits. InitTask sets it back to false at the end of its run.
	        if(!AccountCache.getInstance(appContext).initFlag.getAndSet(true)){
	    		InitTask runnable = new InitTask(this, handler);
	    		executor.submit(runnable);
	        }         
        }
    }
       
    public void requestAccount(final String ssid, final int requestType, final Handler handler){      
    	
    	Logger.debug("Debug: requestAccount");
    	// When isReady() reports false, the call is dropped without notifying the handler.
    	if(isReady()){  		
    		Logger.info("Set request account lock...");
    		// A second call while a RequestAccountTask is pending returns without any Handler
    		// message. RequestAccountTask.run releases the lock as its last step.
    		if(AccountCache.getInstance(context).requestLock.getAndSet(true)){
    			Logger.info("Duplicated RequestAccount Request, return now.");
    		} else {    		
	    		limiter.check(RequestAccountRequest.class);
	    		RequestAccountTask runnable = new RequestAccountTask(this, ssid, requestType, handler);
	    		executor.submit(runnable);	        
    		}
    		
    	} 
    	
    }
    
    /**
     * releaseAccount, startAccount, renewAccount, stopAccount, getSession and finishLogout queue
     * their task without checking isReady() or a lock.
     */
    public void releaseAccount(final int releaseCode, final Handler handler) {
    	
    	Logger.debug("Debug: releaseAccount");
    	ReleaseAccountTask runnable = new ReleaseAccountTask(this, releaseCode, handler);
    	executor.submit(runnable);
    }
    
    
    public void startAccount(final String ssid, final int startType, final Handler handler){
    	Logger.debug("Debug: startAccount");
    	StartAccountTask runnable = new StartAccountTask(this, ssid, startType, handler);
		executor.submit(runnable);
    }
          
    
    public void renewAccount(final String ssid, final int renewType, final int durationTime, final Handler handler){
    	
    	Logger.debug("Debug: renewAccount");
    	// Renewals pass the limiter check for RenewAccountRequest before being queued, as
    	// requestAccount does for its own request class.
    	limiter.check(RenewAccountRequest.class);
    	RenewAccountTask runnable = new RenewAccountTask(this, ssid, renewType, durationTime, handler);
    	executor.submit(runnable);
    	
    }
       
   
    public void stopAccount(final String ssid, final int stopType, final Handler handler) {    	
    	
    	Logger.debug("Debug: stopAccount");
    	StopAccountTask runnable = new StopAccountTask(this, ssid, handler, stopType);
    	executor.submit(runnable);
    	
    }
    
    public void startHeartBeat(final Handler handle) {    	
    	
    	Logger.debug("Debug: startHeartBeat");
    	
    	// A second call while the timer exists does nothing, so the first Handler keeps receiving
    	// heartbeat results.
    	if(heartBeatTimer == null){
    		heartBeatTimer = new Timer();
            TimerTask task = new HeartBeatTimerTask(this, handle);
            // Timer.schedule with a period runs at fixed delay after HeartBeatConfig.startDelay.
            // Each tick runs HeartBeatTimerTask on the timer thread, which only queues a
            // HeartBeatTask on the executor.
            heartBeatTimer.schedule(task, HeartBeatConfig.startDelay, HeartBeatConfig.period);
            
        }
    	
    }
    
    public void startReporter(final Handler handle) {  
    	if(reporter == null){
    		reporter = new HeartbeatTimer(handle);
    		reporter.start();
    	}
    }
    
    public void heartBeat(final Handler handler) {
    	
    	Logger.debug("Debug: heartBeart");
    	HeartBeatTask runnable = new HeartBeatTask(this, handler);
    	executor.submit(runnable); 	
    	
    }

    public boolean stopHeartBeat() {
    	
    	Logger.debug("Debug: stopHeartBeat");
        // Clearing the field lets a later startHeartBeat create a fresh timer, since a cancelled
        // Timer cannot schedule again. The method returns true whether or not a timer existed.
        synchronized (this) {        	
        	if(heartBeatTimer != null){
        		heartBeatTimer.cancel();
        	}        	
        	heartBeatTimer = null;
        	
        }  
        return true;
        
    } 
    
    public void stopReporter() {
    	synchronized (this) {        	        	
            // Stopping and clearing together lets startReporter create a new reporter later.
            if(reporter != null){
                reporter.stop();
                reporter = null;
            }        	
        }
    }
    
    public void getSession(final String ssid, final Handler handler) {    	
    	
    	Logger.debug("Debug: getSession");
    	GetSessionTask runnable = new GetSessionTask(this, ssid, handler);
    	executor.submit(runnable);
    	
    }
    
    /**
     * Queued without a Handler, so the outcome is not reported to the caller.
     */
    public void finishLogout(String taskId, boolean result) {    	
    	
    	Logger.info("Debug: logoutFinish");
    	LogoutFinishTask runnable = new LogoutFinishTask(this, taskId, result);
    	executor.submit(runnable);    	
    	
    }
    
    
	public void doAppAuth(final int authType, final Handler handle){
		
		Logger.debug("Debug: doAppAuth");
		// Authentication is queued only when isReady() reports true; otherwise the call returns
		// with no Handler message.
		if(isReady()){
			AppAuthTask runnable = new AppAuthTask(this, authType, handle);
			executor.submit(runnable);
		}
		
	}
   
}
