/*
 * Base for list pages that start loading once their view exists and show load failures in the
 * empty-page area with a reload action. App-server account errors still go to the parent page's
 * error handling.
 */
package com.netease.urs.android.accountmanager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.urs.android.accountmanager.base.FmEmptyPageSupport;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrAccountError;
import com.netease.urs.android.accountmanager.tools.http.error.ui.ErrorUserMessageFactory;

public abstract class FmEmptyListPageSupport extends FmEmptyPageSupport {

    @Override
    public void onError(URSException error, AsyncCommsBuilder builder, int tag, Object param) {
        // Only account errors take the parent path; every other error becomes a user-facing
        // message in the empty view.
        if (error instanceof AppSvrAccountError) {
            super.onError(error, builder, tag, param);
        } else {
            showEmpty(ErrorUserMessageFactory.createMessage(getAppContext(), error).getContent(), ClickAction.RELOAD);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (shouldAutoLoad()) {
            reload();
        }
    }

    /**
     * 是否适合自动执行加载过程，如果为 {@code true}，则在 创建完成是会执行 {@link #reload()}
     *
     * @return 是否自动启动
     */
    public boolean shouldAutoLoad() {
        // Subclasses return false to skip the automatic reload after view creation.
        return true;
    }
}
