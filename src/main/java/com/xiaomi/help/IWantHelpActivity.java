/*
 * Lets the user type a help request and posts it to the help-info servlet together with
 * coordinates and a time. On click, the text and a formatted timestamp are first written to the
 * "yltxinfo" preferences. The request fields then go out through HttpUtil.sendPost. A null reply
 * keeps the user on this screen; any other reply opens SeekHelpActivity and finishes this one.
 */
package com.xiaomi.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.Time;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sydenex.userlocate.HttpUtil;
import com.dravadex.R;
import com.dravadex.tools.MyLocation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class IWantHelpActivity extends Activity {
	/**
	 * Both coordinates are read once, when the activity instance is built, so a post reports where
	 * the user was when the screen opened, not at the moment of the click.
	 */
	double longitude = MyLocation.getMyLongitude();
	double latitude = MyLocation.getMyLatitude();
	/**
	 * Rebuilt on every click, so no field from an earlier attempt carries over.
	 */
	Map<String, String> data = null;
	SharedPreferences preferences;
    SharedPreferences.Editor editor;
    private static final String TAG = "postToServer";
 
    String urlPath = "servlet/HelpInfoServlet";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seek_help);
		
		preferences=getSharedPreferences("yltxinfo",MODE_PRIVATE);
        editor=preferences.edit();
        
        final EditText seekhelpinfo=(EditText)findViewById(R.id.seekhelpinfo);
	    final Button bn = (Button) findViewById(R.id.seekhelp);
		bn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The pattern has no separator between day and hour, so the stored string runs the
				// date and the time together.
				@SuppressLint("SimpleDateFormat") SimpleDateFormat sdf=new SimpleDateFormat("yy-MM-ddHH:mm:ss");
				editor.putString("time", sdf.format(new Date()));
				editor.putString("share",seekhelpinfo.getText().toString());
				// commit writes synchronously before the network call, so the local copy is kept
				// even when the post below fails.
				editor.commit();
				
				data = new HashMap<String, String>();
				data.put("longitude", String.valueOf(longitude));
				data.put("latitude", String.valueOf(latitude));
				data.put("helpInfo", seekhelpinfo.getText().toString());
				@SuppressWarnings("deprecation")
				Time time = new Time("GMT+8"); 
				time.format("yyyy-MM-dd HH:mm:ss"); 
				time.setToNow();
				data.put("time", String.valueOf(time));
				// A null result is treated as a network failure: a toast asks the user to try
				// again, and the return leaves the typed text in place for a retry.
				if (HttpUtil.sendPost(urlPath, data) == null) {
					Toast.makeText(IWantHelpActivity.this, "网络有问题，再试试吧", Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(IWantHelpActivity.this, SeekHelpActivity.class);
				startActivity(intent);
				finish();
				Toast.makeText(IWantHelpActivity.this, "发布成功", Toast.LENGTH_LONG).show();
			}
		});
		
	}


	/**
	 * Returns true without inflating a menu resource, so the menu holds no items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
