/*
 * A ViewPager that saves its width and current page to a Bundle and, on restore, turns them into a
 * pixel offset added to getScrollX. It also keeps horizontal drags over the top band of page 2
 * from paging.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class HomeViewPager extends ViewPager {

	private int scrollOffset = 0;

	private int savedWidth;
	private int savedCurrentItem;

	public HomeViewPager(Context context) {
		super(context);
	}

	public void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			savedWidth = savedInstanceState.getInt("_HVP_WIDTH", 0);
			savedCurrentItem = savedInstanceState.getInt("_HVP_CURR_ITEM", 0);
			// Example: width 1080 on page 2 restores an offset of 2160.
			scrollOffset = savedWidth * savedCurrentItem;
		}
		Object[] stateValues = {savedCurrentItem, savedWidth, scrollOffset};
	}

	public void saveState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			savedInstanceState.putInt("_HVP_WIDTH", getWidth());
			savedInstanceState.putInt("_HVP_CURR_ITEM", getCurrentItem());
		}
		Object[] stateValues = {getCurrentItem(), getWidth()};
	}

  @Override
  protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
    // Returning true reports the child as scrollable, so the pager does not take the drag as a
    // page swipe.
    if (!scrollEnabled) {
      return true;
    }
    // On page 2, touches at or above 280/750 of the width are left to the children; a width of
    // 1080 gives y ≤ 403.
    if (getCurrentItem() == 2 && y <= (int) ((float) getMeasuredWidth() / 750 * 280)) {
      return true;
    }
    return super.canScroll(v, checkV, dx, x, y);
  }

	public int getAdjustedScrollX() {
		return getScrollX() + scrollOffset;
	}

  public HomeViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private boolean scrollEnabled = true;

  public void setScrollEnabled(boolean scrollEnabled) {
  }

}
