/*
 * Wraps a MyListView in a FrameLayout and forwards two gestures to one OnPullDownListener. A pull
 * on the header calls onRefresh. A click on the footer, or scrolling near the end when auto-fetch
 * is enabled, calls onMore through more(). mLoadingMore blocks further loads until notifyDidMore.
 * RefreshComplete and notifyDidMore post their UI work to the view, so a loader thread can call
 * them.
 */
package com.dorrelix.wbshow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravadex.R;
import com.pelvofen.yltxshow.MyListView;

/**
 * 下拉刷新、上拉"更多"的列表：一个MyListView，头部一行下拉刷新，底部一行pulldown_footer。
 */
public class PullDownView extends FrameLayout implements MyListView.OnRefreshListener, AbsListView.OnScrollListener {
	private MyListView mListView;
	private TextView mFooterText;
	private View mFooterLoading;
	private OnPullDownListener mListener;
	private boolean mAutoMore;
	private int mAutoIndex;
	/**
	 * mLoadingMore is true from more() until notifyDidMore runs. mAtEnd holds whether the previous
	 * scroll event was within the end zone.
	 */
	private boolean mLoadingMore;
	private boolean mAtEnd;

	public interface OnPullDownListener {
		void onRefresh();
		void onMore();
	}

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = new MyListView(context);
		// The footer is inflated against the list for its layout params but not attached;
		// addFooterView attaches it.
		View footer = LayoutInflater.from(context).inflate(R.layout.pulldown_footer, mListView, false);
		mFooterText = (TextView) footer.findViewById(R.id.pulldown_footer_text);
		mFooterLoading = footer.findViewById(R.id.pulldown_footer_loading);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				more();
			}
		});
		// The footer row is not selectable, but its own click listener still fires.
		mListView.addFooterView(footer, null, false);
		// Registering this view turns on drag-to-refresh by default; MyListView ignores drags when
		// its listener is null.
		mListView.setonRefreshListener(this);
		mListView.setOnScrollListener(this);
		addView(mListView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	/**
	 * 列表项前后各有一行：下拉头部和"更多"。
	 */
	public ListView getListView() {
		return mListView;
	}

	/**
	 * 滑到离末尾index行以内时自动加载更多。
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		mAutoMore = enable;
		mAutoIndex = index;
	}

	/**
	 * The header row stays in the list either way. Setting or clearing the listener only enables
	 * or disables pulling it down.
	 */
	public void setShowHeader() {
		mListView.setonRefreshListener(this);
	}

	public void setHideHeader() {
		mListView.setonRefreshListener(null);
	}

	/**
	 * The spinner comes back only if a load is still running.
	 */
	public void setShowFooter() {
		mFooterText.setVisibility(View.VISIBLE);
		mFooterLoading.setVisibility(mLoadingMore ? View.VISIBLE : View.GONE);
	}

	public void setHideFooter() {
		mFooterText.setVisibility(View.GONE);
		mFooterLoading.setVisibility(View.GONE);
	}

	/**
	 * 刷新结束，可在工作线程调用。
	 */
	public void RefreshComplete() {
		// post runs the Runnable on the UI thread.
		post(new Runnable() {
			@Override
			public void run() {
				mListView.onRefreshComplete();
			}
		});
	}

	/**
	 * 加载更多结束，可在工作线程调用。
	 */
	public void notifyDidMore() {
		post(new Runnable() {
			@Override
			public void run() {
				mLoadingMore = false;
				mFooterText.setText("更多");
				mFooterLoading.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * A hidden footer, a load in progress or no listener makes this a no-op, so setHideFooter also
	 * stops auto-fetch.
	 */
	private void more() {
		// 底部隐藏或正在加载时不再加载
		if (mListener == null || mLoadingMore || mFooterText.getVisibility() != View.VISIBLE) {
			return;
		}
		mLoadingMore = true;
		mFooterText.setText("加载中...");
		mFooterLoading.setVisibility(View.VISIBLE);
		// onMore is called on the UI thread, so a listener doing network work must start its own
		// thread.
		mListener.onMore();
	}

	@Override
	public void onRefresh() {
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 有列表项且刚滑到末尾时才加载一次，停在末尾不会反复加载
		boolean atEnd = totalItemCount > 2 && firstVisibleItem + visibleItemCount > totalItemCount - mAutoIndex;
		// totalItemCount includes the header and footer rows, hence the check for more than 2. For
		// example, with mAutoIndex 2, 12 rows, first visible 8 and 3 visible: 11 > 10 loads. With
		// mAutoIndex 0 it never fires, because first plus visible never exceeds the total.
		if (mAutoMore && atEnd && !mAtEnd) {
			more();
		}
		// Storing the last state makes loading happen only when the end zone is entered, not on
		// every scroll event inside it.
		mAtEnd = atEnd;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
