/*
 * Operation history as a paged list whose items come from history.
 */
package com.netease.urs.android.accountmanager.library;

import java.util.List;

public class RespOpHistory extends BasePagedList  {

    List<OpHistoryItem> history;

    @Override
    public List<? extends IHistoryItem> getItems() {
        return history;
    }
}
