/*
 * Static file helpers for text read, write and append, existence checks, copy, move and delete,
 * plus FileStore, which places the SDK log directory and the optional external config file and
 * keeps objects as JSON strings in a private SharedPreferences file. saveObject and loadObject use
 * the class's canonical name as the key, so the two pair up for the same class, and both go
 * through LiteJson and writePref or readPref. Most helpers return null, false or "" on bad input;
 * only dumpText, append, copy and cut declare IOException or Exception.
 */
package com.netease.loginapi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.expose.MethodReserved;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;

import ray.toolkit.pocketx.tool.json.LiteJson;

public class Files implements MethodReserved {

    /**
     * FileWriter is opened without append, so existing content is replaced; a null file or text
     * does nothing, and parent directories are not created.
     */
    public static void dumpText(File file, String text) throws IOException {
        if (file == null || text == null)
            return;
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }

    /**
     * 读取文件
     */
    public static String readText(File file) {
        // A missing file, a directory, an unreadable file and a read error all give "", the same
        // result as an empty file.
        if (file == null || !file.isFile() || !file.canRead()) {
            return "";
        }

        try {
            return StreamUtil.readString(new FileInputStream(file), "utf-8");
        } catch (Exception e) {
            return "";
        }
    }


    /**
     * 追加内容
     */
    public static void append(File file, String txt) throws Exception {
        // Parents and the file are created first, but ensureExist's result is ignored, so a
        // failure shows up as an exception from FileWriter instead.
        ensureExist(file);
        BufferedWriter writer = new BufferedWriter(new FileWriter(file, true));
        try {
            writer.write(txt);
            writer.flush();
        } finally {
            writer.close();
        }
    }

    /**
     * 确保文件存在
     */
    public static boolean ensureExist(File file) {
        // Creates missing parent directories and the file itself; true only if the path ends up as
        // an existing regular file, so a directory at this path gives false. Any exception also
        // gives false.
        if (file == null)
            return false;
        try {
            File parent = file.getParentFile();
            if (parent != null && !(parent.exists() && parent.isDirectory()))
                parent.mkdirs();
            if (!file.isFile() || !file.exists())
                file.createNewFile();
            return file.isFile() && file.exists();
        }
        catch (Exception e) {
            return false;
        }
    }

    public static File getExternalFile(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    public static synchronized void empty(long start, long len, File file) {
        long begin = Math.min(start, file.length());
        long end = Math.min(len, file.length());
    }

    public static boolean delete(String path) {
        if (TextUtils.isEmpty(path))
            return false;
        File file = new File(path);
        // Deletion is attempted only when the file itself is writable; otherwise false.
        if (file.canWrite())
            return file.delete();
        return false;
    }

    public static boolean delete(File file) {
        if (file == null)
            return false;
        return file.delete();
    }


    /**
     * The source is deleted only when copy returned a file, and the result of that deletion is
     * ignored.
     */
    public static File cut(String inPath, String outPath) throws IOException {
        File file = copy(inPath, outPath);
        if (file != null)
            new File(inPath).delete();
        return file;
    }

    public static File copy(String inPath, String outPath) throws IOException {
        // The check compares strings only, so two different spellings of the same path are not
        // caught.
        if (inPath != null && inPath.equals(outPath))
            throw new IOException("复制和剪切操作的目标路径不可与原路径相同");

        if (outPath == null || outPath.trim().length() == 0)
            return null;

        File inFile = Files.readable(inPath);
        if (inFile == null)
            return null;

        File outFile = new File(outPath);
        // An existing destination is removed first so createNewFile can create it fresh; if
        // creation still fails, null is returned.
        if (outFile.exists())
            outFile.delete();

        File outParent = outFile.getParentFile();
        if (outParent != null)
            outParent.mkdirs();

        if (outFile.createNewFile()) {

            FileInputStream in = new FileInputStream(inFile);
            FileOutputStream out = new FileOutputStream(outFile);

            // Copies in 8 KB chunks until read returns -1 at end of stream.
            byte[] readBuffer = new byte[8192];    //8K
            try {
                int readCount;
                while ((readCount = in.read(readBuffer)) != -1) {
                    out.write(readBuffer, 0, readCount);
                }

                out.flush();
            }
            catch (IOException e) {
                throw e;
            }
            finally {
                in.close();
                out.close();
            }
        } else {
            return null;
        }

        return outFile;
    }


    /**
     * Null for an empty path, a nonexistent path or an unreadable one.
     */
    public static File readable(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            return file.exists() && file.canRead() ? file : null;
        }
        return null;
    }


    public static class FileStore {
        public static final String PREFS_NAME = "urs_cache";

        public static File getLogDir(Context context) {
            File logDir = null;
            // A null context puts the logs on external storage, otherwise under the app's internal
            // files directory; the mkdirs result is ignored, so the returned directory may not
            // exist.
            if (context == null) {
                logDir = new File(Environment.getExternalStorageDirectory(), "urs_sdk_log");
            } else {
                logDir = new File(context.getFilesDir(), "urs_sdk_log");;
            }
            if (!logDir.exists() || !logDir.isDirectory()) {
                logDir.mkdirs();
            }
            return logDir;
        }

        public static File getConfigFile() {
            // Null unless the external-config flag is on and the file exists as a regular file.
            if (!NEConfig.externalConfigEnabled) return null;
            File cfgFile = new File(Environment.getExternalStorageDirectory(), "nelsdk.cfg");
            return (cfgFile.exists() && cfgFile.isFile()) ? cfgFile : null;
        }

        public static boolean saveObject(Context context, Object o) {
            if (!Commons.notNull(context, o))
                return false;
            return saveObjectWithKey(context, o.getClass().getCanonicalName(), o);
        }



        public static <T> T loadObject(Context context, Class<?> clazz) {
            if (!Commons.notNull(context, clazz))
                return null;
            return loadObjectWithKey(context, clazz.getCanonicalName(), clazz);
        }


        public static boolean saveObjectWithKey(Context context, String key, Object object) {
            if (!Commons.notNull(context, key, object))
                return false;
            // The object is stored as its JSON text under the key.
            return writePref(context, key, LiteJson.toJson(object));
        }

        public static <T> T loadObjectWithKey(Context context, String key, Class<?> clazz) {
            if (!Commons.notNull(context, key, clazz))
                return null;
            String json = readPref(context, key);
            // A missing or empty entry gives null, and a parse error is logged and also gives
            // null.
            if (!TextUtils.isEmpty(json)) {
                try {
                    return LiteJson.fromJson(json, clazz);
                } catch (Exception e) {
                    DebugLog.pStack(FileStore.class, e);
                }
            }
            return null;
        }

        public static boolean writePref(Context context, String key, Object value) {
            if (!Commons.notEmpty(context, key))
                return true;

            try {
                // A null value is stored as "", which loadObjectWithKey later treats the same as a
                // missing entry.
                value = value == null ? "" : value;
                // commit writes synchronously and returns whether the write succeeded.
                return getPrefs(context).edit().putString(key, value.toString()).commit();
            } catch (Exception e) {
                DebugLog.pStack(FileStore.class, e);
                String error = e.getMessage();
                SdkLogger.e(Files.class, -23, "Write SharedPreference fail:" + error);
            }
            return false;
        }

        public static String readPref(Context context, String key) {
            try {
                // A missing key gives null; any exception, such as one from a null context, is
                // logged and also gives null.
                return getPrefs(context).getString(key, null);
            } catch (Exception e) {
                DebugLog.pStack(FileStore.class, e);
                String error = e.getMessage();
                SdkLogger.e(Files.class, -24, "Read SharedPreference fail:" + error);
            }
            return null;
        }

        public static SharedPreferences getPrefs(Context context) {
            // Every FileStore method reads and writes this one private preferences file.
            return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

    }


}
