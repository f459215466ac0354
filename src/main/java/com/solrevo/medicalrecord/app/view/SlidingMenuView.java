/*
 * Lays each child one full view-width to the right of the previous one and shows one at a time by
 * scrolling horizontally. currentScreen holds the target screen. snapToScreen starts a Scroller
 * animation that computeScroll advances on each redraw, while setCurrentScreen jumps at once.
 */
package com.solrevo.medicalrecord.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Holds two screens side by side, each as wide as this view: screen 0 is the member menu and
 * screen 1 the record book. It opens on screen 1.
 */
public class SlidingMenuView extends ViewGroup {

	private final Scroller scroller;

	private int currentScreen = 1;

	public SlidingMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public int getCurrentScreen() {
		return currentScreen;
	}

	// Jumps to the screen at once.
	public void setCurrentScreen(int screen) {
		scroller.forceFinished(true);
		currentScreen = screen;
		// Before the first layout getWidth is 0, so this scrolls to 0. onLayout then applies
		// currentScreen times the width once the scroller is idle, so early calls still land on
		// the right screen.
		scrollTo(screen * getWidth(), 0);
	}

	// Scrolls to the screen.
	public void snapToScreen(int screen) {
		currentScreen = screen;
		int dx = screen * getWidth() - getScrollX();
		// The duration in milliseconds equals the distance in pixels, for example 720 ms for a
		// 720-pixel move.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Runs on each draw and keeps asking for another redraw until the scroller reports that it
		// has finished.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is forced to exactly this view's measured size, so each screen fills the
		// view.
		int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child i spans from i times the width to i+1 times the width; with a width of 480,
			// child 0 covers 0 to 480 and child 1 covers 480 to 960.
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		// Skipped while an animation runs, so a relayout during a snap doesn't cut it short.
		if (scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}
}
