/*
 * Shows the help screen from its layout and registers with the shared application object, so that
 * YltxApplication.exit finishes it with the other screens.
 */
package com.brareren.more;

import android.app.Activity;
import android.os.Bundle;

import com.dravadex.R;
import com.dravadex.main.YltxApplication;

/**
 * 帮助
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_ll);
		YltxApplication yltx = YltxApplication.getInstance();
		yltx.addActivity(this);
	}
}
