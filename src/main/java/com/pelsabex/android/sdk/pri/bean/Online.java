/*
 * Keeps one online session for a network: the account and Wi-Fi credentials from an account
 * response, plus portal values from a string-keyed map. It stamps SystemClock.elapsedRealtime when
 * the session starts, and all elapsed-time and remaining-time figures are measured from that
 * stamp. Because that clock counts from boot and ignores wall-clock changes, a user changing the
 * time does not shift those figures. SessionStore keeps these records by ssid and drops one once
 * getRemainDuration reports -1.
 */
package com.pelsabex.android.sdk.pri.bean;

import android.os.SystemClock;

import java.util.Date;
import java.util.HashMap;

public class Online {

	/**
	 * 会话id
	 */
	public String sessionId;

	/**
	 * 客户端上线耗时点
	 */
	public long clientElapsedRealtime;

	/**
	 * 服务器上线时间戳
	 */
	public long serverStartTimestamp;

	/**
	 * 操作码
	 */
	public int opCode;

	/**
	 * 操作码对应的信息
	 */
	public String opReason;

	/**
	 * wlan host
	 */
	public String wlanHost;

	/**
	 * 创建时间与更新时间
	 */
	public Date createdAt;
	public Date updatedAt;

	/**
	 * 用于记录该条的上网时长，秒为单位
	 */
	public int duration;

	/**
	 * 额外信息
	 */
	public String extraInfo;

	/**
	 * 状态码
	 */
	public int status;

	private long accountId;
	private String ssid;

	/**
	 * 登出url
	 */
	public String logoutUrl;

	/**
	 * 用户所属省市
	 */
	private String province;
	private String city;

	private int authMethod;

	private String wlanUsername;
	private String wlanPassword;

	/**
	 * 以秒为单位
	 */
	private int maxDuration;
	public String localIp;

	public Online() {
		this.updatedAt = new Date();
		this.createdAt = new Date();
	}

	/**
	 * params must map "status" and "opCode" to decimal strings, because Integer.valueOf throws
	 * NumberFormatException on null or non-numeric text. Any other key that is absent leaves its
	 * field null. maxDuration is not set here and stays 0 until setMaxDuration is called.
	 */
	public Online(RequestAccountResponse res, HashMap params) {
		this.sessionId = res.data.sessionId;
		this.ssid = res.data.ssid;
		this.province = (String) params.get("province");
		this.city = (String) params.get("city");
		this.accountId = res.data.accountId;
		this.wlanUsername = res.data.wlanUsername;
		this.wlanPassword = res.data.wlanPassword;

		this.duration = res.data.duration;
		this.authMethod = res.data.authMethod;
		this.status = Integer.valueOf((String) params.get("status"));
		this.opCode = Integer.valueOf((String) params.get("opCode"));
		this.opReason = (String) params.get("opReason");
		this.wlanHost = (String) params.get("wlanHost");
		this.extraInfo = (String) params.get("extraInfo");
		this.logoutUrl = (String) params.get("logoutUrl");
		this.localIp = (String) params.get("localIp");

		// Starts the online clock now, so getOnlineTime and getRemainDuration count from the
		// moment this object is built.
		this.clientElapsedRealtime = SystemClock.elapsedRealtime();
		this.serverStartTimestamp = res.getTimestamp();
		this.updatedAt = new Date();
		this.createdAt = new Date();
	}

	public long getAccountId() {
		return accountId;
	}

	public int getAuthMethod() {
		return authMethod;
	}

	public int getDuration() {
		return duration;
	}

	public String getExtraInfo() {
		return extraInfo;
	}

	public String getLocalIp() {
		return localIp;
	}

	public String getLogoutUrl() {
		return logoutUrl;
	}

	public int getMaxDuration() {
		return maxDuration;
	}

	/**
	 * Gives whole seconds, truncated: 90,500 ms since the start stamp gives 90.
	 */
	public long getOnlineTime() {
		return (SystemClock.elapsedRealtime() - this.clientElapsedRealtime) / 1000;
	}

	public int getOpCode() {
		return opCode;
	}

	public String getOpReason() {
		return opReason;
	}

	public String getProvince() {
		return province;
	}

	/**
	 * Gives the seconds left, or -1 once the allowance is used up. Example: duration 3600,
	 * maxDuration 1800 and 100 s elapsed gives 1700. With maxDuration 0 it gives 3500.
	 */
	public int getRemainDuration() {

		long now = SystemClock.elapsedRealtime();
		long remainDuration = 0;
		// A maxDuration of 0 means no cap, so duration is used. duration is also used when the cap
		// is not below it.
		if (this.maxDuration == 0 || this.maxDuration >= this.duration) {
			remainDuration = this.duration
					- ((now - this.clientElapsedRealtime) / 1000);
		} else {
			remainDuration = this.maxDuration
					- ((now - this.clientElapsedRealtime) / 1000);
		}

		// Any overrun turns into -1, the value SessionStore's expiry sweep checks for. Exactly
		// zero seconds left still returns 0.
		if (remainDuration < 0) {
			return -1;
		} else {
			return (int) remainDuration;
		}
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getSsid() {
		return ssid;
	}

	public String getWlanPassword() {
		return wlanPassword;
	}

	public String getWlanUsername() {
		return wlanUsername;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public void setAuthMethod(int authMethod) {
		this.authMethod = authMethod;
	}

	/**
	 * Restarts the clock from now, which resets both online time and the remaining-time countdown.
	 */
	public void setClientElapsedRealtime() {
		this.clientElapsedRealtime = SystemClock.elapsedRealtime();
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setLocalIp(String localIp) {
		this.localIp = localIp;
	}

	public void setLogoutUrl(String logoutUrl) {
		this.logoutUrl = logoutUrl;
	}

	public void setMaxDuration(int maxDuration) {
		this.maxDuration = maxDuration;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public void setUpdatedAt() {
		this.updatedAt = new Date();
	}

	@Override
	public String toString() {
		// Used for log output by SessionStore.printOnlines. wlanUsername and wlanPassword are not
		// included.
		return "Session [sessionId=" + sessionId + ", ssid=" + ssid
				+ ", province = "+ province + ", accountId=" + accountId + ", authMethod" + authMethod 
				+ ", duration=" + duration + ", maxDuration=" + maxDuration
				+ ", logoutUrl=" + logoutUrl
				+ ",clientElapsedRealtime=" + clientElapsedRealtime + "]";
	}

}
