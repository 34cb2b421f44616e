/*
 * Tracks whether a finger is down on the pager by looking at every touch event before ViewPager
 * handles it, and exposes that as a flag that other code can poll.
 */
package cn.brivolia.leigo.splash.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The home banner's pager; isTouch() is true while a finger is on it.
 */
public class MyViewPager extends ViewPager {

	private boolean touch = false;

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The masked action drops the pointer index, so a second finger going down or up (the
		// ACTION_POINTER_* actions) leaves the flag as it is.
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			touch = true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touch = false;
		}
		// The flag is updated before ViewPager sees the event, so it changes even for events the
		// pager itself ignores.
		return super.dispatchTouchEvent(ev);
	}

	public boolean isTouch() {
		return touch;
	}
}
