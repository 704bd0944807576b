/*
 * Part of the stand-in for the WeChat SDK (its served builds use other package names), with only
 * the members the app calls. See WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		public WXMediaMessage message;
		public int scene;

		@Override
		public int getType() {
			return 2;
		}
	}
}
