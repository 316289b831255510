/*
 * Holds every parameter of one image load: where the image comes from, its id, caching flags,
 * placeholder and error images, compression settings, progress callback and post-processing.
 * Identity comes from the image id alone, so equals and hashCode let inputs with the same id match
 * in hash-based collections. When a task sets no compression args or local path translator, they
 * fall back to static defaults set through setImageCompressArgs and setDefaultPathTranslator.
 * clone stores the resolved compression args in the copy.
 */
package com.netease.am.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.animation.Animation;

import com.netease.am.image.cache.disc.LocalPathTranslator;

/**
 * 任务输入参数类
 * 
 */
public class TaskInput implements Cloneable {
    public static final String AFTERPREFIX_SEP = "@";

    /** 资源标识：本地文件 */
    public static final int LOCAL = 1;
    /** 资源标识：远程文件 */
    public static final int REMOTE = 2;
    /** 资源标识：资源文件 */
    public static final int RES = 3;

    /**
     * Global fallback read by getDefaultCompressArgs; while it is null, a fresh ICON_MIDDLE /
     * RGB_565 instance is built on every call.
     */
    private static ImageCompressArgs DEFAULT_IMAGE_COMPRESS_ARGS = null;

    /**
     * 设置全局的默认尺寸。默认尺寸的优先级低于task中设置的尺寸。
     * 
     * @param args
     */
    public static void setImageCompressArgs(ImageCompressArgs args) {
        DEFAULT_IMAGE_COMPRESS_ARGS = args;
    }

    /** 重新定义的图片组标识。当它不为空时，图片 id 中 {@link #AFTERPREFIX_SEP} 之前的部分为原始图片 id */
    public String afterPrefix;

    /** 后处理动画，图片加载完成后使用 */
    public Animation anim;

    /** 回调处理函数 */
    public ImageReader.Callable callable;

    /** callableResult 是否覆盖result.bitmap */
    public boolean callableResultCanOverride;
    /**
     * 图片压缩的尺寸信息
     */
    ImageCompressArgs compressArgs;

    /** 新增图片不进内存缓存 */
    public boolean notCacheInMem;

    /** 不进行磁盘缓存 */
    public boolean notCacheToDisk;
    /** 扩展字段，为回调函数的处理提供数据 */
    public Object params;

    /** 默认图片id */
    private Object defBitmap;

    /** 出现异常时，使用的图片id */
    private Object errorBitmap;

    /** 执行模式 */
    public int executeMode = 1;

    /** 图片来源 */
    public int picSrc = REMOTE;

    public boolean memoryAccess = true;

    private LocalPathTranslator pathTranslator;

    private Bitmap.Config preferedConfig;

    private Progressable progressable;

    /** 图片 id，唯一标识一张图片 */
    private String imageId;

    /** 回调参数 */
    public Object pkg;

    /** 后处理 */
    public ImageTransformer transformer;

    /** 图片地址。一般为http或本地文件地址。如果为本地图片，需要指定 {@link #picSrc} 的值为 {@link #LOCAL} */
    public String uri;

    /** ImageLoader中对应的id，标识图片在哪里加载 */
    public int who;

    /**
     * 创建图片加载参数
     * 
     * @param uri
     *            图片地址。一般为http或本地文件地址。如果为本地图片，需要指定 {@link #picSrc} 的值为 {@link #LOCAL}
     * @param who
     * @param imageId
     */
    public TaskInput(String uri, int who, String imageId) {
        // Delegates with a null pkg.
        this(uri, who, imageId, null);
    }

    public TaskInput(String uri, int who, String imageId, Object pkg) {
        super();
        this.uri = uri;
        this.who = who;
        this.imageId = imageId;
        this.pkg = pkg;
    }

    public TaskInput() {

    }

    public static void setDefaultPathTranslator(LocalPathTranslator translator) {
        LOCAL_PATH_TRANSLATOR = translator;
    }

    /**
     * Static fallback returned by getLocalPathTranslator when this task has no translator of its
     * own.
     */
    private static LocalPathTranslator LOCAL_PATH_TRANSLATOR;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone already copies every field by value or reference, and the assignments below
        // repeat that. The exception is compressArgs, which receives the resolved args, so the
        // copy keeps them even if the global default changes later.
        TaskInput obj = (TaskInput) super.clone();
        obj.defBitmap = defBitmap;
        obj.errorBitmap = errorBitmap;
        obj.compressArgs = getCompressArgs();
        obj.params = params;
        obj.preferedConfig = preferedConfig;
        obj.anim = anim;
        obj.transformer = transformer;
        obj.pathTranslator = pathTranslator;
        return obj;
    }

    /** 任务输入通过图片id进行判定，当image id相同时，输入视为是同一组输入参数 */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof TaskInput) {
            TaskInput oo = (TaskInput) o;
            // If the other input has a null id, the check falls through to identity comparison, so
            // two distinct inputs without ids are never equal.
            if (oo.getImageId() != null) {
                return oo.getImageId().equals(getImageId());
            }
        }
        return super.equals(o);
    }

    public ImageCompressArgs getCompressArgs() {
        // Priority is task compressArgs, then getDefaultCompressArgs(). preferedConfig, when set,
        // goes into a copy, so the task's args and the shared default keep their own config.
        ImageCompressArgs compressArgs = this.compressArgs;
        if (compressArgs == null) {
            compressArgs = getDefaultCompressArgs();
        }
        if (preferedConfig != null) {
            // Example: with no task args and no global default, this builds ICON_MIDDLE with
            // preferedConfig in place of RGB_565.
            compressArgs = new ImageCompressArgs(compressArgs.getMode(), compressArgs.getValue(), preferedConfig);
        }
        return compressArgs;
    }

    /** 默认图片 id */
    public Object getDefaultBitmap() {
        return defBitmap;
    }

    /**
     * @return the defCompressArgs
     */
    public ImageCompressArgs getDefaultCompressArgs() {
        return DEFAULT_IMAGE_COMPRESS_ARGS != null ? DEFAULT_IMAGE_COMPRESS_ARGS : new ImageCompressArgs(
                ImageCompressArgs.CompressMode.ICON_MIDDLE, Bitmap.Config.RGB_565);
    }

    /** 返回出错时使用的图片 id */
    public Object getErrorBitmap() {
        return errorBitmap;
    }

    public String getImageId() {
        return imageId;
    }

    public LocalPathTranslator getLocalPathTranslator() {
        return pathTranslator == null ? LOCAL_PATH_TRANSLATOR : pathTranslator;
    }

    public Bitmap.Config getPreferedConfig() {
        return preferedConfig;
    }

    public Progressable getProgressable() {
        return progressable;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal ids give equal hashes, and without an id the identity hash
        // is used.
        return getImageId() == null ? super.hashCode() : getImageId().hashCode();
    }

    public String resolveRawImageId() {
        if (!TextUtils.isEmpty(afterPrefix)) {
            // Example: with afterPrefix set, id "photo@thumb" gives "photo" and "a@b@c" gives
            // "a@b". If there is no "@", or "@" is only at position 0, the full id comes back.
            // With afterPrefix empty the id is returned unchanged.
            int index = getImageId().lastIndexOf(AFTERPREFIX_SEP);
            return index > 0 ? getImageId().substring(0, index) : getImageId();
        }
        return getImageId();
    }

    public void setDefaultBitmap(Bitmap bm) {
        // defBitmap may hold a Bitmap, an Integer resource id or a Drawable, depending on which
        // setter ran last, so readers must check its type.
        defBitmap = bm;
    }

    public void setDefaultDrawable(int resId) {
        // Ids of zero or below are ignored, leaving the previous default image in place.
        if (resId > 0) {
            defBitmap = resId;
        }
    }

    public void setErrorBitmap(Bitmap bm) {
        errorBitmap = bm;
    }

    public void setErrorDrawable(int resId) {
        // Ids of zero or below are ignored, leaving the previous error image in place.
        if (resId > 0) {
            errorBitmap = resId;
        }
    }

    /** 设置图片 id，唯一标识不同的加载任务 */
    public TaskInput setImageId(String id) {
        // Returns this so calls can be chained. Changing the id also changes equals and hashCode,
        // so set it before the input goes into a hash-based collection.
        imageId = id;
        return this;
    }

    public void setLocalPathTranslator(LocalPathTranslator pathTranslator) {
        this.pathTranslator = pathTranslator;
    }

    public void setPreferedConfig(Bitmap.Config preferedConfig) {
        this.preferedConfig = preferedConfig;
    }

    public void setProgressable(Progressable progressable) {
        this.progressable = progressable;
    }

    /** 设置默认图片内容 */
    public void setDefaultDrawable(Drawable drawable) {
        defBitmap = drawable;
    }

    /** 设置出错时的图片内容 */
    public void setErrorDrawable(Drawable drawable) {
        errorBitmap = drawable;
    }
}
