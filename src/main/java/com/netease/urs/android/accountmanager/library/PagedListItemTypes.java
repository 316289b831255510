/*
 * Three marker values for special rows in a paged list: loading, end and error.
 */
package com.netease.urs.android.accountmanager.library;

public enum PagedListItemTypes {
    LOADING,

    END,

    ERROR
}
