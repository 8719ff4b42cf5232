/*
 * Integer codes for handler messages that report the outcome of each web call (install, asset
 * query, checkin, share, feedback, login and logout). Global failures are in the 500s, and there
 * is one Wi-Fi timeout code. Each call has its own block, but the blocks overlap.
 */
package com.ixterio.android.constants;

public class HandlerConstants {
    
    /*
     * Install web call result.
     */
    public static final int HANDLER_MESSAGE_CODE_INSTALL_SENT = 1;
    /**
     * Install codes run from 1 to 10. Of these, 2, 3 and 4 equal the query-asset codes and 10
     * equals CHECKIN_OK, so a number alone does not show which call it came from.
     */
    public static final int HANDLER_MESSAGE_CODE_INSTALL_IMEI_ERR = 2;
    public static final int HANDLER_MESSAGE_CODE_INSTALL_MACADDR_ERR = 3;
    public static final int HANDLER_MESSAGE_CODE_INSTALL_SENDING = 4;
    public static final int HANDLER_MESSAGE_CODE_INSTALL_OK = 5;
    public static final int HANDLER_MESSAGE_CODE_INSTALL_EXCEPTION = 6;
    public static final int HANDLER_MESSAGE_CODE_INSTALL_IMEI_NULL = 7;
    public static final int HANDLER_MESSAGE_CODE_INSTALL_PACKAGE_DAMAGE = 8;
    public static final int HANDLER_MESSAGE_CODE_INSTALL_TIME_EXCEPTION = 9;
    public static final int HANDLER_MESSAGE_CODE_INSTALL_FAILED = 10;
    
    /*
     * Query asset web call result
     */
    public static final int HANDLER_MESSAGE_CODE_QUERY_ASSET_OK = 2;
    /**
     * FAILED 3 and EXCEPTION 4 follow OK 2, and all three have the same values as install codes.
     */
    public static final int HANDLER_MESSAGE_CODE_QUERY_ASSET_FAILED = 3;
    public static final int HANDLER_MESSAGE_CODE_QUERY_ASSET_EXCEPTION = 4;
    
    /*
     * Checkin web call result.
     */
    public static final int HANDLER_MESSAGE_CODE_CHECKIN_OK = 10;
    /**
     * Checkin uses 10 to 13; DUP 11 is an outcome separate from FAILED 12.
     */
    public static final int HANDLER_MESSAGE_CODE_CHECKIN_DUP = 11;
    public static final int HANDLER_MESSAGE_CODE_CHECKIN_FAILED = 12;
    public static final int HANDLER_MESSAGE_CODE_CHECKIN_EXCEPTION = 13;
    
    /*
     * Share web call result
     */
    public static final int HANDLER_MESSAGE_CODE_SHARE_OK = 20;
    /**
     * Share uses 20 to 22 and feedback uses 30 to 32: each of these groups puts OK at a multiple
     * of ten, with failures right after it.
     */
    public static final int HANDLER_MESSAGE_CODE_SHARE_FAILED = 21;
    public static final int HANDLER_MESSAGE_CODE_SHARE_EXCEPTION = 22;
    
    /*
     * Feedback web call result
     */
    public static final int HANDLER_MESSAGE_CODE_FEEDBACK_OK = 30;
    public static final int HANDLER_MESSAGE_CODE_FEEDBACK_FAILED = 31;
    public static final int HANDLER_MESSAGE_CODE_FEEDBACK_EXCEPTION = 32;
    
    /*
     * Login result
     */
    public static final int HANDLER_MESSAGE_CODE_LOGIN_OK = 40;
    /**
     * Login uses 40 to 43 and logout uses 45 to 47, leaving 44 free between them.
     */
    public static final int HANDLER_MESSAGE_CODE_LOGIN_EXIST = 41;
    public static final int HANDLER_MESSAGE_CODE_LOGIN_FAILED = 42;
    public static final int HANDLER_MESSAGE_CODE_LOGIN_EXCEPTION = 43;
    
    /*
     * Logout result
     */
    public static final int HANDLER_MESSAGE_CODE_LOGOUT_OK = 45;
    public static final int HANDLER_MESSAGE_CODE_LOGOUT_FAILED = 46;
    public static final int HANDLER_MESSAGE_CODE_LOGOUT_EXCEPTION = 47;
    
    /*
     * Global exception
     */
    public static final int HANDLER_MESSAGE_CODE_NETWORK_DISABLED = 500;
    /**
     * Codes 502 to 506 follow the same order as server error codes 1 to 5 in Constants, each 501
     * higher; for example, signature error 2 lines up with 503.
     */
    public static final int HANDLER_MESSAGE_CODE_RESPONSE_NOT_JSON = 501;
    public static final int HANDLER_MESSAGE_CODE_REQUEST_ERROR_FORMAT = 502;
    public static final int HANDLER_MESSAGE_CODE_REQUEST_ERROR_SIGNATURE = 503;
    public static final int HANDLER_MESSAGE_CODE_CLIENT_NOT_EXIST = 504;
    public static final int HANDLER_MESSAGE_CODE_USER_NOT_EXIST = 505;
    public static final int HANDLER_MESSAGE_CODE_USER_COOKIE_EXPIRED = 506;
    public static final int HANDLER_MESSAGE_CODE_CLIENT_NEED_UPGRADE = 507;
    
    /*
     * Wifi related messages
     */
    
    public static final int HANDLER_MESSAGE_CODE_ENABLE_WIFI_TIMEOUT = 3456;
}
