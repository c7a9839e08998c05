/*
 * Starts the map engine once per process and destroys it when the application terminates. onCreate
 * stores the instance in a static field before starting the engine, and the nested listener
 * reports network and permission errors from the engine as toasts.
 */
package com.xiaomi.trafficevent;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class MapInitApplication extends Application {
	private static MapInitApplication mInstance = null;
	public boolean m_bKeyRight = true;	
	BMapManager mBMapManager = null;

	public static final String strKey = "YOUR_BAIDU_MAP_KEY";

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before initEngineManager runs, since its failure toast and the listener
		// reach the context through getInstance().
		mInstance = this;
		initEngineManager(this);
	}
	
	public static MapInitApplication getInstance(){
	     return mInstance;
	}

	@Override
	public void onTerminate() {
		if (mBMapManager != null) {
			mBMapManager.destroy();
			mBMapManager = null;
		}
		super.onTerminate();
	}
	
	public void initEngineManager(Context context) {
		// An existing manager is kept, so calling this again only repeats init with the same key.
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		if (!mBMapManager.init(strKey,new MyGeneralListener())) {
			Toast.makeText(MapInitApplication.getInstance().getApplicationContext(), 
					"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}
	
	static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			// 2: 网络连接错误
			if (iError == 2) {
				Toast.makeText(MapInitApplication.getInstance().getApplicationContext(),
						"您的网络出错啦！",
						Toast.LENGTH_LONG).show();
			} 
			// 3: 网络数据错误
			else if (iError == 3) {
				Toast.makeText(MapInitApplication.getInstance().getApplicationContext(), 
						"输入正确的检索条件！",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 300) {
				// 授权Key有误
				Toast.makeText(MapInitApplication.getInstance().getApplicationContext(), 
						"请在 DemoApplication.java文件输入正确的授权Key！", 
						Toast.LENGTH_LONG).show();
				// Nothing here sets the flag back to true, so it stays false for the rest of the
				// process.
				MapInitApplication.getInstance().m_bKeyRight = false;
			}
		}
	}
}
