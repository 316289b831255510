/*
 * Empty marker annotation with no elements and default retention.
 */
package com.netease.urs.android.accountmanager.library.annotation;

public @interface Test {
}
