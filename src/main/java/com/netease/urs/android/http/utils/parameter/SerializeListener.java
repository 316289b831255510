/*
 * Hooks that tell a parameter object before conversion and let it adjust the resulting pairs.
 */
package com.netease.urs.android.http.utils.parameter;

import com.netease.urs.android.http.NameValuePair;

import java.util.List;

/**
 * 参数对象在转换前后得到通知; onSerialized 返回非 null 时代替转换结果
 */
public interface SerializeListener {

    void onPreSerialize();

    List<NameValuePair> onSerialized(List<NameValuePair> pairs);
}
