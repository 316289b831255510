/*
 * Request body for one page of a list: pageNo comes from the caller and pageSize is fixed at 10.
 */
package com.netease.urs.android.accountmanager.library.req;

public class ReqPagingList extends BaseJsonRequest {

    private int pageSize = 10;
    private int pageNo;

    public ReqPagingList(int pageNo) {
        this.pageNo = pageNo;
    }
}
