/*
 * Paged reply that adds a total page count to the base response; subclasses expose the rows of the
 * page through getItems.
 */
package com.netease.urs.android.accountmanager.library;

import java.util.List;

/**
 * 带有总页数的分页数据
 */
public abstract class BasePagedList extends BaseJsonResponse{
    private int totalPage;

    public abstract List<?> getItems();

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public int getTotalPage() {
        return totalPage;
    }
}
