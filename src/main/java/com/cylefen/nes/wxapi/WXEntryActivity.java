/*
 * Handles the WeChat share flow. When started with the "share" extra, it builds a webpage message
 * from the intent's image bytes, game name and flag and sends it through the WeChat API. When
 * WeChat calls back with the share result, it shows a toast and, on success, adds the share reward
 * points to the stored user. handleIntent in onCreate passes any incoming WeChat request or
 * response to onReq or onResp.
 */
package com.cylefen.nes.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.cylefen.nes.MyActivity;
import com.cylefen.nes.R;
import com.cylefen.nes.db.UserDBHelper;
import com.cylefen.nes.entry.User;
import com.cylefen.nes.utils.ApplicationConstant;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private UserDBHelper userDBHelper;
	private IWXAPI api;

	private static String APP_ID = "YOUR_WX_APP_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		userDBHelper = new UserDBHelper(this);
		api = WXAPIFactory.createWXAPI(this, APP_ID, true);
		api.registerApp(APP_ID);
		// Runs after registerApp, with this activity as the handler, so WeChat callbacks arrive in
		// onReq and onResp.
		api.handleIntent(getIntent(), this);
		Intent intent = getIntent();
		boolean share = intent.getBooleanExtra("share", false);

		if (share) {
			byte[] bitmap = intent.getByteArrayExtra("bitmap");
			String text = intent.getStringExtra("text");
			// Defaults to 1, which send2WXMsg maps to scene 1.
			int flag = intent.getIntExtra("flag", 1);
			String gameName = intent.getStringExtra("gameName");
			send2WXMsg(text, bitmap, gameName, flag);
		}

	}

	@Override
	public void onReq(BaseReq baseReq) {
		switch (baseReq.getType()) {
		// request from WeChat asking for a message
		case 3:
			Intent intent = getIntent();
			// The incoming intent is reused and retargeted, so the WeChat extras reach MyActivity.
			intent.setClass(this, MyActivity.class);
			intent.putExtras(getIntent());
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Reads the single user record, adds the points and writes it back; e.g. 50 stored points plus
	 * a reward of 10 gives 60.
	 */
	private void addPoints(int points) {
		User user = userDBHelper.queryUser();
		user.setPoints(user.getPoints() + points);
		userDBHelper.updateUser(user);
	}

	@Override
	public void onResp(BaseResp resp) {
		// finish only requests the close, so the code below still runs and the toast can use this
		// activity.
		finish();
		int result = 0;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			// Only a successful share earns points.
			addPoints(ApplicationConstant.SHARE_REWARD_POINTS);
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}

		Toast.makeText(this, result, Toast.LENGTH_LONG).show();

	}

	public boolean send2WXMsg(String text, byte[] bytes, String gameName, int flag) {
		WXImageObject imgObj = new WXImageObject();
		imgObj.imageData = bytes;

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = ApplicationConstant.APK_DOWNLOAD_URL;
		// A null or empty name falls back to the app label, which then fills the title format
		// string.
		if (gameName == null || "".equals(gameName)) {
			gameName = getResources().getString(R.string.app_label);
		}
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.thumbData = bytes;
		msg.description = getResources().getString(R.string.wx_share_description_text);
		String title = getResources().getString(R.string.wx_share_title_text);
		msg.title = String.format(title, gameName);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time serves as the transaction ID for this request.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// A flag of 2 selects scene 0, and any other value selects scene 1.
		if (flag == 2) {
			req.scene = 0;
		} else {
			req.scene = 1;
		}
		boolean sendResult = api.sendReq(req);
		// The activity closes right after sending, whether or not sendReq succeeded.
		finish();
		return sendResult;
	}

}
