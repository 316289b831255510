package ray.toolkit.pocketx.tool;

import com.netease.am.util.Commons;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Plain Java helpers: values from text, arrays and lists, strings, streams and files. Those that
 * com.netease.am.util.Commons already has are handed on to it.
 */
public class Toolkits {

    public static boolean asBool(String value, boolean defaultValue) {
        return Commons.asBool(value, defaultValue);
    }

    public static int asInt(String value, int defaultValue) {
        return Commons.asInt(value, defaultValue);
    }

    public static long asLong(String value, long defaultValue) {
        return Commons.asLong(value, defaultValue);
    }

    public static boolean inArray(int who, int[] array) {
        return Commons.inArray(who, array);
    }

    public static <T> boolean inArray(T who, T[] array) {
        return Commons.inArray(who, array);
    }

    public static <T> int indexInArray(T[] array, T target) {
        return Commons.indexInArray(array, target);
    }

    public static int indexInArray(int[] array, int target) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == target) {
                return i;
            }
        }
        return -1;
    }

    public static boolean notEmpty(Object... args) {
        return Commons.notEmpty(args);
    }

    public static Map<String, String> parseURLQueryParam(String queryString) {
        return Commons.parseURLQueryParam(queryString);
    }

    public static boolean isListEmpty(Collection<?> list) {
        return Commons.isCollectionEmpty(list);
    }

    public static int listSize(Collection<?> list) {
        return list == null ? 0 : list.size();
    }

    /** The last element, or null for a null or empty list. */
    public static <T> T getLastItem(List<T> list) {
        return isListEmpty(list) ? null : list.get(list.size() - 1);
    }

    /** True when every bit of bit is set in flags. */
    public static boolean hasBit(int flags, int bit) {
        return (flags & bit) == bit;
    }

    public static String concat(String separator, String... items) {
        return items == null ? "" : concat(java.util.Arrays.asList(items), separator);
    }

    public static String concat(Collection<?> items, String separator) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (Object item : items) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }

    /**
     * Splits at the first separator: {before, after}; {text} when it has none, {} when text is
     * empty.
     */
    public static String[] spliteFirst(String text, String separator) {
        if (text == null || text.length() == 0) {
            return new String[0];
        }
        int index = text.indexOf(separator);
        if (index < 0) {
            return new String[]{text};
        }
        return new String[]{text.substring(0, index), text.substring(index + separator.length())};
    }

    public static boolean isHex(String text) {
        return text != null && text.length() > 0 && text.matches("[0-9a-fA-F]+");
    }

    /** The url with its host replaced; an unparsable url is returned as it is. */
    public static String resetHost(String url, String host) {
        try {
            // The path, query and fragment are kept as they are encoded, so an encoded url in the
            // query stays one parameter.
            URI uri = new URI(url);
            URI root = new URI(uri.getScheme(), uri.getUserInfo(), host, uri.getPort(), null, null, null);
            return root + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())
                    + (uri.getRawFragment() == null ? "" : "#" + uri.getRawFragment());
        } catch (Exception e) {
            return url;
        }
    }

    /** Reads the stream to its end and closes it. */
    public static String readAsString(InputStream input, String charset) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString(charset);
        } finally {
            closeIOs(input);
        }
    }

    public static void closeIOs(Closeable... ios) {
        for (Closeable io : ios) {
            if (io != null) {
                try {
                    io.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** Makes the file and its parent folders when missing; null when that fails. */
    public static File ensureFileExist(File file) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory()) {
                parent.mkdirs();
            }
            if (!file.isFile()) {
                file.createNewFile();
            }
        } catch (IOException e) {
            return null;
        }
        return file.isFile() ? file : null;
    }

    public static class Files {

        public static boolean delete(File file) {
            return file != null && file.delete();
        }
    }
}
