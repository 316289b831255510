/*
 * Builds list pages by placing the subclass's content view inside the fm_list frame, which also
 * holds the empty view found through R.id.empty_view.
 */
package com.netease.urs.android.accountmanager.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.netease.urs.android.accountmanager.R;

public abstract class BaseListFragment extends FmListEmptySupport {

  /**
   * {@inheritDoc}
   */
  @Override
  public View createView(LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    FrameLayout layout =
        (FrameLayout) inflater.inflate(R.layout.fm_list, container, false);

    View contentView =
        this.createContentView(inflater, container, savedInstanceState);

    FrameLayout.LayoutParams flp =
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
    // Index 1 requires fm_list to already have a child, else addView throws; the content fills the
    // frame.
    layout.addView(contentView, 1, flp);

    return layout;
  }

  @Override
  public int getEmptyViewId() {
    return R.id.empty_view;
  }

  public abstract View createContentView(LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);
}
