/*
 * Touch handling resizes a header row that starts at height zero. Downward moves at the top of the
 * list grow it by the finger distance divided by PULL_RATIO. Lifting past refreshHeight sets
 * refreshing and calls onRefresh. The owner must call stopRefresh and stopLoadMore when its data
 * arrives; until then, the refreshing and loading flags block new pulls and new load requests.
 */
package com.example.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。往下拉头部超过一定高度再松手就刷新；
 * setPullLoadEnable(true)后底部有“查看更多”，点它或滑到底部就加载更多。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	// 手指移动的距离折算成头部高度的比例
	private static final float PULL_RATIO = 1.8f;
	// 头部拉到这个高度松手才刷新
	private final int refreshHeight;
	/**
	 * Its layout height is the only pull state: 0 means hidden, and refreshHeight while a refresh
	 * runs.
	 */
	private final TextView header;
	private final TextView footer;
	private IXListViewListener listener;
	/**
	 * -1 means no gesture is in progress, so the next move is measured from nothing.
	 */
	private float lastY = -1;
	/**
	 * True from the release that starts a refresh until stopRefresh; pulling is ignored meanwhile.
	 */
	private boolean refreshing;
	/**
	 * True from startLoadMore until stopLoadMore, so clicks and scrolls cannot start a second
	 * load.
	 */
	private boolean loading;
	/**
	 * Mirrors whether the footer is attached, so the footer is never added twice.
	 */
	private boolean pullLoadEnable;
	private String refreshTime = "";

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is 60dp in pixels. At density 2 the threshold is 120 px, and the footer below gets
		// 30 px of padding at top and bottom.
		refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, 0));
		// Not selectable, so tapping the pull header does no item click.
		addHeaderView(header, null, false);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		footer.setPadding(0, refreshHeight / 4, 0, refreshHeight / 4);
		footer.setText("查看更多");
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Registers itself so reaching the last row can start a load.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullLoadEnable(boolean enable) {
		// The footer is only added or removed when the flag actually changes.
		if (enable && !pullLoadEnable) {
			addFooterView(footer);
		} else if (!enable && pullLoadEnable) {
			removeFooterView(footer);
		}
		pullLoadEnable = enable;
	}

	public void setRefreshTime(String time) {
		refreshTime = time;
		// Repaints the header text at once, so the new time shows on the next pull.
		showHeader("下拉刷新");
	}

	public void stopRefresh() {
		// Only collapses the header when a refresh is running; otherwise the call does nothing.
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footer.setText("查看更多");
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// When no down event was seen (lastY is -1), the first move counts as zero distance,
			// so the header does not jump.
			float deltaY = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int height = header.getLayoutParams().height;
			// Pulling needs the list at its top. Once the header is open it can also be pushed
			// back, because negative deltas are accepted while height is above 0.
			if (!refreshing && getFirstVisiblePosition() == 0
					&& (height > 0 || deltaY > 0)) {
				// For example, a header at 0 and a finger moving 180 px down gives 0 + 180/1.8 =
				// 100 px. Moving up shrinks it, with setHeaderHeight clamping at 0.
				setHeaderHeight((int) (height + deltaY / PULL_RATIO));
				showHeader(header.getLayoutParams().height > refreshHeight ? "松开刷新" : "下拉刷新");
				// Consumes the move so the list itself does not scroll while the header is being
				// dragged.
				return true;
			}
			break;
		// Any other action, such as up or cancel, ends the gesture. Past the threshold the header
		// settles at refreshHeight and a refresh starts; otherwise the header collapses.
		default:
			lastY = -1;
			if (!refreshing && header.getLayoutParams().height > refreshHeight) {
				refreshing = true;
				setHeaderHeight(refreshHeight);
				showHeader("正在刷新...");
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and any footer, so this fires when the list comes to rest
		// with its very last row, the footer, in view.
		if (scrollState == SCROLL_STATE_IDLE && pullLoadEnable
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	private void startLoadMore() {
		// With no listener nothing happens, and loading stays false.
		if (!loading && listener != null) {
			loading = true;
			footer.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		// Negative heights from upward drags are clamped to 0.
		header.getLayoutParams().height = Math.max(height, 0);
		header.requestLayout();
	}

	private void showHeader(String state) {
		// The second line with the time appears only after setRefreshTime has stored a non-empty
		// time.
		header.setText("".equals(refreshTime) ? state : state + "\n最近更新：" + refreshTime);
	}
}
