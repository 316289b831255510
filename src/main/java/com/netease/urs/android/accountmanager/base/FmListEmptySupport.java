/*
 * Older base for list pages with an empty view handled by EmptyViewHelper, built in onViewCreated
 * from the id given by getEmptyViewId. setEmptyVisibility always shows the content view opposite
 * to the empty view. Request errors that are not account errors appear in the empty view with a
 * reload action, while account errors go to the parent. A successful response hides the empty
 * view, and the empty-view button either closes the page or hides the empty view and calls
 * showEmptyHint.
 */
package com.netease.urs.android.accountmanager.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrAccountError;
import com.netease.urs.android.accountmanager.tools.http.error.ui.ErrorUserMessage;
import com.netease.urs.android.accountmanager.tools.http.error.ui.ErrorUserMessageFactory;
import com.netease.urs.android.accountmanager.widgets.EmptyViewHelper;

import ray.toolkit.pocketx.tool.Androids;

/**
 * 已废弃
 * 
 */
@Deprecated
public abstract class FmListEmptySupport
    extends AccountErrorCloseFragment {

  public abstract int getEmptyViewId();

  public abstract void showEmptyHint();

  public View getContentView() {
    return null;
  }

  public void showEmptyState() {
    // Retry text is set to close, so onEmptyAction closes the page when this view's button is
    // tapped.
    emptyViewHelper.setRetryText(R.string.text_close);
    emptyViewHelper.showError(R.drawable.ic_empty,
        getString(R.string.text_empty_list_result), null);

    if (this.getContentView() != null) {
      this.getContentView().setVisibility(View.GONE);
    }
  }

  public void onEmptyAction(View view) {
    // Matches the clicked view's tag against the close text's resource id; any other tag hides the
    // empty view and calls showEmptyHint.
    if (Integer.valueOf(R.string.text_close).equals(view.getTag())) {
      closePage();
    } else {
      setEmptyVisibility(View.GONE);
      showEmptyHint();
    }
  }

  protected boolean isEmptyEnabled() {
    return true;
  }

  protected EmptyViewHelper emptyViewHelper;

  public void setEmptyVisibility(int visibility) {
    emptyViewHelper.setRootVisibility(visibility);
    if (getContentView() != null) {
      // Example: VISIBLE for the empty view sets the content to GONE, and any other value makes
      // the content VISIBLE.
      getContentView().setVisibility(
          visibility == View.VISIBLE ? View.GONE : View.VISIBLE);;
    }
  }

  @Override
  public void onError(final URSException error,
      final AsyncCommsBuilder reqHash, final int requestId, final Object param) {

    // Callbacks arriving after the fragment is gone are ignored.
    if (!Androids.isFragmentAlive(this)) {
      return;
    }

    if (error instanceof AppSvrAccountError) {
      super.onError(error, reqHash, requestId, param);
    } else {
      ErrorUserMessage eum =
          ErrorUserMessageFactory.createMessage(getAppContext(), error);
      setEmptyVisibility(View.VISIBLE);
      // Retry text becomes reload, so a tap takes the non-close branch of onEmptyAction.
      emptyViewHelper.setRetryText(R.string.text_reload);
      emptyViewHelper.showMessage(eum.getTitle(), eum.getContent());
    }
  }

  @Override
  public void onSuccess(Object response, AsyncCommsBuilder reqHash,
      int requestId, Object param) {
    super.onSuccess(response, reqHash, requestId, param);
    setEmptyVisibility(View.GONE);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    emptyViewHelper = new EmptyViewHelper(view.findViewById(this.getEmptyViewId()),
        new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            onEmptyAction(v);
          }
        });

    // emptyViewHelper exists only from here on; showEmptyState and setEmptyVisibility must not run
    // earlier.
    if (isEmptyEnabled()) {
      showEmptyHint();
    }
  }

}
