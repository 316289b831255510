/*
 * Holds the parameters of one image request: source uri, the image id that serves as cache key and
 * identity, placeholders, compression settings, caching flags, a transformer, progress reporting
 * and local path translation. Two static defaults, compression args and a local path translator,
 * are set through static setters and used by every input that has no value of its own.
 * getCompressArgs and getLocalPathTranslator resolve the instance value first and fall back to the
 * static default. equals and hashCode go by the image id when it is set, and clone resolves
 * compression args at the moment of cloning.
 */
package com.netease.loginapi.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.animation.Animation;

import com.netease.loginapi.image.cache.disc.LocalPathTranslator;

/** 图片请求输入参数<p>
 * 提供了uri、imgid以及参数对象
 */
public class TaskInput implements Cloneable{
	private String imageId;
	/**
	 * Source location of the image; the constructors store it as given.
	 */
	public String uri;
	/** 参数包 */
	public Object pkg;
	/** 参数，可以不提供 */
	public Object params;
	/** 标记是请求的哪一张图片*/ 
	public int who;
	/** 图片加载中默认显示图片 */
	private Object defBitmap;
	/** 图片加载失败默认显示图片*/
	private Object errorBitmap;
	/** 请求参数处理接口 */
	public ImageReader.Callable callable;
	
	/** 执行模式, 默认为1 */
	public int executeMode = 1;
	/** 取自何处, 1=本地(local), 2=网络(remote), 3=资源(non remote) */
	public int picSrc = REMOTE;

	/** 本地来源 */
	public static final int LOCAL = 1;
	/** 远程获取 */
	public static final int REMOTE = 2;
	/** 资源来源 */
	public static final int RES = 3;

    /** 图片压缩参数 */
    ImageCompressArgs compressArgs;
    
    /**
     * Shared fallback for inputs without their own compressArgs; while null,
     * getDefaultCompressArgs builds an ICON_MIDDLE / RGB_565 instance on each call.
     */
    private static ImageCompressArgs DEFAULT_IMAGE_COMPRESS_ARGS = null;
    private static LocalPathTranslator LOCAL_PATH_TRANSLATOR = null;
	
    /** 缓存图片时是否不存储到磁盘 */
    public boolean notCacheToDisk;
    /** 缓存图片时是否不存储到内存 */
    public boolean notCacheInMem;
    /** 是否允许图片回调结果可以修改*/
    public boolean callableResultCanOverride;
    
    /**
     * When set, getCompressArgs returns a copy of the resolved args that carries this config
     * instead of its own.
     */
    private Bitmap.Config preferedConfig;
    
    /** 动画 */
    public Animation anim;
    
    /** 是否访问内存缓存, 默认访问内存缓存 */
    public boolean memoryAccess = true;
    
    /**
     * Separator between the raw id and a suffix; resolveRawImageId cuts at its last occurrence.
     */
    public static final String AFTERPREFIX_SEP = "@";
    
    /** 后缀, 生成缓存图片时附加 */
    public String afterPrefix;
    
    /** 图片变换处理 */
    public ImageTransformer transformer;
    
    private Progressable progressable;
    private LocalPathTranslator pathTranslator;
    
    public static void setImageCompressArgs(ImageCompressArgs rgs){
    	DEFAULT_IMAGE_COMPRESS_ARGS = rgs;
    }
    
    public static void setDefaultPathTranslator(LocalPathTranslator translator) {
    	LOCAL_PATH_TRANSLATOR = translator;
    }
    
    /** 解析实际的imageId */
    public String resolveRawImageId() {
	    // The suffix is stripped only when afterPrefix is non-empty. For example, id "abc@small"
	    // gives pos 3 and returns "abc".
	    if(!TextUtils.isEmpty(afterPrefix)){
            int pos = getImageId().lastIndexOf(AFTERPREFIX_SEP);
            // A separator at index 0, as in "@x", or no separator at all returns the whole id
            // unchanged.
            if(pos > 0) {
                return getImageId().substring(0, pos);
            }
        }
	    return getImageId();
    }
    
    public TaskInput setImageId(String imageId){
		this.imageId = imageId;
		return this;
	}
    
    public String getImageId(){
		return imageId;
	}
    
    public ImageCompressArgs getCompressArgs(){
    	ImageCompressArgs c;
    	// Instance args win; otherwise the static default or a freshly built ICON_MIDDLE / RGB_565
    	// instance is used.
    	if(compressArgs == null){
    		c = getDefaultCompressArgs();
    	}else{
    		c = compressArgs;
    	}
    	// The preferred config goes into a copy, so the static default shared by every input keeps
    	// its own.
    	if(preferedConfig != null) {
    		c = new ImageCompressArgs(c.getMode(), c.getValue(), preferedConfig);
    	}
    	return c;
    }
    
    public void setDefaultDrawable(int resId) {
    	// The resource id is boxed into defBitmap. Zero or negative ids are ignored and keep the
    	// previous placeholder, so defBitmap may hold an Integer, a Drawable or a Bitmap.
    	if(resId > 0) {
    		defBitmap = resId;
    	}
    }
    
    public void setDefaultDrawable(Drawable d) {
    	defBitmap = d;
    }
    
    public void setDefaultBitmap(Bitmap b) {
    	defBitmap = b;
    }
    
    public Bitmap.Config getPreferedConfig() {
		return preferedConfig;
	}
    
    public void setPreferedConfig(Bitmap.Config preferedConfig) {
		this.preferedConfig = preferedConfig;
	}
    
    public void setErrorDrawable(int resId) {
    	// Same rule as the default placeholder: non-positive ids leave errorBitmap unchanged.
    	if(resId > 0) {
    		errorBitmap = resId;
    	}
    }
    
    public void setErrorDrawable(Drawable d) {
    	errorBitmap = d;
    }
    
    public void setErrorBitmap(Bitmap b){
    	errorBitmap = b;
    }
    
    public Object getDefaultBitmap(){
    	return defBitmap;
    }
    
    public Object getErrorBitmap(){
    	return errorBitmap;
    }
    
    public void setProgressable(Progressable s) {
    	progressable = s;
    }
    
    public Progressable getProgressable() {
    	return progressable;
    }
    
    public void setLocalPathTranslator(LocalPathTranslator t) {
    	pathTranslator = t;
    }
    
    public LocalPathTranslator getLocalPathTranslator() {
    	// A per-input translator overrides the static default set by setDefaultPathTranslator.
    	return pathTranslator == null ? LOCAL_PATH_TRANSLATOR : pathTranslator;
    }

	@Override
	public int hashCode() {
		// Without an id, the identity hash is used, matching the identity fallback in equals.
		return getImageId() == null ? super.hashCode() : getImageId().hashCode();
	}
	
	@Override
	public boolean equals(Object o) {
		if(o != null && o instanceof TaskInput){
			TaskInput i = (TaskInput)o;
			// Two inputs are equal when the other's id is non-null and equals this id; otherwise
			// only the same object is equal.
			if(i.getImageId() != null){
				return i.getImageId().equals(getImageId());
			}
		}
		return super.equals(o);
	}
	
	public ImageCompressArgs getDefaultCompressArgs(){
		return DEFAULT_IMAGE_COMPRESS_ARGS==null ? new ImageCompressArgs(ImageCompressArgs.CompressMode.ICON_MIDDLE, Bitmap.Config.RGB_565) : DEFAULT_IMAGE_COMPRESS_ARGS;
	}

    @Override
    public Object clone() throws CloneNotSupportedException {
    	TaskInput c = (TaskInput)super.clone();
    	c.defBitmap = defBitmap;
    	c.errorBitmap = errorBitmap;
    	// super.clone already copies every field shallowly. Here compressArgs instead receives the
    	// resolved value, so the clone keeps concrete args even if the static default or
    	// preferedConfig changes later.
    	c.compressArgs = getCompressArgs();
    	c.params = params;
    	c.preferedConfig = preferedConfig;
    	c.anim = anim;
    	c.transformer = transformer;
    	c.pathTranslator = pathTranslator;
    	return c;
    }

	public TaskInput() { }

    /**
     * Same as the four-argument constructor with no parameter package.
     */
    public TaskInput(String uri, int who, String imageId) {
    	this(uri, who, imageId, null);
    }
    
    public TaskInput(String uri, int who, String imageId, Object pkg) {
    	this.uri = uri;
    	this.who = who;
    	this.imageId = imageId;
    	this.pkg = pkg;
    }
}
