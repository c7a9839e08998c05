/*
 * Hosts two tabs, each running an activity through an Intent: YltxShowActivity and
 * ShowResActivity. It inflates its own layout into the tab content area and registers with the
 * application so exit can finish it.
 */
package com.dorrelix.wbshow;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.dravadex.R;
import com.dravadex.main.YltxApplication;
import com.pelvofen.yltxshow.YltxShowActivity;

/**
 * 查看分享：一路通行的路况和腾讯微博两个标签页。
 */
public class WbShowActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabhost = getTabHost();
		LayoutInflater.from(this).inflate(R.layout.activity_wb_show, tabhost.getTabContentView(), true);
		YltxApplication.getInstance().addActivity(this);

		// The tags "tab1" and "tab2" identify the tabs in the TabHost.
		tabhost.addTab(tabhost.newTabSpec("tab1").setIndicator("一路通行")
				.setContent(new Intent(this, YltxShowActivity.class)));
		tabhost.addTab(tabhost.newTabSpec("tab2").setIndicator("腾讯微博")
				.setContent(new Intent(this, ShowResActivity.class)));

		// 标签高度与搜索页一致
		TabWidget widget = tabhost.getTabWidget();
		for (int i = 0; i < widget.getChildCount(); i++) {
			// LayoutParams height is in pixels, not dp, and is set on the existing params before
			// the first layout.
			widget.getChildAt(i).getLayoutParams().height = 50;
		}
	}
}
