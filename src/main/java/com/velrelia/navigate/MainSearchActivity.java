/*
 * Hosts three search screens as tabs for place search, route search and traffic search, each
 * launched from an Intent as that tab's content. The activity registers itself with the
 * application object and then sets every tab indicator to a fixed height.
 */
package com.velrelia.navigate;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.xiaomi.trafficinfo.TrafficInfoActivity;
import com.dravadex.R;
import com.dravadex.main.YltxApplication;

public class MainSearchActivity extends TabActivity {
	TabWidget widget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabhost = this.getTabHost();
		// Inflating with attachToRoot true puts the layout inside the tab content area before any
		// tab is added.
		LayoutInflater.from(this).inflate(R.layout.mainsearchyd,
				tabhost.getTabContentView(), true);
		YltxApplication myApp = YltxApplication.getInstance();
		myApp.addActivity(this);
		
		//tab1
		Intent poisearch = new Intent();
		poisearch.setClass(this, PoiSearchActivity.class);
		tabhost.addTab(tabhost.newTabSpec("tab1").setIndicator("吃住查询")
				.setContent(poisearch));
		
		//tab2
		Intent routesearch = new Intent();
		routesearch.setClass(this, RouteSearchActivity.class);
		tabhost.addTab(tabhost.newTabSpec("tab2").setIndicator("路线搜索")
				.setContent(routesearch));
		
		//tab3
		Intent trafficsearch = new Intent();
		trafficsearch.setClass(this, TrafficInfoActivity.class);
		tabhost.addTab(tabhost.newTabSpec("tab3").setIndicator("路况搜索")
				.setContent(trafficsearch));
		
		widget = tabhost.getTabWidget();

		for (int i = 0; i < widget.getChildCount(); i++) {
			// 得到tabHost的页
			View mview = widget.getChildAt(i);
			LayoutParams mlp = mview.getLayoutParams();
			// The height is in raw pixels, so its physical size changes with screen density. It is
			// written into each indicator's existing params object.
			mlp.height = 50;
		}
	}
}
