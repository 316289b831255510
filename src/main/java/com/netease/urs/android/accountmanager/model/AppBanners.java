package com.netease.urs.android.accountmanager.model;

import com.netease.urs.android.accountmanager.library.BaseJsonResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The banners the app server hands out for the tool tab (/api/appBanner).
 */
public class AppBanners extends BaseJsonResponse {

    private List<Banner> banners = new ArrayList<>();

    public List<Banner> getBanners() {
        return banners;
    }

    public static class Banner {
        private String imageUrl;
        private String link;

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLink() {
            return link;
        }
    }
}
