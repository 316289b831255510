/*
 * Declares, in a nested permission class, the fully qualified name of the app's Mi Push receive
 * permission as a constant.
 */
package com.netease.urs.android.accountmanager;

public final class Manifest {
   public static final class permission {
           /**
            * 权限，接收米推通知：设置为自身包名_MIPUSH_RECEIVE
            */
            public static final String MIPUSH_RECEIVE_PERMISSION ="com.netease.urs.android.accountmanager.permission.MIPUSH_RECEIVE";
   }
}
