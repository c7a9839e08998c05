/*
 * Lists traffic entries from the server in a ListActivity. A search row built in code is the list
 * header and a "loading" row is the footer. onCreate fetches the full list once, and a search
 * posts the typed street and replaces the static TrafficInfoList. The inner adapter reads that
 * list on every getCount and getView call and is told to redraw after a search. The list and
 * urlPath are static, so they outlive one activity instance and are shared by every instance.
 */
package com.xiaomi.trafficinfo;

import android.app.ListActivity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydenex.userlocate.HttpUtil;
import com.xiaomi.tools.jsonPaserTools;
import com.dravadex.entity.TrafficInfo;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficInfoActivity extends ListActivity implements AbsListView.OnScrollListener  {
	
	private static final String TAG="TrafficInfoActivity";
	private static	String urlPath="servlet/TrafficInfoServlet";
	/**
	 * Set by onCreate and by each search; the adapter keeps no copy of its own.
	 */
	private static	List<TrafficInfo> TrafficInfoList=null;
	private ProgressBar progressBar;
	private listViewAdapter lvAdapter=new listViewAdapter();
	private int lastItem=0;
	private LinearLayout.LayoutParams myLayoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private LinearLayout.LayoutParams myLayoutParams2 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	private LinearLayout.LayoutParams myLayoutParams3 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.FILL_PARENT);
	private LinearLayout.LayoutParams myLayoutParams4 = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	private Button bt=null;
	private EditText et=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout linearLayout=new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		//加载搜索组件
		et=new EditText(this);
		et.setHint("请输入街道名");
		bt=new Button(this);
		bt.setText("搜索");
		LinearLayout searchLayout=new LinearLayout(this);
		searchLayout.addView(bt,myLayoutParams);
		// The button keeps its natural width while the text field takes the rest of the row.
		searchLayout.addView(et,myLayoutParams4);
		// 搜索按钮的监听器
		bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the typed text under the key "street". The parsed result replaces the
                // shared list the adapter reads, and the adapter is told so the rows are redrawn.
                String str = et.getText().toString();
                urlPath = "servlet/TrafficInfoServlet";
                Map<String, String> params = new HashMap<String, String>();
                params.put("street", str);
                // The post runs inside the click handler, on the UI thread.
                String jsonString = HttpUtil.sendPost(urlPath, params);
                TrafficInfoList = jsonPaserTools
                        .getListTrafficInfo("trafficInfos", jsonString);
                lvAdapter.notifyDataSetChanged();

            }
        });
		
		TextView tv=new TextView(this);
		tv.setText("loading");
		
		tv.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.addView(tv,myLayoutParams);
	
		LinearLayout loadingLayout=new LinearLayout(this);
		loadingLayout.addView(linearLayout,myLayoutParams);
		loadingLayout.setGravity(Gravity.CENTER);
		
		ListView listResultView=getListView();
		// Header and footer are added before setListAdapter, which earlier platform releases
		// require for headers.
		listResultView.addFooterView(loadingLayout);
		listResultView.addHeaderView(searchLayout);
		this.registerForContextMenu(listResultView);
		
		// This local urlPath hides the static field of the same name, and both hold the same path.
		String urlPath="servlet/TrafficInfoServlet";
		// The list must be set before setListAdapter, because setting the adapter calls getCount,
		// which reads it.
		TrafficInfoList = getTrafficInfo(urlPath);
		this.setListAdapter(lvAdapter);
		listResultView.setOnScrollListener(this);
		
		}


	/*
	 * 通过http请求获取路况信息
	 */
	private List<TrafficInfo> getTrafficInfo(String urlPath) {
		List<TrafficInfo> trafficInfoList = new ArrayList<TrafficInfo>();
		// A null parameter map is passed here, while the search sends "street".
		String jsonString = HttpUtil.sendPost(urlPath, null);
		trafficInfoList = jsonPaserTools.getListTrafficInfo("trafficInfos",
				jsonString);
		return trafficInfoList;
	}
	
	/*
	 * 返回测试数据，无用
	 */
	private List<TrafficInfo> getTrafficInfoTest(){
		List<TrafficInfo> trafficInfoList=new ArrayList<TrafficInfo>();
		for (int i=0;i<15;i++){
			Timestamp time=new Timestamp(2012, 11, i, 0, 0, 0, 0);
			TrafficInfo t=new TrafficInfo();
			t.setId(i);
			t.setCity("city"+i);
			t.setInfoDetail("很顺畅");
			t.setLatitude(33.33);
			t.setLongitude(44.44);
			t.setStreet("street"+i);
			t.setUserName("user"+i);
			trafficInfoList.add(t);
			
		}
		return trafficInfoList;
	}
	
	/*
	 * 自定义适配器
	 */
	class listViewAdapter extends BaseAdapter{
		
		
		@Override
		public int getCount() {
			// Reads the static list on each call, so a search shows as soon as
			// notifyDataSetChanged runs.
			return TrafficInfoList.size();
		}

		@Override
		public Object getItem(int pos) {
			Log.i(TAG,"pos"+pos);
			// Returns the position itself, not the TrafficInfo at that position.
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			Log.i(TAG,"ItemID"+pos);
			return pos;
		}

		@Override
		public View getView(int pos, View v, ViewGroup vg) {
			// A new TextView is made on every call and the recycled view v is ignored. Each row
			// shows TrafficInfo.toString() in 20sp text at a fixed 140-pixel height.
			TextView tv=new TextView(TrafficInfoActivity.this);
			if (this.getCount()==0){
				tv.setText("抱歉，没有找到您所搜索的路况信息");
			}else{
				tv.setText(TrafficInfoList.get(pos).toString());
			}
			
			tv.setTextSize(20);
			tv.setHeight(140);
			return tv;
		}
		
	}


	
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}




}
