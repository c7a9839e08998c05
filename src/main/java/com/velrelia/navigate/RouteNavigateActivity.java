/*
 * Declares an activity that only runs the base onCreate and sets no layout.
 */
package com.velrelia.navigate;

import android.app.Activity;
import android.os.Bundle;

public class RouteNavigateActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
