/* Stand-in for the WeChat SDK's SendAuth: a sign-in request (type 1) and its reply. */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class SendAuth {
	static final int TYPE = 1;

	public static class Req extends BaseReq {
		public String scope, state;

		public int getType() {
			return TYPE;
		}

		void toBundle(Bundle b) {
			super.toBundle(b);
			b.putString(IWXAPI.KEY_SCOPE, scope);
			b.putString(IWXAPI.KEY_STATE, state);
		}
	}

	public static class Resp extends BaseResp {
		/** state as sent in the request; userName is the WeChat account */
		public String state, userName;

		public int getType() {
			return TYPE;
		}
	}
}
