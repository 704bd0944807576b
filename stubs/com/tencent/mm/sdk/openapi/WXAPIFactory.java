/*
 * Stand-in for the WeChat SDK (its served builds use other package names) and for the WeChat app
 * behind it, which is not on this host. The API it creates registers the app id and writes each
 * request it is asked to send to the log under "WXAPI". WeChat calls back by starting the app's
 * entry activity; handleIntent reads that call from the intent's extras, named here:
 * - EXTRA_RESP_ERR_CODE (int): an answer to a request, handed to onResp with that errCode;
 * - EXTRA_REQ_TYPE (int): a request from WeChat, handed to onReq with that type.
 * It returns true when it found one of them, false for any other intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WXAPIFactory {

	public static final String EXTRA_RESP_ERR_CODE = "wxapi_resp_err_code";
	public static final String EXTRA_REQ_TYPE = "wxapi_req_type";

	private static final String TAG = "WXAPI";

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {

			public boolean registerApp(String id) {
				Log.i(TAG, "registerApp " + id);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null) {
					return false;
				}
				if (intent.hasExtra(EXTRA_RESP_ERR_CODE)) {
					BaseResp resp = new BaseResp() {
					};
					resp.errCode = intent.getIntExtra(EXTRA_RESP_ERR_CODE, 0);
					handler.onResp(resp);
					return true;
				}
				if (intent.hasExtra(EXTRA_REQ_TYPE)) {
					final int type = intent.getIntExtra(EXTRA_REQ_TYPE, 0);
					handler.onReq(new BaseReq() {
						@Override
						public int getType() {
							return type;
						}
					});
					return true;
				}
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
