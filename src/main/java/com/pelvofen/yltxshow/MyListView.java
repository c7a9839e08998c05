/*
 * A ListView with a pull-down header. The header is hidden by a negative top padding equal to its
 * measured height. onTouchEvent tracks a downward drag that starts at the top row and reveals the
 * header by half the finger distance, moving through PULL and RELEASE. Lifting in RELEASE switches
 * to REFRESHING, which shows the full header and calls the listener. onRefreshComplete goes back
 * to DONE. setState is the one place that sets the header's look for each state.
 */
package com.pelvofen.yltxshow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravadex.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 带下拉刷新头部(pull_down_head)的ListView：在顶部下拉超过头部高度后松开，即显示正在刷新并回调onRefresh。
 * 只有设置了监听器时才能下拉。
 */
public class MyListView extends ListView {
	/**
	 * DONE hides the header, PULL means it is shown but not far enough, RELEASE means lifting will
	 * refresh, and REFRESHING shows the spinner and blocks drags.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	// 手指移动距离与头部露出高度之比
	private static final int RATIO = 2;
	private View headView;
	private ImageView arrowView;
	private ProgressBar progressBar;
	private TextView tipsView;
	private TextView lastUpdatedView;
	private int headHeight;
	private int startY;
	private int state;
	private boolean recording;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.pull_down_head, this, false);
		arrowView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// The header is measured UNSPECIFIED before it is attached, so its natural height is known
		// for the padding math.
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		headView.measure(unspecified, unspecified);
		headHeight = headView.getMeasuredHeight();
		// 头部不可点击，所以列表项的position从1开始
		addHeaderView(headView, null, false);
		setState(DONE);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * 刷新结束：收起头部，记下更新时间。
	 */
	public void onRefreshComplete() {
		lastUpdatedView.setText("最近更新: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		setState(DONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no listener, or while refreshing, touches go straight to the ListView.
		if (refreshListener != null && state != REFRESHING) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag only counts from the start if the top row is visible when the finger goes
				// down.
				recording = getFirstVisiblePosition() == 0;
				startY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// 滑到顶部后才开始记录下拉距离
				if (!recording && getFirstVisiblePosition() == 0) {
					// If the list reaches the top during the drag, counting restarts here, so the
					// distance already scrolled does not open the header.
					recording = true;
					startY = y;
				}
				if (recording) {
					// For example, with headHeight 60, a 150 px drag gives pull 75 > 60, so
					// RELEASE with padding 15; an 80 px drag gives pull 40, so PULL with padding
					// -20.
					int pull = (y - startY) / RATIO;
					setState(pull > headHeight ? RELEASE : pull > 0 ? PULL : DONE);
					if (pull > 0) {
						// setState has just reset the padding to -headHeight, so this reveals the
						// header by exactly pull pixels.
						headView.setPadding(0, pull - headHeight, 0, 0);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				recording = false;
				// Lifting before passing the header height only collapses the header.
				if (state == RELEASE) {
					setState(REFRESHING);
					refreshListener.onRefresh();
				} else {
					setState(DONE);
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				recording = false;
				setState(DONE);
				break;
			}
		}
		// super always runs, so the list still scrolls during a pull.
		return super.onTouchEvent(ev);
	}

	/**
	 * Called on every move event, so the whole header is updated each time.
	 */
	private void setState(int s) {
		state = s;
		// 负的上边距把头部藏起来，刷新时整个露出
		headView.setPadding(0, s == REFRESHING ? 0 : -headHeight, 0, 0);
		arrowView.setVisibility(s == REFRESHING ? View.GONE : View.VISIBLE);
		arrowView.setImageResource(s == RELEASE ? android.R.drawable.arrow_up_float : android.R.drawable.arrow_down_float);
		progressBar.setVisibility(s == REFRESHING ? View.VISIBLE : View.GONE);
		tipsView.setText(s == RELEASE ? "松开刷新" : s == REFRESHING ? "正在刷新..." : "下拉刷新");
	}
}
