/*
 * Turns ViewPager scroll callbacks into simpler hooks that subclasses override: onDragStart,
 * onSettling, onScrollIdle and onOffsetChanged. When a drag begins, it records the pixel position
 * of the current page. Each scroll frame is then reported as a fraction of a page width measured
 * from that position. setViewPager must be called before the pager sends any callback, because
 * both final callbacks read viewPager.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.support.v4.view.ViewPager;

/**
 * Lightweight {@link ViewPager.OnPageChangeListener} that reports the scroll offset
 * relative to the page where dragging started, plus scroll state callbacks.
 */
public class OnPageScrollListener implements ViewPager.OnPageChangeListener {
    private boolean scrolling, dragging;
    private ViewPager viewPager;
    /**
     * Pixel scroll position of the page shown when the drag began. It stays 0 until the first
     * drag, so offsets before then are measured from page 0.
     */
    private int startScrollX = 0;

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
    }

    /**
     * Is user dragging now ?
     */
    public boolean isDragging() {
        return dragging;
    }

    /**
     * Is the ViewPager scrolling now ?
     */
    public boolean isScrolling() {
        return scrolling;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
        switch (state) {
            case ViewPager.SCROLL_STATE_DRAGGING:
                // For example, a pager 1080px wide showing item 2 stores 2160.
                startScrollX = viewPager.getWidth() * viewPager.getCurrentItem();
                dragging = true;
                scrolling = true;
                onDragStart();
                break;
            case ViewPager.SCROLL_STATE_SETTLING:
                scrolling = true;
                onSettling();
                break;

            case ViewPager.SCROLL_STATE_IDLE:
                dragging = scrolling = false;
                onScrollIdle();
                break;
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Continuing the example, a scrollX of 2700 gives (2700 - 2160) / 1080 = 0.5. The result
        // is clamped to the range -1 to 1, so a fling across several pages still reports at most
        // one full page.
        float offset = (float) (viewPager.getScrollX() - startScrollX) / viewPager.getWidth();
        if (offset < -1f)
            offset = -1f;
        else if (offset > 1f)
            offset = 1f;
        onOffsetChanged(offset);
    }

    @Override
    public void onPageSelected(int position) {
    }

    public int getCurrentPage() {
        return viewPager.getCurrentItem();
    }

    public void onOffsetChanged(float offsetPercent) {
    }

    public void onScrollIdle() {
    }

    public void onSettling() {
    }

    public void onDragStart() {
    }

}
