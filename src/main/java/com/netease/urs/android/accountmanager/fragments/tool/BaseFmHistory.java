/*
 * Shows a paged login history as a dated timeline in a ListView. The first page arrives through
 * onPageLoaded. Later pages come through HistoryAdapter, whose base class calls fetchPage and
 * reports the result to onLoadSuccess or onLoadError. Records are merged into groupedItems, and
 * items, the flat list the adapter reads, is rebuilt from it as an optional tip row followed by a
 * HistoryGroup row and its records for each key. LoadState markers appended to items produce the
 * loading, end and error rows, and pageCount from the first page decides when the end is reached.
 */
package com.netease.urs.android.accountmanager.fragments.tool;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.loginapi.expose.URSException;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.fragments.BaseListFragment;
import com.netease.urs.android.accountmanager.library.BasePagedList;
import com.netease.urs.android.accountmanager.library.HistoryGroup;
import com.netease.urs.android.accountmanager.library.HistoryRecord;
import com.netease.urs.android.accountmanager.library.LoadState;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrAccountError;
import com.netease.urs.android.accountmanager.tools.http.error.ui.ErrorDialogHandler;
import com.netease.urs.android.accountmanager.tools.http.error.ui.ErrorDialogs;
import com.netease.urs.android.accountmanager.widgets.ViewHistoryTag;
import com.netease.urs.android.accountmanager.widgets.LoadingDialog;
import com.netease.urs.android.accountmanager.widgets.autoload.AutoLoadAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ray.toolkit.pocketx.annotation.ViewAttrs;
import ray.toolkit.pocketx.tool.Androids;
import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.tool.ViewFinder;

public abstract class BaseFmHistory extends BaseListFragment {
    /**
     * View types must run from 0 to getViewTypeCount() minus one; VIEW_TYPE_RESERVED is one past
     * the last real type, so it serves as that count, covering types 0 through 5.
     */
    private static final int VIEW_TYPE_GROUP = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_TIP = 2;
    private static final int VIEW_TYPE_LOADING = 3;
    private static final int VIEW_TYPE_END = 4;
    private static final int VIEW_TYPE_ERROR = 5;
    private static final int VIEW_TYPE_RESERVED = 6;

    View rootView;
    ListView listView;
    protected LoadingDialog loadingDialog;

    private HistoryAdapter adapter;
    private List<Object> items = new ArrayList<>();
    /**
     * Position of the first group row: 1 when a tip row sits at index 0, otherwise 0.
     */
    private int headerOffset = 0;
    /**
     * Total page count reported by the first loaded page; it stays -1 until then.
     */
    private int pageCount = -1;
    /**
     * Keeps group keys in insertion order, so groups render in the order they were first added.
     * Nothing in this class clears the map, so it accumulates records across pages.
     */
    private Map<String, List<HistoryRecord>> groupedItems = new LinkedHashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new LoadingDialog(getActivity());
        // The dialog is built once per fragment and set as not cancelable.
        loadingDialog.withCancelable(false).withMessage(getString(R.string.msg_loading));
    }

    @Override
    public View createListContent(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fm_history, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_hisotry);
        listView.setAdapter(adapter = new HistoryAdapter(2));
        return rootView;
    }

    @Override
    public View getHintView() {
        return rootView;
    }

    @Override
    public void reloadData() {
        // Only hides the empty view; no data is fetched here.
        setEmptyViewVisibility(View.GONE);
    }

    boolean hasMorePages() {
        // There are no more pages when paging is off or nothing has loaded yet; otherwise loading
        // goes on until the END marker is the last row.
        if (!isPagingEnabled() || Toolkits.isListEmpty(items)) {
            return false;
        }
        return Toolkits.getLastItem(items) != LoadState.END;
    }

    @Override
    public String getSubtitle() {
        return getString(R.string.title_login_history);
    }

    public void onPageLoaded(BasePagedList targetPage) {
        // A page can arrive after the fragment is gone, and in that case it is dropped without
        // touching any views.
        if (!Androids.isFragmentAlive(this)) {
            return;
        }
        List<HistoryRecord> list = targetPage.getItems();
        if (Toolkits.isListEmpty(list)) {
            showEmptyList();
        } else {
            pageCount = targetPage.getPageCount();
            appendGroups(list);
            // A single page, or paging switched off, ends loading at once. The END row is added
            // only when paging is on, so a list without paging shows no end row.
            if (!isPagingEnabled() || pageCount <= 1) {
                adapter.setLoadState(3);
                if (isPagingEnabled()) {
                    items.add(LoadState.END);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    protected void appendGroups(List<HistoryRecord> data) {
        // After the new records go through HistoryGroup.groupByData, items is rebuilt from
        // scratch, which drops any LoadState marker in it. Any marker still needed must be
        // appended again, as the callers do with END.
        HistoryGroup.groupByData(groupedItems, data);
        items.clear();
        insertHeader();
        for (String key : groupedItems.keySet()) {
            items.add(new HistoryGroup(key));
            items.addAll(groupedItems.get(key));
        }
    }

    protected void insertHeader() {
        // The tip row appears only when at least one group exists and getTipText returns a
        // non-empty string, so an empty history shows no tip.
        if (groupedItems.size() > 0 && !TextUtils.isEmpty(getTipText())) {
            items.add(0, new HistoryTip(getTipText()));
            headerOffset = 1;
        } else {
            headerOffset = 0;
        }
    }

    protected boolean isPagingEnabled() {
        return true;
    }

    /**
     * The returned value is passed to each record row's tag view as its circle color, so
     * subclasses can vary it per record.
     */
    protected int onTitleItemClick(HistoryRecord item) {
        return -10066330;
    }

    /**
     * Called last when a record row is bound, after the shared fields are set, so a subclass can
     * add to or overwrite them through the holder.
     */
    protected void bindExtra(HistoryViewHolder holder, HistoryRecord item) {
    }

    /**
     * Called from fetchPage for each page number; the list it returns is cast to
     * List<HistoryRecord> there.
     */
    protected abstract List<? extends HistoryRecord> loadPage(int page);

    protected String getTipText() {
        return null;
    }

    static class HistoryViewHolder {
        @ViewAttrs(R.id.tv_title)
        TextView titleView;
        @ViewAttrs(R.id.tv_content)
        TextView contentView;
        @ViewAttrs(R.id.tv_time)
        TextView timeView;
        @ViewAttrs(R.id.view_history_tag)
        ViewHistoryTag tagView;

    }

    public class HistoryTip {
        public String text;

        public HistoryTip(String text) {
            this.text = text;
        }
    }

    class HistoryAdapter extends AutoLoadAdapter<HistoryRecord> {
        /**
         * Record times show as 24-hour hours and minutes, such as 14:05; the date comes from the
         * group row above.
         */
        private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

        public HistoryAdapter(int pageSize) {
            super(pageSize);
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE_RESERVED;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position);
            return getViewTypeFor(item);
        }

        /**
         * Markers are matched by identity. Anything that is not a group, a tip or a marker counts
         * as a record and is cast to HistoryRecord in getView.
         */
        int getViewTypeFor(Object item) {
            int viewType;
            if (item instanceof HistoryGroup) {
                viewType = VIEW_TYPE_GROUP;
            } else if (item instanceof HistoryTip) {
                viewType = VIEW_TYPE_TIP;
            } else if (item == LoadState.LOADING) {
                viewType = VIEW_TYPE_LOADING;
            } else if (item == LoadState.END) {
                viewType = VIEW_TYPE_END;
            } else if (item == LoadState.ERROR) {
                viewType = VIEW_TYPE_ERROR;
            } else {
                viewType = VIEW_TYPE_ITEM;
            }
            return viewType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View convert = convertView;
            Object _item = getItem(position);
            // Each case inflates its layout only when there is no recycled view. ListView recycles
            // views per item type, so a reused view already has the right layout.
            switch (getViewTypeFor(_item)) {
                case VIEW_TYPE_GROUP:
                    if (convert == null) {
                        convert = Androids.inflate(getAppContext(), R.layout.row_date, parent);
                    }
                    HistoryGroup group = (HistoryGroup) _item;
                    TextView title = (TextView) convert.findViewById(R.id.tv_date);
                    title.setText(group.getDate());

                    ViewHistoryTag tag = (ViewHistoryTag) convert.findViewById(R.id.view_history_tag);
                    tag.setPosition(position);
                    // Only the first group row, which comes right after any tip, gets the separate
                    // line mode.
                    if (position == headerOffset) {
                        tag.setLineMode(2);
                    } else {
                        tag.setLineMode(3);
                    }
                    tag.setCircleColor(-4934476);
                    break;
                case VIEW_TYPE_ITEM:
                    if (convert == null) {
                        convert = Androids.inflate(getAppContext(), R.layout.row_history, parent);
                    }
                    HistoryRecord item = (HistoryRecord) _item;
                    HistoryViewHolder holder = ViewFinder.getViewHolder(convert, HistoryViewHolder.class);
                    holder.titleView.setText(item.getTitle());
                    holder.contentView.setText(item.getContent());
                    holder.timeView.setText(timeFormat.format(new Date(item.getTimeInMillis())));
                    holder.tagView.setCircleColor(onTitleItemClick(item));
                    holder.tagView.setPosition(position);
                    // Only the very last row gets a different line mode, so when an END or loading
                    // row follows, no record row gets it.
                    if (position == getCount() - 1) {
                        holder.tagView.setLineMode(1);
                    } else {
                        holder.tagView.setLineMode(3);
                    }
                    bindExtra(holder, item);
                    break;
                case VIEW_TYPE_TIP:
                    if (convert == null) {
                        convert = Androids.inflate(getAppActivity(), R.layout.row_history_tip, parent);
                    }
                    HistoryTip tip = (HistoryTip) getItem(position);
                    TextView tipView = (TextView) convert.findViewById(R.id.tv_history_tip);
                    tipView.setText(tip.text);
                    break;
                case VIEW_TYPE_LOADING:
                    if (convert == null) {
                        convert = Androids.inflate(getAppContext(), R.layout.row_loading_next_page, parent);
                    }
                    break;
                case VIEW_TYPE_END:
                    if (convert == null) {
                        convert = Androids.inflate(getAppContext(), R.layout.row_list_end, parent);
                    }
                    break;
                case VIEW_TYPE_ERROR:
                    if (convert == null) {
                        convert = Androids.inflate(getAppContext(), R.layout.row_reload_page, parent);
                    }
                    // The listener is set on every bind because the row may be recycled. A click
                    // removes the ERROR marker, resets the load state and asks the base adapter to
                    // fetch the next page again.
                    convert.findViewById(R.id.action_reload).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            items.remove(LoadState.ERROR);
                            setLoadState(1);
                            loadNextPage();
                        }
                    });
                    break;
            }
            return convert;

        }

        @Override
        public void onPageStart(int page) {
            // A loading row is appended while the page is fetched.
            showLoadingRow();
        }

        /**
         * 每页加载至少耗时800毫秒。
         */
        @Override
        public List<HistoryRecord> fetchPage(int page) throws Throwable {
            // If loadPage takes 300 ms, the thread sleeps for another 500 ms. At 800 ms or more,
            // it returns without sleeping.
            long started = System.currentTimeMillis();
            List<? extends HistoryRecord> list = loadPage(page);
            long escaped = System.currentTimeMillis() - started;
            long due = 800 - escaped;
            if (due > 0) {
                Thread.sleep(due);
            }
            return (List<HistoryRecord>) list;
        }

        @Override
        public LoadResult onLoadSuccess(int page, List<HistoryRecord> data) {
            boolean hasNext;
            // A result that arrives for a destroyed fragment ends loading without touching any
            // views.
            if (!Androids.isFragmentAlive(BaseFmHistory.this)) {
                return LoadResult.END;
            }
            hideLoadingRow();
            if (!Toolkits.isListEmpty(data)) {
                appendGroups(data);
            }
            // Page numbers are compared with pageCount from the first page. With 3 pages, page 2
            // returns CONTINUED, and page 3 adds the END row and returns END.
            hasNext = page < pageCount;
            if (!hasNext) {
                items.add(LoadState.END);
            }
            notifyDataSetChanged();
            return hasNext ? LoadResult.CONTINUED : LoadResult.END;
        }

        @Override
        public void onLoadError(Throwable ex) {
            super.onLoadError(ex);
            if (!Androids.isFragmentAlive(BaseFmHistory.this)) {
                return;
            }
            // An account error shows a dialog, removes the loading row and sets load state 3
            // without adding a retry row. Any other failure replaces the loading row with the
            // error row.
            if (ex instanceof AppSvrAccountError) {
                ErrorDialogs.from(BaseFmHistory.this, (URSException) ex)
                        .handler(new ErrorDialogHandler.FragmentHandler(BaseFmHistory.this))
                        .show();
                hideLoadingRow();
                setLoadState(3);
            } else {
                showErrorRow();
            }
        }

        private void showLoadingRow() {
            items.add(LoadState.LOADING);
            notifyDataSetChanged();
        }

        private void hideLoadingRow() {
            // List.remove takes out the first equal element and does nothing when no loading row
            // is present.
            items.remove(LoadState.LOADING);
            notifyDataSetChanged();
        }

        private void showErrorRow() {
            items.remove(LoadState.LOADING);
            items.add(LoadState.ERROR);
            notifyDataSetChanged();
            // Scrolls to the last row so the new error row is visible.
            listView.setSelection(getCount() - 1);
        }

    }
}
