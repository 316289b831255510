/*
 * Describes one title-bar menu entry, an icon, a text label or a switchable icon placed left or
 * right, and builds its view on demand. inflateView picks a layout by type, binds the resource id
 * and caches the view through a weak reference. The item is set as the view's tag, so the view can
 * be mapped back to its item. Because the item never keeps the view alive, getView returns null
 * once the view is collected, and the next inflateView builds a new one.
 */
package com.netease.urs.android.accountmanager.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;
import com.rey.material.widget.ImageView;

import java.lang.ref.WeakReference;

public class MenuItem {

    public static enum Type {
        ICON,
        TEXT,
        SWITCHABLE_ICON
    }

    public static enum Area {
        LEFT, RIGHT
    }

    public Area area;
    public int itemId;
    public Type type;
    public int resId;
    /**
     * Applied to the view when it is inflated, so setVisibility2 changes only what the next
     * inflateView applies.
     */
    private int visibility = View.VISIBLE;
    public WeakReference<View> viewRef;

    public MenuItem(int resId) {
        this(Type.ICON, resId);
    }

    public MenuItem(Type type, int resId) {
        this(Area.RIGHT, type, resId);
    }

    public MenuItem setItemId(int id) {
        this.itemId = id;
        return this;
    }

    public MenuItem setVisibility2(int v) {
        this.visibility = v;
        return this;
    }

    public int getResId() {
        // For a switchable icon, the current image comes from the live switcher view, so that view
        // must still exist.
        switch (this.type) {
            case ICON:
            case TEXT:
                return this.resId;
            case SWITCHABLE_ICON:
                return ((ImageMenuSwitcher)findMenuView()).getCurrentResId();
        }
        return 0;
    }

    public MenuItem(Area area, Type type, int resId) {
        this.resId = resId;
        this.type = type;
        this.area = area;
    }

    public View inflateView(Context context, int resid, ViewGroup.LayoutParams lp) {
        // For the same resource with a live view, the cached view is returned untouched, without
        // reapplying visibility or layout params.
        if (resid == this.resId && getView() != null) {
            return getView();
        }

        // A different resource reuses any live view and only rebinds its content. A new layout is
        // inflated only when no view is cached.
        this.resId = resid;
        View view = null;
        switch (this.type) {
            case ICON:
                view = obtainView(context, R.layout.menu_ic);
                ImageView imageView = ((ImageView)view.findViewById(R.id.menu_view));
                applyIconPadding(context, imageView, lp);
                imageView.setImageResource(resid);
                break;
            case TEXT:
                view = obtainView(context, R.layout.menu_text);
                TextView textView = ((TextView)view.findViewById(R.id.menu_view));
                textView.setText(resid);
                break;
            case SWITCHABLE_ICON:
                view = obtainView(context, R.layout.menu_switchable_ic);
                ImageMenuSwitcher imageSwitcher = ((ImageMenuSwitcher)view.findViewById(R.id.menu_view));
                imageSwitcher.setImageResource(resid);
                break;

        }
        view.setVisibility(this.visibility);
        view.setLayoutParams(lp);
        return view;
    }

    public View getView() {
        return this.viewRef == null ? null : viewRef.get();
    }

    /**
     * This and the next two methods need the view to still be alive, because getView returns null
     * once it has been collected.
     */
    public void gone() {
        getView().setVisibility(View.GONE);
    }

    public void invisible() {
        getView().setVisibility(View.INVISIBLE);
    }

    public void visible() {
        getView().setVisibility(View.VISIBLE);
    }


    private void applyIconPadding(Context context, ImageView imageView, ViewGroup.LayoutParams lp) {
        final int iconSize = context.getResources().getDimensionPixelSize(R.dimen.icon_size_m);
        final int padding = context.getResources().getDimensionPixelSize(R.dimen.title_menu_inner_padding);
        // Overwrites the caller's layout params with a square of the icon plus padding on both
        // sides, so a 24px icon with 12px padding gives 48x48.
        lp.height = lp.width = iconSize + padding * 2;
        imageView.setPadding(padding, padding, padding, padding);
    }

    public <T extends View> T findMenuView() {
        View view = getView();
        if (view != null) {
            return (T)view.findViewById(R.id.menu_view);
        }
        return null;
    }

    private View obtainView(Context context, int type) {
        View view = getView();
        if (view != null) {
            return view;
        }
        // Inflated without a parent, so the view's layout params come from inflateView.
        View newView = LayoutInflater.from(context).inflate(type, null, false);
        newView.setTag(this);
        setView(newView);
        return newView;
    }

    public void setView(View view) {
        this.viewRef = new WeakReference<>(view);
    }


}
