/*
 * Fixed values shared across the app: service endpoints, a custom user-agent string, cached icon
 * file-name suffixes, server error codes and a numbered set of Wi-Fi connection states. The HTTP
 * OK value is defined from ERROR_CODE_OK, so both are 0 and stay equal if that code changes.
 */
package com.ixterio.android.constants;

public class Constants {
    public static final String URL_INSTALL = "http://service.example/client/install";
    public static final String URL_QUERY_ASSET = "http://service.example/user/queryAsset";
    public static final String URL_CHECKIN = "http://service.example/user/checkin";
    public static final String URL_LOGOUT = "http://service.example/user/logout";
    public static final String URL_FEEDBACK = "http://service.example/user/feedback";
    public static final String URL_LOGIN = "http://service.example/user/login";
    public static final String URL_SHARE = "http://service.example/user/share";
    public static final String USER_AGENT_WEB_CUSTOM_0 = "Mozilla/5.0 (eshangwang)";//自定义浏览器代理
    
    /**
     * File-name suffixes, each starting with an underscore, for cached user icons: one per login
     * source and one default.
     */
    public static final String USER_ICON_CACHE_WECHAT = "_wechat_icon.png";
    public static final String USER_ICON_CACHE_QQ = "_qq_icon.png";
    public static final String USER_ICON_CACHE_DEFAULT = "_default_icon.png";
    
    /*
     * ErrorCode 状态代码
     */
    public static final int ERROR_CODE_OK = 0;
    /**
     * Failure codes run from 1 to 5 in steps of one after the 0 success code, so a new code can
     * take 6 without clashing.
     */
    public static final int ERROR_CODE_DATA_FORMAT = 1;
    public static final int ERROR_CODE_SIGNATURE = 2;
    public static final int ERROR_CODE_NO_CLIENT = 3;
    public static final int ERROR_CODE_NO_USER = 4;
    public static final int ERROR_CODE_LOGIN_EXPIRED = 5;
    
    /*
     * HTTP RESPONSE OK
     */
    public static final int HTTP_RESPONSE_OK = ERROR_CODE_OK;
    
    /*
     * 定义Wifi的启动状态
     */
    public static final int WIFI_STATE_DISABLED = 0;
    
    /**
     * The main states run from 0 to 16. The connecting stages 2, 3 and 4 pair with the failure
     * states 21, 22 and 23, so stage n of 1 to 3 fails as 20 + n.
     */
    public static final int WIFI_STATE_DISCONNECTED = 1;
    
    public static final int WIFI_STATE_CONNECTING_STAGE1 = 2;
    /**
     * Every state above 20 here is a failure (21, 22, 23, 25 and 26), which keeps failures apart
     * from progress states; 24 is not assigned.
     */
    public static final int WIFI_STATE_CONNECTING_STAGE1_FAILED = 21;
    
    public static final int WIFI_STATE_CONNECTING_STAGE2 = 3;
    public static final int WIFI_STATE_CONNECTING_STAGE2_FAILED = 22;
    
    public static final int WIFI_STATE_CONNECTING_STAGE3 = 4;
    public static final int WIFI_STATE_CONNECTING_STAGE3_FAILED = 23;
    
    /*
     * 网络检测中
     */
    public static final int WIFI_STATE_NETWORK_CHECKING = 5;
    
    /*
     * 网络异常
     */
    public static final int WIFI_STATE_NETWORK_ERROR = 6;
    
    /*
     * 网络连接受限
     */
    public static final int WIFI_STATE_NETWORK_LIMITED = 7;
    
    /*
     * 网络可用
     */
    public static final int WIFI_STATE_NETWORK_OK = 8;
    
    /*
     * 网络未知异常
     */
    public static final int WIFI_STATE_NETWORK_UNKNOWN = 9;
    
    /*
     * 无线网络认证中
     */
    public static final int WIFI_STATE_WLAN_AUTHING = 10;
    
    /*
     * 无线网络已接入
     */
    public static final int WIFI_STATE_WLAN_ONLINE = 11;
    
    /*
     * 停止计费成功
     */
    public static final int WIFI_STATE_STOP_ACCOUNT_OK = 13;
    
    /*
     * 停止计费
     */
    public static final int WIFI_STATE_STOP_ACCOUNT = 12;
    
    /*
     * WLAN注销
     */
    public static final int WIFI_STATE_WLAN_LOGOUT = 14;
    
    /*
     * WLAN注销成功
     */
    public static final int WIFI_STATE_WLAN_LOGOUT_OK = 15;
    
    /*
     * WLAN认证失败
     */
    public static final int WIFI_STATE_WLAN_AUTH_FAILED = 25;
    
    /*
     * WLAN注销失败
     */
    public static final int WIFI_STATE_WLAN_LOGOUT_FAILED = 26;
    
    /*
     * WLAN断开中
     */
    public static final int WIFI_STATE_WLAN_DISCONNECTING = 16;
}
