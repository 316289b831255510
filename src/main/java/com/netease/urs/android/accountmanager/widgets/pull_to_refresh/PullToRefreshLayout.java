/*
 * A FrameLayout that tracks whether a touch gesture has turned into a vertical drag.
 * onInterceptTouchEvent records the down point and flags a drag but never takes events from
 * children. onTouchEvent sees events no child consumed, defers to FrameLayout until a drag begins,
 * and then claims the rest of the gesture. The two methods share the initial point, the last Y and
 * the dragging flag.
 */
package com.netease.urs.android.accountmanager.widgets.pull_to_refresh;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import com.rey.material.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {

    private View target;

    private int touchSlop;
    private boolean isDragging;
    private float lastY;
    private float initialY;
    private float initialX;
    private boolean refreshEnabled;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Touch slop is the system's scaled distance in pixels that a finger must travel before
        // the movement counts as a drag, not a tap.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Before API 14, a list counts as scrolled when its first visible item is not the first one or
     * its first child sits above the top padding. Other views count as scrolled when scrollY is
     * positive. From API 14, canScrollVertically with -1 asks whether the view can still scroll
     * toward its top.
     */
    private boolean canChildScrollUp() {
        if (Build.VERSION.SDK_INT < 14) {
            if (target instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) target;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return target.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(target, -1);
        }
    }

    /**
     * Always returns false, so children keep receiving every event. This method only records where
     * the gesture started and whether it became a drag.
     */
    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        log("onInterceptTouchEvent:%s", getActionName(ev));
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialX = ev.getX();
                initialY = ev.getY();
                lastY = initialY;
                break;
            case MotionEvent.ACTION_MOVE:
                final float x = ev.getX();
                final float y = ev.getY();
                final float xDiff = Math.abs(x - initialX);
                final float yDiff = Math.abs(y - initialY);
                final float dy = y - lastY;
                // A drag starts when the movement from the down point is more vertical than
                // horizontal and the step since lastY is larger than the slop. Example: slop 16,
                // down at (50,100), move to (55,120): yDiff 20 > xDiff 5 and |dy| 20 > 16, so
                // dragging begins. lastY is updated only at that moment.
                if(yDiff > xDiff && Math.abs(dy) > touchSlop) {
                    isDragging = true;
                    this.lastY = y;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDragging = false;
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        log("onTouchEvent:%s", getActionName(event));
        // Until a drag starts, FrameLayout handles the event and its result is returned for every
        // action except MOVE. MOVE falls through to the switch so a drag can still be detected
        // here.
        if(!isDragging){
            final boolean b = super.onTouchEvent(event);
            if(event.getAction() != MotionEvent.ACTION_MOVE) {
                return b;
            }
        }

        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                return false;
            case MotionEvent.ACTION_MOVE:
                final float x = event.getX();
                final float y = event.getY();
                final float xDiff = Math.abs(x - initialX);
                final float yDiff = Math.abs(y - initialY);
                float dy = y - lastY;
                // Once a drag starts, dy is zeroed so the first step counts as no movement.
                if(!isDragging && yDiff > xDiff && Math.abs(dy) > touchSlop) {
                    isDragging = true;
                    lastY = y;
                    dy = 0;
                }
                final int direction = dy < 0 ? -1 : dy == 0 ? 0 : 1;
                // Resetting the reference point on each move makes the next xDiff and yDiff
                // compare consecutive events instead of the whole gesture.
                initialX = x;
                initialY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                break;
        }
        // Claims the event so this layout keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * The body is empty, so the log calls above produce no output.
     */
    void log(String fmt, Object ...vs){
    }

    /**
     * Compares the unmasked action, so pointer-down and pointer-up events, and actions carrying
     * pointer-index bits, map to " Undefined".
     */
    String getActionName(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                return "DOWN";
            case MotionEvent.ACTION_CANCEL:
                return "CANCEL";
            case MotionEvent.ACTION_MOVE:
                return "MOVE";
            case MotionEvent.ACTION_UP:
                return "UP";
            default:
                return " Undefined";
        }
    }
}
