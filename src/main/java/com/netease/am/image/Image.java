package com.netease.am.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads a picture from a URL into an ImageView: Image.name(key).create(url).into(view). Glide
 * fetches and caches it, keyed by its URL, so the name adds nothing.
 */
public class Image {

    private String url;

    public static Image name(Object name) {
        return new Image();
    }

    public Image create(String url) {
        this.url = url;
        return this;
    }

    public void into(ImageView view) {
        Glide.with(view.getContext()).load(url).into(view);
    }
}
