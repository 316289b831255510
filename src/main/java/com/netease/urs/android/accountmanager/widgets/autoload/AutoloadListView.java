/*
 * ListView that asks a LoadTrigger adapter for more data. Every constructor chains to the
 * three-argument one, which installs AutoloadScrollListener. Two extra entry points trigger a
 * load: once before the next draw, or when the selection moves past the last item.
 */
package com.netease.urs.android.accountmanager.widgets.autoload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AutoloadListView extends ListView {
    
    public AutoloadListView(Context context) {
        this(context, null);
    }

    public AutoloadListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoloadListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnScrollListener(new AutoloadScrollListener());
    }

    public void triggerLoadOnPreDraw() { 
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removes itself first so the load fires only once. Returning true lets the draw
                // go ahead.
                getViewTreeObserver().removeOnPreDrawListener(this);

                ListAdapter adapter = getAdapter();
                if (adapter instanceof LoadTrigger) {
                    ((LoadTrigger) adapter).loadMore();
                }
                
                return true;
            }
        });
    }
    
    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        ListAdapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }

        int dataCounts = adapter.getCount();
        // A position equal to the count is one past the last index. With 20 items,
        // setSelection(20) loads more, while an empty adapter never triggers a load.
        if (dataCounts != 0 && dataCounts == position) {
            if (adapter instanceof LoadTrigger) {
                ((LoadTrigger) adapter).loadMore();
            }
        }
    }
}
