/*
 * Plain holder for a login reply's type, codes, URLs and message; toString writes each field as
 * name=value followed by a semicolon and prints null fields as null.
 */
package com.pelsabex.android.sdk.model;

public final class LoginReply {
	public int replyType = 0;
	public String loginUrl;
	public int messageType;
	public int responseCode;
	public String logoffUrl;
	public String replyMessage;

	@Override
	public String toString() {
		String reply = "replyType=" + this.replyType + ";";
		reply += "LoginURL=" + this.loginUrl + ";";
		reply += "MessageType=" + this.messageType + ";";
		reply += "ResponseCode=" + this.responseCode + ";";
		reply += "LogoffURL=" + this.logoffUrl + ";";
		reply += "ReplyMessage=" + this.replyMessage + ";";

		return reply;
	}
}
