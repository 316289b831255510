/*
 * Login history as a paged list whose items come from history.
 */
package com.netease.urs.android.accountmanager.library;

import java.util.List;

public class RespLoginHistory extends BasePagedList {

    List<LoginHistoryItem> history;

    public RespLoginHistory() {

    }

    public void setHistory(List<LoginHistoryItem> history) {
        // Setting history always resets the total page count to 1, so the list counts as one page.
        this.setTotalPage(1);
        this.history = history;
    }

    public RespLoginHistory(List<LoginHistoryItem> history) {
        // Routes through setHistory so that the page count is set as well.
        setHistory(history);
    }


    @Override
    public List<? extends IHistoryItem> getItems() {
        return history;
    }


}
