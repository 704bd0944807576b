/*
 * Part of the stand-in for the WeChat SDK (its served builds use other package names), with only
 * the members the app calls. See WXAPIFactory.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
