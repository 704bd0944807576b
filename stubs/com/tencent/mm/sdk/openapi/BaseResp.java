/*
 * Part of the stand-in for the WeChat SDK (its served builds use other package names), with only
 * the members the app calls. See WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	public static class ErrCode {
		public static final int ERR_OK = 0;
		public static final int ERR_USER_CANCEL = -2;
		public static final int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
}
