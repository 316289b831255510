/*
 * Base list adapter that fetches data one page at a time. loadMore starts a background task that
 * calls loadPage, and on the main thread the result goes to either onPageLoaded or onLoadFailed.
 * The page number, the load state and the single running task are shared between them. A failure
 * or an END page stops further loads until setLoadState resets the state.
 */
package com.netease.urs.android.accountmanager.widgets.autoload;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class AutoloadAdapter<T> extends BaseAdapter implements LoadTrigger {

    public final static int STATE_IDLE = 1;

    public final static int STATE_FAILED = 2;

    public final static int STATE_END = 3;

    private int loadState = STATE_IDLE;

    /**
     * Next page to request. It advances only after a successful load, so a failed page is
     * requested again once the state is reset.
     */
    private int page = 1;

    private AutoloadAdapter<T>.LoadTask loadTask;

    public AutoloadAdapter() {
    }

    public AutoloadAdapter(int startPage) {
        this.page = startPage;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
    }

    public int getPage() {
        return page;
    }

    @Override
    public void loadMore() {
        // At most one task runs at a time, so repeated scroll callbacks during a load are ignored.
        if (loadTask != null) {
            return;
        }
        
        if (loadState == STATE_END || loadState == STATE_FAILED) {
            return;
        }

        loadTask = new LoadTask();
        loadTask.execute(page);
    }

    public abstract PageState onPageLoaded(int loadPage, List<T> t);

    public abstract List<T> loadPage(int page) throws Throwable;
    
    protected void onLoadFailed(Throwable t) {
        
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public abstract void onLoadStart(int page);

    public enum PageState {
        END, CONTINUED,
    }

    private class LoadTask extends AsyncTask<Integer, Integer, Object> {

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Clears the task so that a later loadMore can start a new one.
            loadTask = null;
        }
        
        @Override
        protected Object doInBackground(Integer... params) {
            try {
                // Reads the page field rather than params. It returns the Throwable instead of
                // throwing, so onPostExecute can tell a failure from data.
                return loadPage(page);
            } catch (Throwable t) {
                return t;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onLoadStart(page);
        }

        @Override
        protected void onPostExecute(Object result) {
            
            if (result instanceof Throwable) {
                loadState = STATE_FAILED;
                onLoadFailed((Throwable) result);
            }
            else {
                @SuppressWarnings("unchecked")
                List<T> datas = (List<T>) result;
                // Passes the page just loaded and then increments it. Starting at 1, the first
                // success reports page 1 and leaves page at 2.
                PageState pageState = onPageLoaded(page ++, datas);
                if (pageState == PageState.END) {
                    loadState = STATE_END;
                }
            }
            loadTask = null;
        }
    }
}
