/*
 * Stand-in for the WeChat SDK (its served builds use other package names) and for the WeChat app
 * behind it, which is not on this host. The API it creates registers the app id, writes each
 * request it is asked to send to the log under "WXAPI", and finds no WeChat call in an intent,
 * since no WeChat app starts this one here.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WXAPIFactory {

	private static final String TAG = "WXAPI";

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {

			public boolean registerApp(String id) {
				Log.i(TAG, "registerApp " + id);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				return false;
			}

			public boolean sendReq(BaseReq req) {
				SendMessageToWX.Req send = (SendMessageToWX.Req) req;
				WXMediaMessage msg = send.message;
				String url = msg.mediaObject instanceof WXWebpageObject
						? ((WXWebpageObject) msg.mediaObject).webpageUrl : null;
				Log.i(TAG, "sendReq scene=" + send.scene + " title=" + msg.title + " description="
						+ msg.description + " url=" + url);
				return true;
			}
		};
	}
}
