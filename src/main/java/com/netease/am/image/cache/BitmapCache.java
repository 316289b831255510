package com.netease.am.image.cache;

import java.util.Collection;

/**
 * 图片缓存接口
 * 
 * @param <K>
 * @param <V>
 */
public interface BitmapCache<K, V> {
    /** 缓存空间大小 */
    long cacheSize();

    /** 清除缓存 */
    void clear();

    /** 缓存的项数 */
    int count();

    /** 获取与指定的键绑定的值 */
    V get(Object key);

    /** 返回缓存中键的集合 */
    Collection<K> keys();

    /** 将指定的值与此映射中的指定的键关联 */
    boolean put(K key, V value);

    /** 删除项 */
    V remove(Object key);

}
