/*
 * Test screen with an action button, an image view and three title-bar menu items. Tapping a menu
 * item pads that item's view evenly on all four sides, and the action button's click handler is
 * empty.
 */
package com.netease.urs.android.accountmanager.test.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;
import com.netease.urs.android.accountmanager.widgets.MenuItem;

import java.util.List;

public class FmImageLoader extends ThemeFragment implements View.OnClickListener
{

    ImageView imageView;
    String imageUrl = "http://files.example/rest/m_index.php?route=rest/m/tool/file/getImage&path=catalog/foods/ytdf.jpg";

    @Override
    public void onClick(View v)
    {
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.tfm_image_loader, container, false);
        v.findViewById(R.id.action).setOnClickListener(this);
        imageView = ((ImageView) v.findViewById(R.id.image));
        return v;
    }

    @Override
    public void addMenuItems(List<MenuItem> list)
    {
        // Shows three ways to build an item: a left-area icon with area and type given, an icon
        // from a drawable alone, and a text item from a string resource.
        list.add(new MenuItem(MenuItem.Area.LEFT, MenuItem.Type.ICON, R.drawable.ic_menu_setting));
        list.add(new MenuItem(R.drawable.ic_menu_message));
        list.add(new MenuItem(MenuItem.Type.TEXT, R.string.text_edit));
    }

    @Override
    public void onMenuItemClick2(MenuItem menuItem)
    {
        super.onMenuItemClick2(menuItem);
        // getDimension returns the dimen resource in pixels as a float, and the cast drops the
        // fraction, so 10.5 becomes 10.
        int padding = (int) (getAppActivity().getResources().getDimension(R.dimen.title_menu_inner_padding));
        menuItem.findMenuView().setPadding(padding, padding, padding, padding);
    }
}
