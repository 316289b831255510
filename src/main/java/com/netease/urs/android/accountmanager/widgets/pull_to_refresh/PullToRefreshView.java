/*
 * A pull-to-refresh container that expects two inflated children: the header at index 0 and the
 * content target at index 1. When the content is scrolled to its top, onInterceptTouchEvent takes
 * downward drags past the touch slop. onTouchEvent then moves the target down with damping beyond
 * the header distance and reports the pull fraction to the listener. On release past that distance
 * the target animates to the refresh position and onRefresh fires; otherwise it animates back.
 * Touch handling, animations and layout share currentOffsetTop and percent, and setTargetOffsetTop
 * keeps currentOffsetTop equal to the target's actual top.
 */
package com.netease.urs.android.accountmanager.widgets.pull_to_refresh;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import ray.toolkit.pocketx.tool.Androids;

public class PullToRefreshView extends FrameLayout {

    /**
     * Only half of the finger's travel counts: a 200px pull gives a 100px drag distance.
     */
    private static final float DRAG_RATE = .5f;
    private static final float DRAG_TENSION = 2.0f;

    /**
     * Caps totalDragDistance, the pull needed to trigger a refresh, at 80dp.
     */
    private static final int MAX_DRAG_DP = 80;
    /**
     * Duration in milliseconds of the move to the refresh position. The return to the start uses
     * this value scaled by the current percent.
     */
    public static final int ANIMATE_TO_DURATION = 700;
    /**
     * Marks that no pointer is being followed. It is set when the gesture ends.
     */
    private static final int INVALID_POINTER = -1;

    /**
     * onDrag gets the pull fraction, which can exceed 1 while pulling and is animated toward 1 or
     * 0 afterwards. onRefresh fires when a user release starts a refresh. onClosed fires when the
     * animation back to the start ends.
     */
    @Keep
    public interface OnRefreshListener {
        void onDrag(float percent);

        void onRefresh();

        void onClosed();
    }

    /**
     * Lets the caller choose which view is checked for scroll position, for example a list nested
     * inside the target. A null result falls back to the target.
     */
    public interface FrontViewGetter{
        View getFrontView(PullToRefreshView pullView, View target);
    }

    private View headerView;
    private View target;
    private OnRefreshListener listener;
    private int touchSlop;

    /**
     * Drag distance divided by totalDragDistance: 1 means the refresh threshold is reached.
     */
    private float percent;

    private boolean isBeingDragged;
    private int activePointerId;
    private float initialMotionY;

    /**
     * The target's top in pixels. Layout and both animations start from this value.
     */
    private int currentOffsetTop;
    /**
     * The percent and offset captured when an animation starts, and interpolated from on each
     * frame.
     */
    private float startPercent;
    private int fromOffset;

    private boolean refreshing;
    /**
     * Only a user release sets this to true. setRefreshing passes false, so starting a refresh
     * from code never calls onRefresh.
     */
    private boolean notifyOnRefresh;
    /**
     * Computed in onMeasure, so it is zero until the first measure pass.
     */
    private int totalDragDistance;
    private boolean dragEnabled = true;
    private FrontViewGetter frontViewGetter;

    private final Animation animateToStart = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            updateOffsetFromPercent(interpolatedTime);
        }
    };

    /**
     * Moves the top from fromOffset to totalDragDistance and percent from startPercent to 1.
     * Example: fromOffset 120, endTarget 100, startPercent 1.5, at t=0.5 the top is 110 and
     * percent is 1.25. The top is converted to a delta from the current top because
     * offsetTopAndBottom moves relative to the current position.
     */
    private final Animation animateToRefreshPosition = new Animation() {
        @Override
        public void applyTransformation(float interpolatedTime, Transformation t) {
            int endTarget = getTotalDragDistance();
            int targetTop = (fromOffset + (int) ((endTarget - fromOffset) * interpolatedTime));
            int offsetTop = targetTop - target.getTop();
            percent = startPercent - (startPercent - 1)*interpolatedTime;
            setPercent(percent);
            setTargetOffsetTop(offsetTop);
        }
    };

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        // Re-reads the target's top so later drags and layouts start from where the animation left
        // it.
        @Override
        public void onAnimationEnd(Animation animation) {
            currentOffsetTop = target.getTop();
            if(listener != null) { listener.onClosed(); }
        }
    };

    private Interpolator interpolator = new DecelerateInterpolator(2.0f);

    public PullToRefreshView(Context context) {
        this(context, null);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A ViewGroup skips drawing itself by default. This turns drawing back on, and the next
        // call turns on custom child drawing order.
        setWillNotDraw(false);
        ViewCompat.setChildrenDrawingOrderEnabled(this, true);
    }

    private boolean canChildScrollUp() {
        View view = frontViewGetter != null ? frontViewGetter.getFrontView(this, target) : null;
        if(view == null)
            view = target;
        if (Build.VERSION.SDK_INT < 14) {
            if (view instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) view;
                return absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 || absListView.getChildAt(0)
                        .getTop() < absListView.getPaddingTop());
            } else {
                return view.getScrollY() > 0;
            }
        } else {
            return ViewCompat.canScrollVertically(view, -1);
        }
    }

    /**
     * The duration scales with how far the pull went. Percent 0.5 gives 350ms and percent 0 gives
     * an instant return. Math.abs keeps the duration non-negative when a move left a negative
     * percent behind.
     */
    private void animateOffsetToStart() {
        fromOffset = currentOffsetTop;
        startPercent = percent;
        long animationDuration = Math.abs((long) (ANIMATE_TO_DURATION * startPercent));

        animateToStart.reset();
        animateToStart.setDuration(animationDuration);
        animateToStart.setInterpolator(interpolator);
        animateToStart.setAnimationListener(animationListener);
        // Clearing the current animation first stops a running refresh animation from competing
        // with this one.
        clearAnimation();
        startAnimation(animateToStart);
    }

    private void animateOffsetToRefresh() {
        fromOffset = currentOffsetTop;
        startPercent = percent;

        animateToRefreshPosition.reset();
        animateToRefreshPosition.setDuration(ANIMATE_TO_DURATION);
        animateToRefreshPosition.setInterpolator(interpolator);
        clearAnimation();
        startAnimation(animateToRefreshPosition);

        // onRefresh is called right away, while the move to the refresh position is still running,
        // not when it ends.
        if(refreshing) {
            if(notifyOnRefresh && listener != null) {
                listener.onRefresh();
            }
        }else {
            animateOffsetToStart();
        }
        // Read when the animation starts, before any frame has moved the target.
        currentOffsetTop = target.getTop();
    }

    /**
     * The top moves linearly from fromOffset to 0 while percent falls to 0. Example: fromOffset
     * 100, startPercent 0.8, t=0.25 gives a top of 75 and percent 0.6. If the target is currently
     * at 100, it moves by -25.
     */
    private void updateOffsetFromPercent(float interpolatedTime) {
        int targetTop = fromOffset - (int) (fromOffset * interpolatedTime);
        targetTop -= target.getTop();
        percent = startPercent * (1 - interpolatedTime);
        setPercent(percent);
        setTargetOffsetTop(targetTop);
    }

    private void setPercent(float percent) {
        if(listener != null)
            listener.onDrag(percent);
    }

    /**
     * The offset is relative, and currentOffsetTop is re-read afterwards so it matches the
     * target's real top.
     */
    private void setTargetOffsetTop(int offset) {
        target.offsetTopAndBottom(offset);
        setOffsetToTop(offset);
        currentOffsetTop = target.getTop();
    }

    /**
     * When the pointer being followed lifts, following switches to the other of the first two
     * pointers by index: 0 becomes 1 and 1 becomes 0.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    /**
     * Returns -1 when the pointer is not in this event, and callers treat -1 as "cannot track".
     */
    private float getMotionY(MotionEvent ev, int activePointerId) {
        final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
        if (pointerIndex < 0) {
            return -1;
        }
        return MotionEventCompat.getY(ev, pointerIndex);
    }

    private void setOffsetToTop(float offset) {
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setFrontViewGetter(FrontViewGetter frontViewGetter) {
        this.frontViewGetter = frontViewGetter;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when the state is unchanged. Never notifies the listener's onRefresh.
     */
    public void setRefreshing(boolean refreshing) {
        if(this.refreshing != refreshing) {
            setRefreshState(refreshing, false);
        }
    }

    public int getTotalDragDistance(){
        return totalDragDistance;
    }

    /**
     * Starting a refresh reports percent 1 at once and animates to the refresh position. Stopping
     * a refresh animates back to the start, and onClosed fires when that ends.
     */
    private void setRefreshState(boolean refresh, boolean notify) {
        if(refreshing != refresh) {
            notifyOnRefresh = notify;
            refreshing = refresh;
            if(refreshing) {
                setPercent(1f);
                animateOffsetToRefresh();
            } else {
                animateOffsetToStart();
            }
        }
    }

    /**
     * Child order in the layout file is required: index 0 is the header and index 1 is the target.
     * Making the target clickable lets it consume DOWN events, so the rest of the gesture keeps
     * passing through onInterceptTouchEvent here.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = this.getChildAt(0);
        target = this.getChildAt(1);
        target.setClickable(true);

    }

    @Override public boolean onInterceptTouchEvent(MotionEvent ev) {
        // No drag starts while dragging is turned off, the view is disabled, the content can still
        // scroll up, or a refresh is running.
        if(!dragEnabled || !isEnabled() || canChildScrollUp() || refreshing) {
            return false;
        }

        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            {
                // A zero offset moves nothing. It only syncs currentOffsetTop with the target's
                // actual top at the start of a gesture.
                setTargetOffsetTop(0);
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                isBeingDragged = false;
                final float initialMotionY = getMotionY(ev, activePointerId);
                if (initialMotionY == -1) {
                    return false;
                }
                this.initialMotionY = initialMotionY;
            }
                break;
            case MotionEvent.ACTION_MOVE:
            {
                if (activePointerId == INVALID_POINTER) {
                    return false;
                }
                final float y = getMotionY(ev, activePointerId);
                if (y == -1) {
                    return false;
                }
                final float diff = y - initialMotionY;
                // Only downward travel counts. Example: slop 16, down at y 200, move to y 220: the
                // difference 20 exceeds 16 and dragging begins. Upward movement gives a negative
                // difference and never starts a drag.
                if (diff > touchSlop && !isBeingDragged) {
                    isBeingDragged = true;
                }
            }
                break;

            case MotionEventCompat.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isBeingDragged = false;
                activePointerId = INVALID_POINTER;
                break;
        }

        // Returning true routes the rest of the gesture to onTouchEvent instead of the target.
        return isBeingDragged;
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final int left = target.getLeft();
        // Placed at the current offset, which is already the target's top, so a relayout mid-pull
        // keeps the target where the drag left it.
        final int top = currentOffsetTop;
        final int right = target.getRight();
        // The target keeps its measured height at the shifted top, so pulling moves it without
        // resizing it.
        final int bottom = top + target.getMeasuredHeight();
        target.layout(left, top, right, bottom);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a 120px header with 80dp = 160px on a density-2 screen gives a threshold of
        // 120px.
        totalDragDistance = Math.min(headerView.getMeasuredHeight(), Androids.convertDpToPixel(getContext(), MAX_DRAG_DP));
    }

    @Override public boolean onTouchEvent(@NonNull MotionEvent event) {
        // Until a drag has been detected, events get FrameLayout's default handling.
        if(!isBeingDragged)
            return super.onTouchEvent(event);

        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEventCompat.ACTION_POINTER_DOWN:
                // The newest finger becomes the one followed. initialMotionY is left unchanged, so
                // the pull is measured from the original down point.
                activePointerId = MotionEventCompat.getPointerId(event, MotionEventCompat.getActionIndex(event));
                break;
            case MotionEventCompat.ACTION_POINTER_UP:
                onSecondaryPointerUp(event);
                break;
            case MotionEvent.ACTION_MOVE:
            {
                final int pointerIndex = event.findPointerIndex(activePointerId);
                if(pointerIndex < 0)
                    return false;
                final float y = MotionEventCompat.getY(event, pointerIndex);
                final float yDiff = (y -initialMotionY) * DRAG_RATE;
                percent = yDiff / totalDragDistance;
                // A finger above its starting point gives a negative percent. The event is not
                // handled and the target is not moved.
                if (percent < 0) {
                    return false;
                }
                // Up to the threshold the target follows the pull exactly. Beyond it, extra travel
                // is damped by a curve that levels off. Example with a threshold of 100 and a
                // 300px finger pull: yDiff 150, extraOS 50, tension input 0.5, tensionPercent
                // (0.125−0.015625)×2 ≈ 0.219, extraMove ≈ 10.9, so targetY is 110. The tension
                // input is capped at 2, which gives extraMove 25, so the target never goes below
                // 125% of the threshold.
                float boundedDragPercent = Math.min(1f, Math.abs(percent));
                float extraOS = Math.abs(yDiff) - totalDragDistance;
                float slingshotDist = totalDragDistance ;
                float tensionSlingshotPercent = Math.max(0, Math.min(extraOS, slingshotDist * 2)
                        / slingshotDist);
                float tensionPercent = (float) ((tensionSlingshotPercent / 4) - Math.pow(
                        (tensionSlingshotPercent / 4), 2)) * 2f;
                float extraMove = slingshotDist * tensionPercent / 2;
                int targetY = (int) ((slingshotDist * boundedDragPercent) + extraMove);
                setPercent(percent);
                // The new position is passed as a delta from the current top because
                // setTargetOffsetTop moves the target relative to where it is.
                setTargetOffsetTop(targetY - currentOffsetTop);
            }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Release decides the outcome. With a threshold of 100, a 250px pull gives 125,
                // which is past the threshold, so a refresh starts and notifies the listener. A
                // 180px pull gives 90, so the target animates back.
                if (activePointerId == INVALID_POINTER) {
                    return false;
                }
                final int pointerIndex = event.findPointerIndex(activePointerId);
                if (pointerIndex < 0) {
                    return false;
                }
                final float y = event.getY(pointerIndex);
                final float overScrollTop = (y - initialMotionY) * DRAG_RATE;
                isBeingDragged = false;
                if (overScrollTop > totalDragDistance) {
                    setRefreshState(true, true);
                } else {
                    refreshing = false;
                    animateOffsetToStart();
                }
                activePointerId = INVALID_POINTER;
                return false;
        }

        return true;
    }

    /**
     * Compares the unmasked action, so pointer-down and pointer-up events map to " Undefined".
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
