/* Stand-in for the WeChat SDK's SendMessageToWX: a message to share (type 2) to a scene, 0 a chat, 1 the moments. */
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public WXMediaMessage message;
		public int scene;

		public int getType() {
			return 2;
		}

		void toBundle(Bundle b) {
			super.toBundle(b);
			b.putInt(IWXAPI.KEY_SCENE, scene);
			if (message.mediaObject != null)
				b.putByteArray(IWXAPI.KEY_IMAGE, message.mediaObject.imageData);
			b.putByteArray(IWXAPI.KEY_THUMB, message.thumbData);
		}
	}
}
