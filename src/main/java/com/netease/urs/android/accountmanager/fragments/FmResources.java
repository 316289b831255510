/*
 * Shows seven labelled variants of a sun icon, each from its own drawable resource, in a
 * ListLinearLayout, together with one icon set from R.drawable.ic_sun. IconAdapter produces the
 * list rows and reads the icons field by position.
 */
package com.netease.urs.android.accountmanager.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.urs.android.accountmanager.R;
import com.netease.urs.android.accountmanager.base.ThemeFragment;

import java.util.Arrays;
import java.util.List;

import ray.toolkit.pocketx.widgets.ListLinearLayout;
import ray.toolkit.pocketx.widgets.ViewGenerator;

public class FmResources extends ThemeFragment {

	/**
	 * Pairs a drawable resource with the label shown beside it.
	 */
	private class Icon {
		private int resId;
		private String label;

		public Icon(int resId, String label) {
			this.resId = resId;
			this.label = label;
		}
	}

	/**
	 * Row generator over icons; its count and items come straight from that list.
	 */
	private class IconAdapter extends ViewGenerator {

		@Override
		public int getCount() {
			return icons.size();
		}

		@Override
		public Object getItem(int position) {
			return icons.get(position);
		}

		@Override
		public View getView(LayoutInflater inflate, int position, View convertView, ViewGroup container) {
			// Every call inflates a new row; convertView is not reused.
			View view = inflate.inflate(R.layout.trow_drawable_display, container, false);
			Icon icon = (Icon) getItem(position);
			ImageView iconImage = (ImageView) view.findViewById(R.id.icon);
			TextView iconLabel = (TextView) view.findViewById(R.id.tv_drawable);
			iconImage.setImageResource(icon.resId);
			iconLabel.setText(icon.label);
			return view;
		}

	}

	/**
	 * Fixed-size list; its order is the row order on screen.
	 */
	List<Icon> icons = Arrays.asList(new Icon(R.drawable.ic_sun_drawable, "def"), //
			new Icon(R.drawable.ic_sun_mdpi, "mdpi"), //
			new Icon(R.drawable.ic_sun_nodpi, "nodpi"), //
			new Icon(R.drawable.ic_sun_hdpi, "hdpi"), //
			new Icon(R.drawable.ic_sun_xhdpi, "xhdpi"), //
			new Icon(R.drawable.ic_sun_xxhdpi, "xxhdpi"), //
			new Icon(R.drawable.ic_sun_xxxhdpi, "xxxhdpi"));

	@Override
	public View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tfm_resource, container, false);
		TextView resSelOption = (TextView) view.findViewById(R.id.tv_res_select);
		resSelOption.setText(getString(R.string.wdp));
		ListLinearLayout drawables_list = (ListLinearLayout) view.findViewById(R.id.list_drawables);
		// Hands row creation for the list over to IconAdapter.
		drawables_list.setViewGenarator(new IconAdapter());
		ImageView currIc = (ImageView) view.findViewById(R.id.ic_curr_drawable);
		// Single icon shown outside the list, using the ic_sun resource itself.
		currIc.setImageResource(R.drawable.ic_sun);
		return view;
	}

}
