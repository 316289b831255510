/*
 * Memory limits for bitmaps. The cache may use a quarter of the heap limit, or 10 MB when
 * maxMemory reports no limit. One bitmap may use a tenth of that, but never less than 1 MB.
 */
package com.netease.am.image;

public interface BitmapConstant {

    /**
     * 允许内存缓存的最大内存
     */
    long MAX_CACHE_SIZE = Runtime.getRuntime().maxMemory() == Long.MAX_VALUE ? CapacityUnit.MB.toByte(10) : Runtime.getRuntime().maxMemory()/4;
    /**
     * Bitmap 允许分配的内存大小,超过大小则进行压缩
     */
    long MAX_BITMAP_SIZE = Math.max(CapacityUnit.MB.toByte(1), MAX_CACHE_SIZE/10);
}
