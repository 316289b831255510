/*
 * Posts an SDK_INIT_COMPLETE event when a run of the inherited init task leaves a non-empty init
 * id in SessionStore where there was none before. The method is synchronized, so two runs on the
 * same instance cannot both see an empty id and both post.
 */
package com.netease.urs.android.accountmanager.library;

import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.http.PretaskException;
import com.netease.loginapi.impl.task.SdkInitTask;
import com.netease.urs.android.accountmanager.App;
import com.netease.urs.android.accountmanager.library.event.AppEvent;
import com.netease.urs.android.accountmanager.library.event.CommonEvent;
import com.netease.urs.android.accountmanager.tools.SessionStore;

public class SdkInitTaskImpl extends SdkInitTask {

    public SdkInitTaskImpl(NEConfig c) {
        super(c);
    }

    @Override
    public synchronized Object execute() throws PretaskException {
        // Read before super.execute() so that the check afterwards can tell whether this run is
        // the one that set the id.
        boolean had = !TextUtils.isEmpty(SessionStore.getSdkInitId());
        Object obj = super.execute();
        // Post the event only when this run produced the value for the first time
        if (!had && !TextUtils.isEmpty(SessionStore.getSdkInitId())) {
            App.getInstance().postEvent(new CommonEvent(AppEvent.SDK_INIT_COMPLETE));
        }
        return obj;
    }
}
