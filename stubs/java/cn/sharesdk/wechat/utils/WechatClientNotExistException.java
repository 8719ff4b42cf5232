// Stand-in for ShareSDK's "WeChat client missing" error (outside code, not rebuilt here).
package cn.sharesdk.wechat.utils;

/**
 * Stand-in for ShareSDK's WechatClientNotExistException (the outside sign-in service): the WeChat
 * client is not on the device.
 */
public class WechatClientNotExistException extends Exception {
}
