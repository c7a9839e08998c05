/* Stand-in for the WeChat SDK's IWXAPI: talks to the WeChat app (package com.tencent.mm) by intents. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
	String WX_PACKAGE = "com.tencent.mm";
	/** action of the intent that hands a request to WeChat */
	String ACTION_REQ = "com.tencent.mm.openapi.REQ";
	// extras: a request carries app id, transaction, type and its own fields; a reply carries err code, type, state, user name
	String KEY_APP_ID = "wx_appId", KEY_TRANSACTION = "wx_transaction", KEY_TYPE = "wx_type",
			KEY_SCOPE = "wx_scope", KEY_STATE = "wx_state", KEY_SCENE = "wx_scene", KEY_IMAGE = "wx_image",
			KEY_THUMB = "wx_thumb", KEY_ERR_CODE = "wx_errCode", KEY_USER_NAME = "wx_userName";

	boolean isWXAppInstalled();

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
