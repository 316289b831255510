/*
 * Shows a history list grouped by date and loaded page by page. A subclass supplies each page
 * through loadItems, which the inner Adapter calls from loadPage. The adapter's onPageLoaded then
 * merges the result into groupedItems and rebuilds the flat items list from it. That list holds
 * mixed rows: an optional Tip, one HistoryGroup header per date, the IHistoryItem entries, and
 * LOADING, ERROR or END markers; getItemType maps each row to a view type for getView. The
 * fragment-level onPageLoaded(BasePagedList) takes a whole list, and it also sets pageCount, which
 * decides when the END row is appended.
 */
package com.netease.urs.android.accountmanager.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.am.expose.URSException;
import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.library.BasePagedList;
import com.netease.urs.android.accountmanager.library.HistoryGroup;
import com.netease.urs.android.accountmanager.library.IHistoryItem;
import com.netease.urs.android.accountmanager.library.PagedListItemTypes;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrAccountError;
import com.netease.urs.android.accountmanager.tools.http.error.ui.HttpErrorDialogCreator;
import com.netease.urs.android.accountmanager.tools.http.error.ui.HttpErrorDialogCreatorFactory;
import com.netease.urs.android.accountmanager.widgets.ProgressDialog;
import com.netease.urs.android.accountmanager.widgets.ViewHistoryTag;
import com.netease.urs.android.accountmanager.widgets.autoload.AutoloadAdapter;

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

/**
 * 显示历史记录的页面
 */
public abstract class BaseFmHistory extends BaseListFragment {

  /**
   * Adapter over the fragment's items list; all row changes go through that shared list followed
   * by notifyDataSetChanged.
   */
  private class Adapter extends AutoloadAdapter<IHistoryItem> {

    /**
     * Only hour and minute are shown per row, since the date is carried by the group header above
     * it.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

    public Adapter(int viewTypeCount) {
      super(viewTypeCount);
    }

    /**
     * List.remove(Object) drops only the first LOADING marker and leaves the list unchanged when
     * none is present.
     */
    private void removeLoadingItem() {
      items.remove(PagedListItemTypes.LOADING);
      notifyDataSetChanged();
    }

    private void addLoadingItem() {
      items.add(PagedListItemTypes.LOADING);
      notifyDataSetChanged();
    }

    /**
     * Swaps the loading row for an error row, then selects the last position so the reload row is
     * in view.
     */
    private void showErrorItem() {
      items.remove(PagedListItemTypes.LOADING);
      items.add(PagedListItemTypes.ERROR);
      notifyDataSetChanged();

      listView.setSelection(getCount() - 1);
    }

    /**
     * Markers are matched by identity; anything that is not a group, tip or marker is treated as a
     * history item, so items may hold only these kinds of objects.
     */
    int getItemType(Object item) {
      if (item instanceof HistoryGroup) {
        return TYPE_GROUP;
      } else if (item instanceof Tip) {
        return TYPE_TIP;
      } else if (item == PagedListItemTypes.LOADING) {
        return TYPE_LOADING;
      } else if (item == PagedListItemTypes.END) {
        return TYPE_END;
      } else if (item == PagedListItemTypes.ERROR) {
        return TYPE_ERROR;
      }

      return TYPE_ITEM;
    }

    @Override
    public void onLoadStart(int page) {
      addLoadingItem();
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
    public int getItemViewType(int position) {
      Object item = getItem(position);
      return getItemType(item);
    }

    @Override
    public int getViewTypeCount() {
      return TYPE_RESERVED;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Object item = getItem(position);
      switch (getItemType(item)) {
        // A recycled convertView always comes from a row of the same view type, so each case only
        // inflates when it is null and then rebinds every field.
        case TYPE_GROUP:
          if (convertView == null) {
            convertView =
                Androids.inflate(getAppContext(), R.layout.row_date, parent);
          }

          HistoryGroup historyGroup = (HistoryGroup) item;

          TextView dateView = (TextView) convertView.findViewById(R.id.tv_date);
          dateView.setText(historyGroup.getDate());

          ViewHistoryTag vht =
              (ViewHistoryTag) convertView.findViewById(R.id.view_history_tag);
          vht.setPosition(position);
          // tipOffset is the position of the first header: 0 without a tip and 1 with one. Only
          // that header gets flag 2; every other header gets 3.
          if (position == tipOffset) {
            vht.setLineFlags(2);
          } else {
            vht.setLineFlags(3);
          }
          vht.setCircleColor(0xffB4B4B4); // RGB: 180,180,180

          break;

        case TYPE_ITEM:
          if (convertView == null) {
            convertView =
                Androids.inflate(getAppContext(), R.layout.row_history, parent);
          }
          IHistoryItem hi = (IHistoryItem) item;
          VHHistoryItem vh =
              ViewFinder.getViewHolder(convertView, VHHistoryItem.class);
          vh.titleView.setText(hi.getTitle());
          vh.contentView.setText(hi.getContent());
          vh.timeView.setText(dateFormat.format(new Date(hi.getTimeInMillis())));
          vh.tagView.setCircleColor(getCircleColor(hi));
          vh.tagView.setPosition(position);
          // getCount includes marker rows, so a history item gets flag 1 only when nothing, such
          // as a LOADING or END row, follows it.
          if (position == getCount() - 1) {
            vh.tagView.setLineFlags(1);
          } else {
            vh.tagView.setLineFlags(3);
          }
          onBindItem(vh, hi);

          break;

        case TYPE_TIP:
          if (convertView == null) {
            convertView =
                Androids.inflate(getAppActivity(), R.layout.row_history_tip, parent);
          }
          Tip tip = (Tip) getItem(position);

          TextView tipView =
              (TextView) convertView.findViewById(R.id.tv_history_tip);
          tipView.setText(tip.text);

          break;

        case TYPE_LOADING:
          if (convertView == null) {
            convertView =
                Androids.inflate(getAppContext(), R.layout.row_loading_next_page,
                    parent);
          }
          break;

        case TYPE_ERROR:
          if (convertView == null) {
            convertView =
                Androids.inflate(getAppContext(), R.layout.row_reload_page, parent);
          }
          // The listener is set again on every bind. A click drops the ERROR row, then calls
          // setLoadState(1) and loadMore() on the adapter.
          convertView.findViewById(R.id.action_reload).setOnClickListener(
              new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                  items.remove(PagedListItemTypes.ERROR);
                  setLoadState(1);
                  loadMore();
                }
              });
          break;

        case TYPE_END:
          if (convertView == null) {
            convertView =
                Androids.inflate(getAppContext(), R.layout.row_list_end, parent);
          }
          break;
      }

      return convertView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<IHistoryItem> loadPage(int page) throws Throwable {
      long start = System.currentTimeMillis();
      try {
        // The page number comes straight from the adapter, and any exception from loadItems
        // propagates to the caller unchanged.
        List<IHistoryItem> result = (List<IHistoryItem>) loadItems(page);
        // keep the loading row visible for at least 800 ms
        long delta = 800L - (System.currentTimeMillis() - start);
        if (delta > 0) {
          Thread.sleep(delta);
        }
        return result;
      } catch (Throwable error) {
        throw error;
      }
    }

    @Override
    public PageState onPageLoaded(int page, List<IHistoryItem> item) {

      // A detached fragment reports END and leaves the rows untouched.
      if (!Androids.isFragmentAlive(BaseFmHistory.this)) {
        return PageState.END;
      }

      removeLoadingItem();
      if (!Toolkits.isListEmpty(item)) {
        // appendGroupedItems clears and rebuilds items, so any marker rows present are dropped
        // whenever new items arrive.
        appendGroupedItems(item);
      }
      // While pageCount is still -1 every page counts as the last one. Example: with pageCount 3,
      // page 2 returns CONTINUED, and page 3 appends END and returns END.
      if (page >= pageCount) {
        items.add(PagedListItemTypes.END);
      }

      notifyDataSetChanged();

      return page < pageCount ? PageState.CONTINUED : PageState.END;
    }

    @Override
    protected void onLoadFailed(Throwable error) {
      super.onLoadFailed(error);

      if (!Androids.isFragmentAlive(BaseFmHistory.this)) {
        return;
      }

      // Account errors show a dialog through the error dialog factory, with the default close
      // listener, and set load state 3. Every other error shows the inline reload row.
      if (error instanceof AppSvrAccountError) {
        HttpErrorDialogCreatorFactory.createCreator(BaseFmHistory.this,
                (URSException) error)
            .setDialogCloseListener(
                new HttpErrorDialogCreator.DefaultOnDialogCloseImpl(BaseFmHistory.this))
            .show();

        setLoadState(3);
      } else {
        showErrorItem();
      }
    }

  }

  public static class VHHistoryItem {

    @ViewAttrs(R.id.tv_title)
    public TextView titleView;

    @ViewAttrs(R.id.tv_content)
    public TextView contentView;

    @ViewAttrs(R.id.tv_time)
    public TextView timeView;

    @ViewAttrs(R.id.view_history_tag)
    public ViewHistoryTag tagView;

  }

  /**
   * Row shown above the first date header; its text comes from getTipText.
   */
  protected class Tip {
    public String text;

    public Tip(String text){
      this.text = text;
    }
  }

  @Override
  public View getContentView() {
    // rootView is returned so FmListEmptySupport can hide or show the list opposite to the empty
    // view.
    return rootView;
  }

  @Override
  public void showEmptyHint() {
    // FmListEmptySupport calls this from onViewCreated while isEmptyEnabled is true, so the list
    // starts with the empty view hidden.
    setEmptyVisibility(View.GONE);
  }

  /**
   * adds the tip row on top when there are items and a tip text
   */
  protected void addTipIfNeeded() {
    // Runs right after items.clear(), so the tip lands at index 0 ahead of every header.
    // getTipText is called twice, so overrides should return the same text each time.
    if (groupedItems.size() > 0 && !TextUtils.isEmpty(getTipText())) {
      items.add(0, new Tip(getTipText()));
      tipOffset = 1;
    } else {
      tipOffset = 0;
    }
  }

  /**
   * groups the items by date and rebuilds the displayed list
   */
  protected void appendGroupedItems(List<IHistoryItem> item) {
    // groupedItems is never cleared here, so it keeps the entries of earlier pages, and the
    // displayed rows are rebuilt from all of them.
    HistoryGroup.groupByData(groupedItems, item);

    items.clear();
    addTipIfNeeded();

    // LinkedHashMap keeps date keys in insertion order. Example: keys A with items a and b, and B
    // with item c, give rows [Tip?, Group(A), a, b, Group(B), c].
    for (String key : groupedItems.keySet()) {
      items.add(new HistoryGroup(key));
      items.addAll(groupedItems.get(key));
    }
  }

  public String getTitleText() {
    return getString(R.string.title_login_history);
  }

  @SuppressWarnings("deprecation")
  @Override
  public View createContentView(LayoutInflater inflater,
      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fm_history, container, false);
    listView = (ListView) rootView.findViewById(R.id.list_hisotry);
    // Both listView and adapter must be set here, because showErrorItem and onPageLoaded use them
    // later.
    listView.setAdapter(adapter = new Adapter(2));
    return rootView;
  }

  boolean hasMoreItems() {
    // An empty or unpaged list never has more items; otherwise more remain until the last row is
    // the END marker.
    if (isPaged() && !Toolkits.isListEmpty(items)) {
      return Toolkits.getLastItem(items) != PagedListItemTypes.END;
    }

    return false;
  }

  protected int getCircleColor(IHistoryItem item) {
    // Default opaque grey for every item; subclasses can vary it per item.
    return 0xff666666;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The dialog is built non-cancelable with a loading message; this class creates it but never
    // shows it.
    progressDialog = new ProgressDialog(getActivity());
    progressDialog.setCancelable(false).setMessage(
        getString(R.string.msg_loading));
  }

  public void onPageLoaded(BasePagedList basePagedList) {
    if (!Androids.isFragmentAlive(BaseFmHistory.this)) {
      return;
    }

    // Unchecked cast: the paged list must hold only IHistoryItem entries.
    List<IHistoryItem> t = (List<IHistoryItem>) basePagedList.getItems();

    if (Toolkits.isListEmpty(t)) {
      showEmptyState();
    } else {
      // Example: paged with 1 total page, the load state is set to 3 and END is appended; with 4
      // total pages neither happens; unpaged, the state is set to 3 but no END row is added.
      this.pageCount = basePagedList.getTotalPage();
      appendGroupedItems(t);

      if (!isPaged() || pageCount <= 1) {
        adapter.setLoadState(3);
        if (isPaged()) {
          items.add(PagedListItemTypes.END);
        }
      }
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Hook for subclasses to bind extra fields after the standard ones; the default binds nothing.
   */
  protected void onBindItem(VHHistoryItem vhHistoryItem, IHistoryItem item) {

    
  }

  /**
   * loads the history items of the given page.
   * 
   * @return list of history items to be displayed
   */
  protected abstract List<? extends IHistoryItem> loadItems(int page);

  protected String getTipText() {
    return null;
  }

  protected boolean isPaged() {
    // Default is paged; returning false means no END row is added, and hasMoreItems is always
    // false.
    return true;
  }

  ListView listView;
  protected ProgressDialog progressDialog;

  private static final int TYPE_GROUP = 0;
  private static final int TYPE_ITEM = 1;
  private static final int TYPE_TIP = 2;
  private static final int TYPE_LOADING = 3;
  private static final int TYPE_END = 4;
  private static final int TYPE_ERROR = 5;
  /**
   * Count of view types returned by getViewTypeCount; one more than the highest TYPE_ value.
   */
  private static final int TYPE_RESERVED = 6;

  View rootView;
  private Adapter adapter;
  /**
   * The flat row list shown by the adapter, rebuilt from groupedItems on each load.
   */
  private List<Object> items = new ArrayList<Object>();
  private int tipOffset = 0;

  /**
   * -1 until a BasePagedList arrives; compared with page numbers to decide when the END row is
   * appended.
   */
  private int pageCount = -1;

  private Map<String, List<IHistoryItem>> groupedItems =
      new LinkedHashMap<String, List<IHistoryItem>>();

}
