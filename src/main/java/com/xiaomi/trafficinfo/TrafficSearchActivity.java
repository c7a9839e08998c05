/*
 * Inflates the trafficinfo_rsm layout and keeps its street text field, search button and result
 * list in three fields for the activity's lifetime.
 */
package com.xiaomi.trafficinfo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dravadex.R;

public class TrafficSearchActivity extends Activity {

	private EditText trafficStreet;
	private Button trafficSearch;
	private ListView trafficInfoList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trafficinfo_rsm);
		//findViewById
		trafficStreet=(EditText) findViewById(R.id.trafficStreet);
		trafficSearch=(Button) findViewById(R.id.trafficSearch);
		trafficInfoList=(ListView) findViewById(R.id.trafficInfoList);
	}

}
