/*
 * Shows the phrases passed in under the "voiceResult" extra as a list and, when one is tapped,
 * writes it into PoiSearchActivity's static poi field and closes. getData fills the list once in
 * onCreate, and the click handler reads the phrase back through the same adapter.
 */
package com.velrelia.navigate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dravadex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从语音识别结果中选择，作为POI搜索的关键字
 *
 */
public class VoiceChooseActivity  extends Activity
{
	private ListView voiceChoose;
	String voiceTxt;
	VoiceAdapter adapt;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voicechooseyd);

		voiceChoose = (ListView) this.findViewById(R.id.voiceChooseList);
		voiceChoose.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// adapt is set only when a list arrived, so clicks can only happen on a populated
				// list.
				voiceTxt = adapt.getItem(position);
				PoiSearchActivity.poi.setText(voiceTxt);// 将轻击的文字传递过去
				finish();
			}
		});
		getData();
	}

	private void getData()
	{
		Intent voiceIntent = this.getIntent();
		// Expects the launching intent to carry extras; getExtras returns null when none were put.
		Bundle voiceBundle = voiceIntent.getExtras();
		// 此时拿到的就是以前放的那个模型
		ArrayList<String> voiceResult = voiceBundle
				.getStringArrayList("voiceResult");
		if (voiceResult != null)
		{
			adapt = new VoiceAdapter(this, R.layout.voicecontent, voiceResult);
			voiceChoose.setAdapter(adapt);
		} else
		{
			Toast.makeText(this, "无法获取语音结果...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 此为语音识别结果的内部类，使用了一个ArrayAdapter
	 *
	 */
	class VoiceAdapter extends ArrayAdapter<String>
	{
		private List<String> items;

		public VoiceAdapter(Context context, int textViewResourceId,
				List<String> objects)
		{
			super(context, textViewResourceId, objects);
			this.items = objects;
		}

		/**
		 * Reads the same list given to the superclass, so a position indexes the displayed rows
		 * directly.
		 */
		public String getItem(int position)
		{
			return items.get(position);
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
            View v = convertView;
            // A recycled row is reused when the list supplies one; only new rows are inflated from
            // voicecontent.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.voicecontent, null);
            }
            String o = items.get(position);
            if (o != null) {
                TextView voiceText = (TextView) v.findViewById(R.id.voiceText);
                voiceText.setText(o);
                // setHeight takes pixels, so each row is 50 pixels high whatever the screen
                // density.
                voiceText.setHeight(50);
            }
            return v;
		}
	}

}
