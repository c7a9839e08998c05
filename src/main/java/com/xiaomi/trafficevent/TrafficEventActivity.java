/*
 * Shows server-reported traffic events as markers on a map centred on the device's location.
 * onCreate wires the map and buttons, loads nine marker icons, and fetches traffic events and
 * event types over HTTP. It turns each traffic event into an OverlayItem whose icon is picked by
 * its event number, stored in mGeoList. showAllItem adds a location overlay plus a MyOverlay of
 * those items and recentres the map. The update button clears every overlay and rebuilds from the
 * same mGeoList, so it does not fetch again. The map view is static because MyOverlay's
 * constructor reads it.
 */
package com.xiaomi.trafficevent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MKMapViewListener;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.sydenex.userlocate.HttpUtil;
import com.xiaomi.tools.jsonPaserTools;
import com.xiaomi.trafficinfo.TrafficInfoActivity;
import com.dravadex.R;
import com.dravadex.entity.Event;
import com.dravadex.entity.TrafficEvent;
import com.dravadex.main.YltxApplication;
import com.dravadex.tools.MyLocation;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrafficEventActivity extends Activity {
    static final String TAG = "MainActivty";

    /**
     * MapView 是地图主控件
     */
    static MapView traEventMapView = null;

    private List<TrafficEvent> listTrafficEvent = null;
    private List<Event> listEvent = null;
    private MapController mMapController = null;

    public MKMapViewListener mMapListener = null;
    /**
     * Icons in the order added below, so index 0 is car_accident through index 8 stop; a traffic
     * event's number is used directly as the index.
     */
    public List<Drawable> res = new ArrayList<Drawable>();
    /**
     * Filled once in onCreate and reused by every showAllItem call, including the rebuild done by
     * the update button.
     */
    public List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

    Button updateButton = null;
    Button searchButton = null;

    private String urlPath = "servlet/TrafficEventServlet";
    private String urlPath2 = "servlet/EventServlet";

    /**
     * GeoPoint takes microdegrees, e.g. 39.909230 * 1000000 gives 39909230.
     */
    public static final int OneMillion = 1000000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must provide bmapView, button1 and button2, which are looked up by these ids
        // below.
        setContentView(R.layout.trafficevent_rsm);

        // 初始化地图
        traEventMapView = (MapView) findViewById(R.id.bmapView);

        mMapController = traEventMapView.getController();

        initMapView();

        // 设置级别
        traEventMapView.getController().setZoom(13);
        // 启用地图点击
        traEventMapView.getController().enableClick(true);
        // 设置地图缩放控件是否可见
        traEventMapView.displayZoomControls(true);

        updateButton = (Button) findViewById(R.id.button1);
        searchButton = (Button) findViewById(R.id.button2);

        View.OnClickListener updateClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateClick();
            }
        };
        updateButton.setOnClickListener(updateClickListener);

        View.OnClickListener searchClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent0 = new Intent(TrafficEventActivity.this,
                        TrafficInfoActivity.class);
                startActivity(intent0);
            }
        };
        searchButton.setOnClickListener(searchClickListener);

        mMapListener = new MKMapViewListener() {

            @Override
            public void onMapMoveFinish() {
            }

            @Override
            public void onClickMapPoi(MapPoi mapPoiInfo) {
                String title = "";
                if (mapPoiInfo != null) {
                    title = mapPoiInfo.strText;
                    Toast.makeText(TrafficEventActivity.this, title,
                            Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onGetCurrentMap(Bitmap b) {
            }

            @Override
            public void onMapAnimationFinish() {
            }

        };

        // Registers with the map manager held by YltxApplication.
        traEventMapView.regMapViewListener(
                YltxApplication.getInstance().mapManager, mMapListener);

        res.add(getResources().getDrawable(R.drawable.car_accident));
        res.add(getResources().getDrawable(R.drawable.cautious));
        res.add(getResources().getDrawable(R.drawable.construction));
        res.add(getResources().getDrawable(R.drawable.debris_flow));
        res.add(getResources().getDrawable(R.drawable.fog));
        res.add(getResources().getDrawable(R.drawable.lightning));
        res.add(getResources().getDrawable(R.drawable.rain));
        res.add(getResources().getDrawable(R.drawable.snow));
        res.add(getResources().getDrawable(R.drawable.stop));
        // Both requests run synchronously inside onCreate, so no marker exists until both
        // responses have been parsed.
        listTrafficEvent = getListTrafficEvent(urlPath);
        listEvent = getListEvent(urlPath2);

        Map<Integer, String> eventMap = new HashMap<Integer, String>();
        eventMap = getEventMap(listEvent);

        // listTrafficEvent must be non-null here, since size() is called on it directly.
        for (int i = 0; i < listTrafficEvent.size(); i++) {
            TrafficEvent te = listTrafficEvent.get(i);
            // The event number must lie in 0..8; for example 2 selects the construction icon,
            // while 9 would throw IndexOutOfBoundsException at res.get.
            int index = te.getEvent();
            // Degrees become integer microdegrees, for example 39.909230 becomes 39909230; the
            // cast truncates toward zero.
            int lat = (int) (te.getLatitude() * OneMillion);
            int lon = (int) (te.getLongitude() * OneMillion);
            // The detail text serves as both title and snippet, and the title is what MyOverlay
            // shows in its toast on tap.
            OverlayItem item = new OverlayItem(new GeoPoint(lat, lon),
                    te.getEventDetail(), te.getEventDetail());
            item.setMarker(res.get(index));
            mGeoList.add(item);
        }

        showAllItem();
    }

    private void initMapView() {

        traEventMapView.setLongClickable(true);
    }

    /**
     * Clearing first is needed because showAllItem always adds fresh overlays; without it each
     * press would stack another location overlay and another copy of every marker.
     */
    private void updateClick() {

        RemoveAllItem();
        showAllItem();
    }

    /**
     * The empty list is replaced by whatever the parser returns for the "trafficEvents" key of the
     * response.
     */
    private List<TrafficEvent> getListTrafficEvent(String urlPath) {
        List<TrafficEvent> list = null;
        list = new ArrayList<TrafficEvent>();

        String jsonString = HttpUtil.sendPost(urlPath, null);
        list = jsonPaserTools.getListTrafficEvent("trafficEvents", jsonString);

        return list;
    }

    private List<Event> getListEvent(String urlPath) {
        List<Event> list = null;
        list = new ArrayList<Event>();

        String jsonString = HttpUtil.sendPost(urlPath, null);
        list = jsonPaserTools.getListEvent("events", jsonString);

        return list;
    }

    /**
     * Returns null rather than an empty map when the list is null; if two events share an id, the
     * later description overwrites the earlier one.
     */
    private Map<Integer, String> getEventMap(List<Event> le) {
        Map<Integer, String> eventMap = new HashMap<Integer, String>();
        if (le == null) {
            eventMap = null;
            return eventMap;
        }
        for (int i = 0; i < le.size(); i++) {
            Event e = le.get(i);
            eventMap.put(new Integer(e.getEventId()), e.getDescription());
        }

        return eventMap;
    }

    private List<TrafficEvent> getListTrafficEventTest() {
        List<TrafficEvent> list = new ArrayList<TrafficEvent>();

        for (int i = 0; i < 1; i++) {
            Timestamp t = new Timestamp(2012, 11, i, 0, 0, 0, 0);
            TrafficEvent te = new TrafficEvent();
            te.setId(0 + i);
            te.setEvent(1);
            te.setLatitude(39.909230);
            te.setLongitude(11.639742);
            list.add(te);
        }

        return list;
    }

    /**
     * Builds new overlays on every call and adds them without removing old ones, so callers that
     * rebuild must clear the map first, as updateClick does.
     */
    public void showAllItem() {

        // 定位自身
        MyLocationOverlay myLocationOverlay = new MyLocationOverlay(
                traEventMapView);
        LocationData locData = new LocationData();
        // 使用当前定位的经纬度
        locData.latitude = MyLocation.getMyLatitude();
        locData.longitude = MyLocation.getMyLongitude();
        // 设置定位数据
        myLocationOverlay.setData(locData);
        // 添加定位图层
        traEventMapView.getOverlays().add(myLocationOverlay);

        Drawable maker = getResources().getDrawable(R.drawable.icon_marka);

        // Constructing this replaces MyOverlay's static popup with one bound to the current map
        // view.
        MyOverlay myOverlay = new MyOverlay(maker, this);

        for (OverlayItem item : mGeoList) {
            myOverlay.addItem(item);
        }
        traEventMapView.getOverlays().add(myOverlay);
        // Uses the same 1e6 microdegree scale as OneMillion, so the event markers and the centre
        // share one scale.
        traEventMapView.getController().setCenter(
                new GeoPoint((int) (locData.latitude * 1e6),
                        (int) (locData.longitude * 1e6)));

        // Without a refresh, the overlays added above would not be redrawn.
        traEventMapView.refresh();
    }

    public void RemoveAllItem() {

        // Removes every overlay, the location overlay included, which is why showAllItem recreates
        // both.
        traEventMapView.getOverlays().clear();
        traEventMapView.refresh();
    }

    @Override
    protected void onPause() {
        // The map view is paused before the activity's own pause and is resumed before its own
        // resume below.
        traEventMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        traEventMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view writes its state into the same bundle after the activity has saved its own.
        traEventMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        traEventMapView.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {

        // The static field keeps pointing at this destroyed view until the next onCreate assigns a
        // new one.
        traEventMapView.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

}
