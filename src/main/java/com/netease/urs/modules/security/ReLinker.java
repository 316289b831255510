/*
 * Loads a native library once per process, first through the normal system lookup and, if that
 * fails, from a copy in the app's private "lib" directory. When that copy is missing, it is
 * extracted from the installed APK's lib/<abi>/ entry, trying the device's supported ABIs in
 * preference order. The static loaded flag makes every later call return at once after a success.
 * Both extraction and the final load can throw, so callers must handle failure.
 */
package com.netease.urs.modules.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

class ReLinker {

    /**
     * Set only after System.loadLibrary or System.load returns, so it stays false if either throws
     * and the next call tries again.
     */
    private static boolean loaded = false;

    /**
     * @param tag  productID
     */
    public static void loadLibrary(String tag, Context context, String libName) throws Exception {
        if (loaded) {
            return;
        }
        // A null or empty name fails before any loading is tried.
        if (TextUtils.isEmpty(libName)) {
            throw new IllegalArgumentException("ReLinker：Given library is empty，library=" + libName);
        }
        // UnsatisfiedLinkError is caught and printed so the method falls back to the private copy
        // instead of failing.
        try {
            System.loadLibrary(libName);
            loaded = true;
            return;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        // Context is needed only on the fallback path, so a null context is accepted when the
        // system lookup succeeds.
        if (context == null) {
            throw new IllegalArgumentException("ReLinker：context is empty");
        }

        // E.g. "ursandroidunity" maps to libursandroidunity.so inside the directory returned by
        // getDir("lib", 0).
        File libFile = getLibraryFile(context, libName);
        // An existing file is loaded as is, without extracting it again.
        if (!libFile.exists()) {
            reinstallLibrary(tag, context, libName);
        }

        // System.load needs an absolute path; if extraction did not produce the file, this throws
        // UnsatisfiedLinkError.
        System.load(libFile.getAbsolutePath());
        loaded = true;
    }

    /**
     * Copies the library entry from the APK to the file given by getLibraryFile; opening the APK
     * and copying the entry each get up to five attempts.
     */
    private static void reinstallLibrary(String tag, Context context, String libName) throws Exception {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        ZipFile zipFile = null;
        Closeable inputStream = null;
        FileOutputStream target = null;
        IOException exception = null;

        try {
            //打开APK文件，最多尝试5次
            int retry = 0;
            // retry++ < 5 tests before incrementing, so the body runs for retry 0 through 4;
            // exception is cleared on success, so only a failure on all five opens reaches the
            // throw.
            while (retry++ <5) {
                try {
                    zipFile = new ZipFile(new File(applicationInfo.sourceDir), ZipFile.OPEN_READ);
                    exception = null;
                    break;
                } catch (IOException e) {
                    exception = e;
                }
            }
            if (exception != null) {
                throw exception;
            }
            if (zipFile == null) {
                return;
            }

            retry = 0;
            boolean copyResult;
            // Each attempt reselects the entry, recreates the file and copies; a failed copy
            // continues to the next attempt, a completed one breaks out.
            while (retry++ < 5) {
                try {
                    ZipEntry libEntry;
                    String entryName = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // SUPPORTED_ABIS is in preference order, so the first ABI with an entry
                        // wins; e.g. with {arm64-v8a, armeabi-v7a} and only
                        // lib/armeabi-v7a/libursandroidunity.so in the APK, the second name is
                        // used.
                        String[] supportedAbis = Build.SUPPORTED_ABIS;
                        if (supportedAbis.length > 0) {
                            libEntry = null;
                            for (String abi : supportedAbis) {
                                entryName = "lib/" + abi + "/" + System.mapLibraryName(libName);
                                libEntry = zipFile.getEntry(entryName);
                                if (libEntry != null) {
                                    break;
                                }
                            }
                        } else {
                            // An empty ABI list, like pre-Lollipop devices, falls back to the
                            // single CPU_ABI.
                            entryName = "lib/" + Build.CPU_ABI + "/" + System.mapLibraryName(libName);
                            libEntry = zipFile.getEntry(entryName);
                        }
                    } else {
                        entryName = "lib/" + Build.CPU_ABI + "/" + System.mapLibraryName(libName);
                        libEntry = zipFile.getEntry(entryName);
                    }
                    // A missing entry throws RuntimeException, which the IOException handlers
                    // below do not catch, so it ends the retries and propagates to loadLibrary;
                    // its message names the last path checked.
                    if (libEntry == null) {
                        if (entryName != null) {
                            throw new RuntimeException(entryName + "文件缺失");
                        }
                        throw new RuntimeException(libName + "文件缺失");
                    }

                    File libFile = getLibraryFile(context, libName);
                    // An earlier, possibly partial, copy is removed so createNewFile can succeed;
                    // if creation still fails, the attempt is skipped.
                    libFile.delete();

                    if (!libFile.createNewFile()) {
                        continue;
                    }
                    inputStream = zipFile.getInputStream(libEntry);
                    target = new FileOutputStream(libFile);
                    copyResult = true;
                    try {
                        copyStream((InputStream) inputStream, target);
                    } catch (IOException e) {
                        copyResult = false;
                    }
                    // Streams are closed and nulled here so the finally block does not close them
                    // again and the next attempt starts with fresh handles.
                    closeQuietly(inputStream);
                    closeQuietly(target);
                    inputStream = null;
                    target = null;
                    if (!copyResult) {
                        continue;
                    }
                    // Readable and executable for all users (ownerOnly false), writable for the
                    // owner only.
                    libFile.setReadable(true, false);
                    libFile.setExecutable(true, false);
                    libFile.setWritable(true);
                    break;
                } catch (FileNotFoundException e) {
                    closeQuietly(inputStream);
                    closeQuietly(target);
                } catch (IOException e) {
                    closeQuietly(inputStream);
                    closeQuietly(target);
                } finally {
                    closeQuietly(inputStream);
                    closeQuietly(target);
                }
            }
        } finally {
            // The APK zip is closed whether extraction succeeded, ran out of retries or threw.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static File getLibraryFile(Context context, String libName) {
        String dstLibName = System.mapLibraryName(libName);
        File libFile = new File(getLibraryDirectory(context), dstLibName);
        return libFile;
    }

    private static File getLibraryDirectory(Context paramContext) {
        return paramContext.getDir("lib", 0);
    }

    /**
     * Copies in 4 KB chunks until read returns -1; the caller closes both streams.
     */
    private static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[4 * 1024];
        int read = 0;
        while ((read = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, read);
        }
    }

    /**
     * Null-tolerant close that prints instead of throwing, so cleanup in catch and finally blocks
     * cannot replace the outcome already reached.
     */
    private static void closeQuietly(Closeable obj) {
        try {
            if (obj != null) {
                obj.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
