/* Stand-in for the WeChat SDK's WXAPIFactory: an IWXAPI that hands requests to the WeChat app and reads its replies. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class WXAPIFactory {
	/**
	 * checkSignature is ignored here, unlike the WeChat SDK, which uses it to decide whether the
	 * WeChat app's signature is checked.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			public boolean sendReq(BaseReq req) {
				Bundle b = new Bundle();
				b.putString(KEY_APP_ID, appId);
				req.toBundle(b);
				Intent i = new Intent(ACTION_REQ).setPackage(WX_PACKAGE).putExtras(b).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (context.getPackageManager().resolveActivity(i, PackageManager.MATCH_DEFAULT_ONLY) == null)
					return false;
				context.startActivity(i);
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				// Only replies are read here; unlike the WeChat SDK, a request sent by WeChat
				// never reaches onReq.
				if (intent == null || !intent.hasExtra(KEY_ERR_CODE))
					return false;
				int type = intent.getIntExtra(KEY_TYPE, 0);
				BaseResp resp;
				if (type == SendAuth.TYPE) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.state = intent.getStringExtra(KEY_STATE);
					auth.userName = intent.getStringExtra(KEY_USER_NAME);
					resp = auth;
				} else {
					resp = new BaseResp();
					resp.type = type;
				}
				resp.errCode = intent.getIntExtra(KEY_ERR_CODE, 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
