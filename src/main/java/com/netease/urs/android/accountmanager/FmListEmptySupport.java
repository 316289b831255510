/*
 * List page base that pairs data loading with an EmptyView. Once the view exists it wraps the view
 * found by getEmptyViewId and, unless shouldLoadOnCreate returns false, calls reloadData. A
 * successful response hides the empty view. Errors other than AppSvrAccountError are shown inline
 * with a reload action, while account errors go to the inherited dialog that closes the page. The
 * optional view from getHintView is shown whenever the empty view is hidden, and hidden when it
 * shows.
 */
package com.netease.urs.android.accountmanager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrAccountError;
import com.netease.urs.android.accountmanager.tools.http.error.ui.ErrorMessage;
import com.netease.urs.android.accountmanager.tools.http.error.ui.ErrorMessageFactory;
import com.netease.urs.android.accountmanager.widgets.EmptyView;

import ray.toolkit.pocketx.tool.Androids;

@Deprecated
public abstract class FmListEmptySupport extends AccountErrorCloseFragment {

    public abstract void reloadData();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // emptyView stays null until here, so showEmptyState and setEmptyViewVisibility must not
        // run earlier.
        emptyView = new EmptyView(view.findViewById(getEmptyViewId()), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FmListEmptySupport.this.onActionClick(v);
            }
        });

        if (shouldLoadOnCreate()) {
            reloadData();
        }
    }


    protected EmptyView emptyView;

    public abstract int getEmptyViewId();

    public void onActionClick(View v) {
        // A tag equal to the R.string.text_close id pops the page; any other tag hides the empty
        // view and calls reloadData again.
        if (Integer.valueOf(R.string.text_close).equals(v.getTag())) {
            popCurrentFragment();
        } else {
            setEmptyViewVisibility(View.GONE);
            reloadData();
        }
    }

    protected boolean shouldLoadOnCreate() {
        return true;
    }

    public void showEmptyState() {
        emptyView.setActionText(R.string.text_close);
        emptyView.showEmpty(R.drawable.ic_empty, getString(R.string.text_empty_list_result), null);
        if (getHintView() != null) {
            // The hint is hidden directly here rather than through setEmptyViewVisibility.
            getHintView().setVisibility(View.GONE);
        }
    }

    /**
     * 返回存在作用范围提示信息的View，方便我们控制他的显隐性
     */
    public View getHintView() {
        return null;
    }

    public void setEmptyViewVisibility(int visibility) {
        emptyView.setVisibility(visibility);
        if (getHintView() != null) {
            // GONE shows the hint and VISIBLE hides it; INVISIBLE also counts as not visible, so
            // it shows the hint.
            getHintView().setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(Object res, AsyncCommsBuilder builder, int reqCode, Object data) {
        super.onSuccess(res, builder, reqCode, data);

        setEmptyViewVisibility(View.GONE);
    }

    @Override
    public void onError(URSException e, AsyncCommsBuilder builder, int reqCode, Object data) {
        // Errors for a fragment that Androids.isFragmentAlive reports as gone are dropped, with no
        // dialog or view change.
        if (!Androids.isFragmentAlive(this)) {
            return;
        }

        if (e instanceof AppSvrAccountError) {
            super.onError(e, builder, reqCode, data);
        } else {
            // The title and message from ErrorMessageFactory go into the empty view instead of a
            // dialog.
            ErrorMessage errorMessage = ErrorMessageFactory.create(getAppContext(), e);
            setEmptyViewVisibility(View.VISIBLE);
            emptyView.setActionText(R.string.text_reload);
            emptyView.showError(errorMessage.getTitle(), errorMessage.getMessage());
        }
    }

}
