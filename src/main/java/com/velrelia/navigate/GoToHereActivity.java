/*
 * Displays the gotohere layout as a screen, with no behaviour beyond inflating it.
 */
package com.velrelia.navigate;

import android.app.Activity;
import android.os.Bundle;

import com.dravadex.R;

public class GoToHereActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gotohere);
	}
}
