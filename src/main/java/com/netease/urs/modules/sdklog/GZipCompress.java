/*
 * Streams every byte of an input stream through a gzip encoder into an output stream, reading 1 KB
 * at a time.
 */
package com.netease.urs.modules.sdklog;

import android.os.Build;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GZipCompress {

    public static void compress(InputStream is, OutputStream out) throws Exception {
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        byte[] b = new byte[1024];
        int len;
        while ((len = is.read(b, 0, b.length)) != -1) {
            gzip.write(b, 0, len);
        }
        // finish() and flush() are skipped on API 19
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT) {
            gzip.finish();
            gzip.flush();
        }
        // close() completes the gzip stream when finish() was skipped, and it also closes the
        // wrapped output stream. The input stream is left open.
        gzip.close();
    }
}
