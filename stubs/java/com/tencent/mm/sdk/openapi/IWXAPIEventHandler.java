/* Stand-in for the WeChat SDK's IWXAPIEventHandler: gets the WeChat app's requests and replies. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
