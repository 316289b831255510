package com.netease.urs.android.accountmanager.library;

import java.util.List;

/**
 * A titled group of telephone area codes, as the "areaCodes" asset lists them.
 */
public class AreaCodeGroup {

    private String groupName;

    private List<AreaCode> areaCodes;

    public String getGroupName() {
        return groupName;
    }

    public List<AreaCode> getAreaCodes() {
        return areaCodes;
    }

    public static class AreaCode {

        private String name;

        /**
         * The code as shown and sent, without the "+": "86", "852".
         */
        private String displayCode;

        public String getName() {
            return name;
        }

        public String getDisplayCode() {
            return displayCode;
        }
    }
}
