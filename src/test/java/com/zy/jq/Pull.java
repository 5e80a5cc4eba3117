/*
 * Synthesises finger gestures on a PullToRefreshListView. down drags from just below the top edge
 * toward the bottom; up first selects a row near the end, then drags from just above the bottom
 * edge upward and requires a refresh to have started. pull repeats the whole gesture up to three
 * times until the list reports refreshing, and lays the window out before each try so the width
 * and height it reads are real.
 */
package com.zy.jq;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import static org.junit.Assert.assertTrue;

/**
 * Pulls a pull-to-refresh list with a finger: down from its top, or up past its last row. Like a
 * user, it first scrolls the list to that end when it is not there yet.
 */
public class Pull {

	/**
	 * A positive step moves the finger down by 40 px per move.
	 */
	public static void down(PullToRefreshListView list) {
		pull(list, 40);
	}

	public static void up(PullToRefreshListView list) {
		ListView rows = list.getRefreshableView();
		// Selecting the second-to-last position brings the end of the list on screen, so the
		// upward drag pulls past the last row.
		rows.setSelection(rows.getCount() - 2);
		pull(list, -40);
		assertTrue(list.isRefreshing());
	}

	private static void pull(PullToRefreshListView list, int step) {
		for (int gesture = 0; gesture < 3 && !list.isRefreshing(); gesture++) {
			layout(list);
			// The gesture starts 5 px inside the edge it moves away from: the top for a positive
			// step, the bottom for a negative one.
			float x = list.getWidth() / 2f, y = step > 0 ? 5 : list.getHeight() - 5;
			long t = SystemClock.uptimeMillis();
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			// 200 moves 10 ms apart and an UP at 2010 ms; with a step of 40 the finger travels
			// 8000 px, far past any pull threshold on the screen.
			for (int i = 1; i <= 200; i++) {
				y += step;
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
			}
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2010, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	/** Lays the window out at the screen's size, as a frame would. */
	static void layout(View v) {
		View root = v.getRootView();
		int w = v.getResources().getDisplayMetrics().widthPixels, h = v.getResources().getDisplayMetrics().heightPixels;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
	}
}
