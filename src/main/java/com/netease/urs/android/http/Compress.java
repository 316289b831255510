package com.netease.urs.android.http;

import java.io.IOException;

/**
 * 请求报文的压缩方式
 */
public interface Compress {

    /**
     * Content-Encoding 中的名字, 如 gzip
     */
    String getName();

    byte[] compress(byte[] data) throws IOException;
}
