/*
 * Advances pages with a main-thread Handler. startAutoScroll posts the scroll runnable after
 * interval, and each run moves one page on and posts itself again, so scrolling continues until
 * the view is detached. When stopScrollWhenTouch is set and scrolling has started, a finger down
 * removes the pending run. Lifting the finger or a cancel posts a fresh run, so the countdown
 * restarts after each touch.
 */
package com.galvedex.mshop.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that moves to the next page every interval, wrapping to the first page after the
 * last when cycling, and pausing while touched when so set.
 */
public class AutoScrollViewPager extends ViewPager {

    /**
     * The main looper makes setCurrentItem run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 3000;
    private boolean cycle = true;
    private boolean stopScrollWhenTouch = true;
    /**
     * Set by startAutoScroll, so touches only pause scrolling once it has started.
     */
    private boolean running;

    private final Runnable scroll = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null) {
                // With 3 pages and page 2 showing, next is 3. Cycling goes back to page 0; without
                // cycling the pager stays on the last page while the runnable keeps reposting.
                int next = getCurrentItem() + 1;
                if (next < adapter.getCount()) {
                    setCurrentItem(next);
                } else if (cycle) {
                    setCurrentItem(0);
                }
            }
            // Reposts even when there is no adapter yet, so an adapter set later starts moving.
            handler.postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAutoScroll() {
        running = true;
        // Removing the pending run first stops repeated start calls from stacking several timers.
        handler.removeCallbacks(scroll);
        handler.postDelayed(scroll, interval);
    }

    public void setInterval(long interval) {
        // The new value takes effect from the next post onward.
        this.interval = interval;
    }

    public void setCycle(boolean cycle) {
        this.cycle = cycle;
    }

    public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
        this.stopScrollWhenTouch = stopScrollWhenTouch;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (stopScrollWhenTouch && running) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                handler.removeCallbacks(scroll);
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                handler.postDelayed(scroll, interval);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the repost loop so no run fires after the view leaves the window.
        handler.removeCallbacks(scroll);
        super.onDetachedFromWindow();
    }
}
