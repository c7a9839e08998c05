/*
 * Stores a help request on the device: each button press writes the typed text and the current
 * month, day and time to the private preferences file "yltxinfo". It then opens the main screen
 * with a toast. Nothing is sent over the network here.
 */
package com.pelvofen.seekhelp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dravadex.R;
import com.dravadex.main.MainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SeekHelpActivity extends Activity {

	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seek_help);
		preferences = this.getSharedPreferences("yltxinfo",
				Context.MODE_PRIVATE);
		// One editor is kept for the activity's life and reused by every press, and each press
		// overwrites the same two keys, so only the latest request is kept.
		editor = preferences.edit();
		final EditText seekhelpinfo = (EditText) findViewById(R.id.seekhelpinfo);
		Button bn = (Button) findViewById(R.id.seekhelp);
        bn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // "HH" is the 24-hour field: a press at 14:05:09 on 3 March is stored as
                // 03月03日14:05:09.
                SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日HH:mm:ss");
                editor.putString("time", sdf.format(new Date()));
                editor.putString("share",seekhelpinfo.getText().toString());
                // commit writes synchronously, so both values are stored before the next screen is
                // started.
                editor.commit();
                Intent intent = new Intent(SeekHelpActivity.this, MainActivity.class);
                startActivity(intent);
                Toast.makeText(SeekHelpActivity.this, "发布成功", Toast.LENGTH_LONG).show();
            }
        });
	}








	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
