/* Stand-in for the WeChat SDK's BaseReq: a request to the WeChat app, carried as intent extras. */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();

	void toBundle(Bundle b) {
		b.putString(IWXAPI.KEY_TRANSACTION, transaction);
		b.putInt(IWXAPI.KEY_TYPE, getType());
	}
}
