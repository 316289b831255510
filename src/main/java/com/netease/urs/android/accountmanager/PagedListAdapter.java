/*
 * Feeds a ListView with paged rows, where the loading, end and error markers from
 * PagedListItemTypes sit in the same list as the data returned by getItems. onLoadStart appends
 * the loading marker and refreshes, onPageLoaded removes it, and onLoadFailed swaps it for the
 * error marker. The error row's reload button removes that marker, sets load state 1 and calls
 * loadMore. addEndMarker appends the end marker and sets load state 3. View types 0 to 2 are kept
 * for the markers, and every other type comes from the subclass.
 */
package com.netease.urs.android.accountmanager;

import android.view.View;
import android.view.ViewGroup;

import com.netease.urs.android.accountmanager.library.PagedListItemTypes;
import com.netease.urs.android.accountmanager.widgets.autoload.AutoloadAdapter;

import java.util.List;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.Toolkits;

/**
 * 分页加载适配器的helper类
 */
public abstract class PagedListAdapter<T> extends AutoloadAdapter<T>{

    private static final int TYPE_LOADING = 0;
    private static final int TYPE_END = 1;
    private static final int TYPE_ERROR = 2;

    public static final int EXTRA_TYPE_COUNT = 3;

    /**
     * Last page index handed out; it starts at 1 and changes only through nextPage.
     */
    private int pageIndex = 1;

    /**
     * Subclass view types; only their count is used, to size getViewTypeCount.
     */
    private int[] viewTypes;

    public PagedListAdapter(int pageSize) {
        super(pageSize);
        viewTypes = createViewTypes();
    }

    public PagedListAdapter() {
        super();
        viewTypes = createViewTypes();
    }

    /**
     * 子类返回自身的view类型,不包括加载中/结束/出错三种类型
     * @return -
     */
    public abstract int[] createViewTypes();

    public abstract int getViewType(Object item);

    public abstract View createView(int position, int viewType, View convertView, ViewGroup parent);

    public abstract List<Object> getItems();

    @Override
    protected void onLoadFailed(Throwable e) {
        super.onLoadFailed(e);
        showErrorItem();
    }

    private void showErrorItem() {
        removeLoadingItem(false);
        getItems().add(PagedListItemTypes.ERROR);
        notifyDataSetChanged();
    }

    @Override
    public PageState onPageLoaded(int page, List<T> incomes) {
        removeLoadingItem(false);
        return null;
    }

    @Override
    public void onLoadStart(int page) {
        addLoadingItem(true);
    }

    /**
     * The first call moves pageIndex from 1 to 2 and returns 2.
     */
    public int nextPage() {
        return ++pageIndex;
    }

    /**
     * 分页读取完成
     */
    public void addEndMarker() {
        if (getItems() != null) {
            getItems().add(PagedListItemTypes.END);
            // Load state 3 is set only after the end marker is appended, and nothing happens when
            // getItems returns null.
            setLoadState(3);
        }
    }

    @Override
    public int getCount() {
        // 每页数量+加载中,加载结束,出错 都算一项
        return Toolkits.listSize(getItems());
    }

    @Override
    public Object getItem(int position) {
        return getItems().get(position);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Markers are matched by reference, so only the exact PagedListItemTypes constants get
        // marker rows.
        if (item == PagedListItemTypes.LOADING) {
            return TYPE_LOADING;
        }
        if (item == PagedListItemTypes.END) {
            return TYPE_END;
        }
        if (item == PagedListItemTypes.ERROR) {
            return TYPE_ERROR;
        }
        // Android expects types below getViewTypeCount. If createViewTypes returns {3, 4}, the
        // count is 2 + 3 = 5, so the subclass types must be 3 and 4.
        return getViewType(item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        switch (viewType) {
            case TYPE_LOADING:
                // ListView hands back a recycled view only of the same type, so a non-null
                // convertView here already has the loading layout.
                convertView = convertView != null ? convertView : Androids.inflate(
                        ApplicationManager.getApplicationContext(), R.layout.row_loading_next_page, parent);
                break;
            case TYPE_END:
                convertView = convertView != null ? convertView : Androids.inflate(
                        ApplicationManager.getApplicationContext(), R.layout.row_list_end, parent);
                break;
            case TYPE_ERROR:
                convertView = convertView != null ? convertView : Androids.inflate(
                        ApplicationManager.getApplicationContext(), R.layout.row_reload_page, parent);
                convertView.findViewById(R.id.action_reload).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getItems().remove(PagedListItemTypes.ERROR);
                        setLoadState(1);
                        loadMore();
                    }
                });
                break;
            default:
                convertView = createView(position, viewType, convertView, parent);
                break;
        }
        return convertView;
    }

    @Override
    public final int getViewTypeCount() {
        return (viewTypes == null ? 0 : viewTypes.length) + 3;
    }

    protected void removeLoadingItem(boolean notify) {
        // List.remove(Object) takes out only the first equal element and does nothing when none is
        // present.
        getItems().remove(PagedListItemTypes.LOADING);
        if (notify) {
            notifyDataSetChanged();
        }
    }

    protected void addLoadingItem(boolean notify) {
        getItems().add(PagedListItemTypes.LOADING);
        if (notify) {
            notifyDataSetChanged();
        }
    }
}
