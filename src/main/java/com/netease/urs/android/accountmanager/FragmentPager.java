/*
 * Abstract AppFragment subclass that adds no members of its own.
 */
package com.netease.urs.android.accountmanager;

public abstract class FragmentPager extends AppFragment {}
