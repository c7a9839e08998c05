/*
 * Shows a list of shared traffic notes fetched from the server, with pull-to-refresh. onCreate
 * fills listData once through prepareData on the UI thread, and if that throws it opens the main
 * screen instead. A refresh runs moreData in an AsyncTask, which builds a separate list that
 * onPostExecute swaps into listData. Both fetches post to the same servlet with no parameters and
 * turn each element of the reply's "trafficInfos" array into one map of strings.
 */
package com.pelvofen.yltxshow;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.sydenex.userlocate.HttpUtil;
import com.dravadex.R;
import com.dravadex.main.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YltxShowActivity extends Activity {

    private MyListView listView;
    /**
     * Backing list of the adapter, one map per row, changed only on the UI thread.
     */
    private ArrayList<HashMap<String, String>> listData;
    private SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yltx_show);
        listView = (MyListView) findViewById(R.id.listView);
        listData = new ArrayList<HashMap<String, String>>();
        //由于连接服务器使用同步机制，在此，若未连接上服务器直接加载main页面。
        try {
			prepareData();
		} catch (Exception e) {
			Intent intent = new Intent(YltxShowActivity.this,MainActivity.class);
			startActivity(intent);
			YltxShowActivity.this.finish();;
			Toast.makeText(YltxShowActivity.this, "服务器未连接", Toast.LENGTH_LONG).show();  
		}
        
        // The values under these four keys are bound in order to the four views. Any other keys
        // the server sends are kept in the map but not shown.
        adapter = new SimpleAdapter(YltxShowActivity.this, listData,
                R.layout.activity_yltx_item, new String[] { "hello",
                        "userName", "time", "infoDetail" }, new int[] {
                        R.id.hello, R.id.username, R.id.time,
                        R.id.infodetail });
        listView.setAdapter(adapter);
        listView.setonRefreshListener(new MyListView.OnRefreshListener() {
            public void onRefresh() {
                new AsyncTask<Void, Void, ArrayList<HashMap<String, String>>>() {
                    protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
                        try {
                            // This pause comes before every refresh fetch, so a refresh always
                            // takes at least one second.
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return moreData();
                    }

                    @Override
                    protected void onPostExecute(ArrayList<HashMap<String, String>> rows) {
                        // Runs on the UI thread, so listData changes only here. Clearing before
                        // refilling makes a refresh replace the rows instead of appending to them;
                        // a failed fetch keeps the rows shown and says so.
                        if (rows == null) {
                            Toast.makeText(YltxShowActivity.this, "服务器未连接", Toast.LENGTH_LONG).show();
                        } else {
                            listData.clear();
                            listData.addAll(rows);
                        }
                        adapter.notifyDataSetChanged();
                        listView.onRefreshComplete();
                    }
                }.execute();
            }

        });

    }

    private void prepareData() {

        Map<String, String> params = null;
        String result = HttpUtil.sendPost("servlet/TrafficInfoServlet", params);
        try {
            JSONObject jsonObjectTest = new JSONObject(result);
            JSONArray jsonArray = jsonObjectTest.getJSONArray("trafficInfos");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();

                Iterator<String> iterator = jsonObject2.keys();
                // The icon's resource id is stored as a decimal string, which SimpleAdapter turns
                // into an image when the bound view is an ImageView. It is put before the JSON
                // keys are copied, so a "hello" key from the server would replace it.
                map.put("hello", String.valueOf(com.dravadex.R.drawable.user50));
                while (iterator.hasNext()) {
                    String json_key = iterator.next();
                    // getString turns numbers and booleans into text, so an id of 7 becomes "7".
                    String json_value = jsonObject2.getString(json_key);

                    if (json_value == null)
                        json_value = "";
                    
                    map.put(json_key, json_value);

                }
                // Rows are appended to listData; this method is called only once, from onCreate.
                listData.add(map);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    /**
     * Same request and parsing as prepareData, into a new list; null when the reply is missing
     * or can't be read.
     */
    private ArrayList<HashMap<String, String>> moreData() {
        // A fresh list is built here, off the UI thread, so the adapter's list is never touched
        // from the background.
        ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        Map<String, String> params = null;
        String result = HttpUtil.sendPost("servlet/TrafficInfoServlet", params);
        try {
            JSONObject jsonObjectTest = new JSONObject(result);
            JSONArray jsonArray = jsonObjectTest.getJSONArray("trafficInfos");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<String, String>();

                Iterator<String> iterator = jsonObject2.keys();
                map.put("hello", String.valueOf(com.dravadex.R.drawable.user50));
                while (iterator.hasNext()) {
                    String json_key = iterator.next();
                    String json_value = jsonObject2.getString(json_key);

                    if (json_value == null)
                        json_value = "";
                    
                    map.put(json_key, json_value);

                }
                rows.add(map);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return rows;
    }

}
