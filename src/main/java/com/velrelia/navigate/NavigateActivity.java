/*
 * Shows the location held by MyLocation as one line of text, giving city, street, latitude and
 * longitude. The text goes into an editable field on the route layout.
 */
package com.velrelia.navigate;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.dravadex.R;
import com.dravadex.tools.MyLocation;

public class NavigateActivity extends Activity {
	private EditText showMyLocation = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.routeyd);
		showMyLocation = (EditText) findViewById(R.id.mylocation);
		String mycity = MyLocation.getMyCity();
		String mystreet = MyLocation.getMyStreet();
		double latitude = MyLocation.getMyLatitude();
		double longitude = MyLocation.getMyLongitude();
		showMyLocation.setText("城市:" + mycity + ",街道:" + mystreet + ",纬度:"
				+ latitude + ",经度:" + longitude);
	}
}
