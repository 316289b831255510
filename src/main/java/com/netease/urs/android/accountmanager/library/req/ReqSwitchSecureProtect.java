/*
 * Toggles protection for one product, sent as an items list.
 */
package com.netease.urs.android.accountmanager.library.req;

import java.util.Arrays;
import java.util.List;

import ray.toolkit.pocketx.annotation.JsonKey;

public class ReqSwitchSecureProtect extends BaseJsonRequest {

    @JsonKey("items")
    private List<SwitchSetting> settings;

    public ReqSwitchSecureProtect(String product, boolean enabled) {
        // Arrays.asList gives a fixed-size list holding exactly one setting.
        this.settings = Arrays.asList(new SwitchSetting(product, enabled));
    }

    /**
     * Each setting is annotated with the JSON keys pd and userEnabled.
     */
    private static class SwitchSetting {
        @JsonKey("pd")
        private String product;

        @JsonKey("userEnabled")
        private boolean enabled;

        public SwitchSetting(String product, boolean enabled) {
            this.product = product;
            this.enabled = enabled;
        }
    }
}
