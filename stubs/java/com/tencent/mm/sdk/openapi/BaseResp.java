/* Stand-in for the WeChat SDK's BaseResp: a reply of the WeChat app (errCode 0 is success). */
package com.tencent.mm.sdk.openapi;

public class BaseResp {
	public int errCode;
	int type;

	public int getType() {
		return type;
	}
}
