/*
 * Keeps a caller-supplied TextView showing the sharing-level label for a four-step SeekBar. The
 * text is rewritten each time the progress changes and again when the drag ends.
 */
package com.sydenex.userlocate;

import android.widget.SeekBar;
import android.widget.TextView;

public class CommonSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener{
	private TextView shareLeveldd;

	public CommonSeekBarChangeListener(TextView levelText) {
		this.shareLeveldd = levelText;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Reads the bar's current progress rather than the progress argument. Values outside 0 to
		// 3 match no case, so the label keeps its previous text.
		switch (seekBar.getProgress()) {
		case 0:
			shareLeveldd.setText("所有人可见");
			break;
		case 1:
			shareLeveldd.setText("我关注及关注我的人可见");
			break;
		case 2:
			shareLeveldd.setText("仅我关注的人可见");
			break;
		case 3:
			shareLeveldd.setText("所有人不可见");
			break;
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Applies the same mapping as onProgressChanged to the final thumb position. For example,
		// releasing at 2 sets the third label.
		switch (seekBar.getProgress()) {
		case 0:
			shareLeveldd.setText("所有人可见");
			break;
		case 1:
			shareLeveldd.setText("我关注及关注我的人可见");
			break;
		case 2:
			shareLeveldd.setText("仅我关注的人可见");
			break;
		case 3:
			shareLeveldd.setText("所有人不可见");
			break;
	}
	}

}
