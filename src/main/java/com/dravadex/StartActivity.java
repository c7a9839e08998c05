/*
 * Shows a splash screen whose images appear in turn while a background thread waits before opening
 * MainActivity. Five Handler runnables run on the main thread at 800, 1600, 2400, 3200 and 4000
 * ms, and each makes one image visible. The thread waits up to startTime ms on its own monitor,
 * then finishes this activity and starts MainActivity. A touch-down notifies that monitor so the
 * wait ends early, and onDestroy cancels pending runnables and interrupts the thread so
 * MainActivity is not opened.
 */
package com.dravadex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dravadex.main.MainActivity;

/*
 *开场动画界面
 */
public class StartActivity extends Activity {

	private ImageView first, second, third, forth, fiv, six;
	private Thread startTread;
	private Thread sTread, tTread, fTread;
	/**
	 * Splash length in milliseconds, used as the timeout of the wait in startTread.
	 */
	private int startTime = 3500;
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	

		setContentView(R.layout.activity_start);
		
		first = (ImageView) findViewById(R.id.first_pic);
		
		second = (ImageView) findViewById(R.id.second_pic);
		third = (ImageView) findViewById(R.id.thid_pic);
		forth = (ImageView) findViewById(R.id.for_pic);
		fiv = (ImageView) findViewById(R.id.fiv_pic);
		six = (ImageView) findViewById(R.id.six_pic);


		
	
		Runnable updateThread = new Runnable() {

			public void run() {

				Vis(second);
				// Reposts itself, so second is made visible again every 800 ms until the splash is
				// destroyed.
				handler.postDelayed(this, 800);

			}

		};
		handler.postDelayed(updateThread, 800);
		Runnable updateThread2 = new Runnable() {

			public void run() {
				Vis(third);
				// Reposts at its own first delay, so each image is made visible again at that
				// period (here every 1600 ms).
				handler.postDelayed(this, 1600);

			}

		};
		handler.postDelayed(updateThread2, 1600);
		Runnable updateThread3 = new Runnable() {

			public void run() {
				Vis(forth);
				handler.postDelayed(this, 2400);

			}

		};
		handler.postDelayed(updateThread3, 2400);
		Runnable updateThread4 = new Runnable() {

			public void run() {
				Vis(fiv);
				handler.postDelayed(this, 3200);

			}

		};
		handler.postDelayed(updateThread4, 3200);
		Runnable updateThread5 = new Runnable() {

			public void run() {
				Vis(six);
				handler.postDelayed(this, 4000);

			}

		};
		handler.postDelayed(updateThread5, 4000);

		// Waits for the splash duration (or a touch) and then opens the main screen
		startTread = new Thread() {

			public void run() {
				try {
					// Inside run, this is the Thread object itself, so onTouchEvent can reach the
					// same monitor through startTread.
					synchronized (this) {
						// Returns after the timeout or once notified by a touch; either way the
						// code below opens the main screen.
						wait(startTime);
					}
				} catch (InterruptedException ex) {
					// Interrupted when the splash is destroyed (Back, rotation): home is not opened.
					return;
				}
				finish();
				Intent i = new Intent();
				i.setClass(StartActivity.this, MainActivity.class);
				startActivity(i);
			}
			
		};

		startTread.start();

	}
	

	
	

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		startTread.interrupt();
		super.onDestroy();
	}

	public void Vis(ImageView imageView) {
		imageView.setVisibility(View.VISIBLE);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Locks the thread object because notifyAll must be called while holding the monitor
			// that wait uses.
			synchronized (startTread) {

				startTread.notifyAll();
			}
		}

		// Returning true consumes every touch event, not only ACTION_DOWN.
		return true;
	}

}
