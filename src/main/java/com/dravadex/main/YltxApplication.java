/*
 * The process-wide Application. onCreate stores the instance for getInstance, starts BMapManager
 * with strKey and reports failures by toast. Screens call addActivity in their onCreate, and exit
 * finishes every activity registered so far.
 */
package com.dravadex.main;

import android.app.Activity;
import android.app.Application;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局Application：持有百度地图引擎，并记下打开过的activity以便统一退出
 */
public class YltxApplication extends Application {
	private static YltxApplication instance = null;
	public static final String strKey = "YOUR_BAIDU_MAP_KEY";
	public BMapManager mapManager = null;
	private List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		// It is set before any activity's onCreate can run, so getInstance is non-null in activity
		// code.
		instance = this;
		mapManager = new BMapManager(this);
		// A false return from init shows the init-error toast. The listener maps only codes 2, 3
		// and 300 to messages and ignores all other codes.
		if (!mapManager.init(strKey, new MKGeneralListener() {
			@Override
			public void onGetNetworkState(int iError) {
				// 2: 网络连接错误 3: 网络数据错误
				if (iError == 2) {
					toast("您的网络出错啦！");
				} else if (iError == 3) {
					toast("输入正确的检索条件！");
				}
			}

			@Override
			public void onGetPermissionState(int iError) {
				// 300: 授权Key有误
				if (iError == 300) {
					toast("请输入正确的授权Key！");
				}
			}
		})) {
			toast("BMapManager  初始化错误!");
		}
	}

	public static YltxApplication getInstance() {
		return instance;
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public void addActivity(Activity activity) {
		// Duplicates are not checked, and activities that have already finished stay in the list
		// until exit.
		activities.add(activity);
	}

	// 结束所有记下的activity，进程本身不被结束
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Clearing means a second exit call finishes nothing.
		activities.clear();
	}
}
