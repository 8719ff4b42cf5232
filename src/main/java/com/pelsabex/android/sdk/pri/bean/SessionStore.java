/*
 * Keeps the Online records for this process in one shared map keyed by ssid, so each network holds
 * at most one session. saveOnline builds a fresh record from the account response and portal info
 * held in AccountCache and replaces any older entry for that ssid.
 */
package com.pelsabex.android.sdk.pri.bean;

import android.content.Context;

import com.pelsabex.android.sdk.utils.AccountCache;
import com.pelsabex.android.sdk.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SessionStore {

	private static SessionStore sSessionStore;
	private HashMap mOnlines;
	private Context mContext;

	private SessionStore(Context app){
		this.mContext = app;
		this.mOnlines = new HashMap();
	}

	/**
	 * The Context passed on the first call is the one kept. Contexts passed on later calls are
	 * ignored.
	 */
	public static SessionStore get(Context c){
		if(sSessionStore == null){
			sSessionStore = new SessionStore(c);
		}
		return sSessionStore;
	}

	private void removeExpiredOnlines(){

		Iterator iter = mOnlines.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry entry = (Map.Entry)iter.next();
			Online o = (Online) entry.getValue();
			// -1 is the expired marker from getRemainDuration. Removing through the iterator
			// avoids a ConcurrentModificationException.
			if(o.getRemainDuration() == -1){
				iter.remove();
			}
		}

	}

	public void addOnline(Online online){
		mOnlines.put(online.getSsid(), online);
	}

	public Online getOnline(String ssid){
		return (Online) mOnlines.get(ssid);
	}

	/**
	 * Returns the live map, not a copy, so a caller's changes alter the store itself. getSessions
	 * returns the same map.
	 */
	public HashMap getOnlines(){
		return mOnlines;
	}

	public HashMap getSessions() {
		return mOnlines;
	}

	public void printOnlines(){

		Iterator iter = mOnlines.entrySet().iterator();

		 while(iter.hasNext()){
			Map.Entry entry = (Map.Entry)iter.next();
			Online o = (Online) entry.getValue();
			Logger.info(entry.getKey() + "===>" + o.toString());
		}

	}

	public boolean removeOnline(String ssid){
		if(getOnline(ssid) != null){
			mOnlines.remove(ssid);
			return true;
		}
		return false;
	}

	/**
	 * AccountCache must already hold accountResponse, or res.data fails. portalInfo must hold
	 * numeric "status" and "opCode" strings.
	 */
	public void saveOnline(){

		RequestAccountResponse res = AccountCache.getInstance(this.mContext).accountResponse;
		HashMap params = AccountCache.getInstance(this.mContext).portalInfo;
		String ssid = res.data.ssid;
		Online online = new Online(res, params);
        
        //先移除再添加，保证最新数据
		removeOnline(ssid);
		addOnline(online);
		
	}

	public void updateOnline(Online online){
		mOnlines.put(online.getSsid(), online);
	}

}
