/*
 * Maps an image path or URL to a file under the app cache's image directory, named by the MD5 hex
 * of the input.
 */
package com.netease.urs.android.accountmanager.tools.image;

import com.netease.am.image.cache.disc.LocalPathTranslator;
import com.netease.urs.android.accountmanager.tools.Ciphers;

import java.io.File;

import ray.toolkit.pocketx.ApplicationManager;

/**
 * 自定义图片的本地映射路径
 * @see LocalPathTranslator
 *
 */
public class LocalPathTranslaterImpl implements LocalPathTranslator {

    private static final String IMAGE_DIR = "image";

    @Override
    public String translate(String path) {
        // The same input always yields the same file name, so a cached image is found again; the
        // directory itself is not created here.
        File file = new File(ApplicationManager.getApplicationContext().getCacheDir(), IMAGE_DIR + "/" + Ciphers.md5Hex(path));
        return file.getAbsolutePath();
    }
}
