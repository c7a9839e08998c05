/* Stand-in for the Baidu map SDK's BMapManager: the stand-in map has no engine to start, key to check or network to watch. */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	public BMapManager(Context context) {
	}

	// 任何key都可用，不会回调listener
	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public void start() {
	}

	public void stop() {
	}

	public void destroy() {
	}
}
