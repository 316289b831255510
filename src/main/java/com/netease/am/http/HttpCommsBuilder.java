/*
 * Collects the settings of one HTTP call in a fluent builder and turns them into a product of type
 * T through the abstract create(). Every setter returns the builder cast to Self, so a subclass
 * that names itself as Self keeps its own type through a chain. Subclasses seed defaults by
 * calling copyFrom with a template builder, callers then adjust fields, and build(), want() or
 * wantString() end the chain. The global builder is looked up again by the stored name each time
 * it is needed.
 */
package com.netease.am.http;

import com.netease.am.expose.Getter;
import com.netease.am.expose.MethodReserved;
import com.netease.am.expose.URSAPIBuilder;
import com.netease.urs.android.http.Compress;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.message.BasicHttpHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * http请求辅助器
 */
public abstract class HttpCommsBuilder<T, Self> implements Cloneable, MethodReserved {

    /**
     * 网络请求 id
     */
    protected int from = -1;
    /**
     * 接受的 ResponseCode，在该数组中的 ResponseCode 都是合法的，其余的都是不合法的
     */
    private int[] acceptCode;
    /**
     * {@link ResponseReader}
     */
    private ResponseReader reader;
    /**
     * {@link ResponseReaderPicker}
     */
    private ResponseReaderPicker readerPicker;
    /**
     * 返回值格式
     */
    protected Object resultType;
    /**
     * http 头信息
     */
    private List<Header> headers;

    /**
     * 压缩方式
     */
    private Compress compress;

    /**
     * 调试日志
     */
    private CommsLog commsLog;
    /**
     * Mock 结果
     */
    private Object mockResult;
    /**
     * 是否模拟结果
     */
    private boolean mockEnabled;

    /**
     * 每次网络请求都要传递的配置信息
     */
    private HttpConfig httpConfig;

    /**
     * 发起请求的 API 构建者
     */
    private URSAPIBuilder ursApiBuilder;

    /**
     * 全局库生成器的名字
     */
    private String httpGlobalBuilderName;

    /**
     * Copies the id, accepted codes, reader, reader picker, compression, headers, mock flag and
     * the log from a template. Result type, mock result, HTTP config, API builder and global name
     * are left as they are, and a null template changes nothing.
     */
    protected final void copyFrom(HttpCommsBuilder builder) {
        if (builder == null) {
            return;
        }
        from = builder.from;
        setAcceptCode(builder.getAcceptCode());
        setResponseReader(builder.getReader());
        setResponseReaderPicker(builder.getReaderPicker());
        enableCompress(builder.compress);
        // The header list gets its own ArrayList, so headers added here do not appear in the
        // template's list; the Header objects themselves are shared.
        headers = builder.getHeaders() == null ? null : new ArrayList<Header>(builder.getHeaders());
        setMockEnabled(builder.mockEnabled);
        // The template's log is replaced by its clone() result rather than the same object; when
        // the template has no log, the current one is kept.
        if (builder.getCommsLog() != null) {
            setCommsLog(builder.getCommsLog().clone());
        }
    }

    /**
     * Only stores the name; defaults are copied in by subclass constructors such as
     * SyncCommsBuilder's.
     */
    public HttpCommsBuilder(String name) {
        httpGlobalBuilderName = name;
    }

    public HttpCommsBuilder<T, Self> addHeader(String name, String value) {
        // The list is created lazily with room for five entries, and a header that contains()
        // already finds is not added again.
        if (headers == null) {
            headers = new ArrayList<Header>(5);
        }

        BasicHttpHeader header = new BasicHttpHeader(name, value);
        if (!headers.contains(header)) {
            headers.add(header);
        }
        return this;
    }

    public T build() {
        // Same as create(); the result type stays whatever was set before.
        return create();
    }

    public Self disableCommsLog(int ... points) {
        // Does nothing when no log exists yet, so disabling before any enable has no effect.
        if (commsLog != null) {
            commsLog.disable(points);
        }

        return (Self)this;
    }

    public Self enableCommsLog(int ... points) {
        // The first call creates the log with the given points; later calls add points to the
        // existing log.
        if (commsLog == null) {
            this.commsLog = new CommsLog(points);
        } else {
            commsLog.enable(points);
        }
        return (Self)this;
    }

    /**
     * 设置请求参数的压缩方式.
     * @param compress 压缩工具
     */
    public Self enableCompress(Compress compress) {
        this.compress = compress;
        return (Self)this;
    }

    public int[] getAcceptCode() {
        return acceptCode;
    }

    public CommsLog getCommsLog() {
        return commsLog;
    }

    public Compress getCompress() {
        return compress;
    }

    public int getFrom() {
        return from;
    }

    /**
     * 获取全局的 builder
     * @return 全局的 builder
     */
    public GlobalHttpBuilder getGlobalHttpBuilder() {
        return GlobalHttpBuilder.obtain(httpGlobalBuilderName);
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public HttpConfig getHttpConfig() {
        return httpConfig;
    }

    public String getHttpGlobalBuilderName() {
        return httpGlobalBuilderName;
    }

    public Object getMockResult() {
        // A Getter mock is evaluated on every call, so each read can yield a new value; any other
        // object is returned as stored.
        return mockResult instanceof Getter ? ((Getter)mockResult).get() : mockResult;
    }

    public ResponseReader getReader() {
        return reader;
    }

    public ResponseReaderPicker getReaderPicker() {
        return readerPicker;
    }

    public Class<?> getResultClass() {
        // Returns null when the result type is not a Class; getResultSymbol returns the raw value
        // in every case.
        if(resultType instanceof Class){
            return (Class<?>) resultType;
        }
        return null;
    }

    public Object getResultSymbol() {
        return resultType;
    }

    public URSAPIBuilder getURSAPIBuilder() {
        return ursApiBuilder;
    }

    public boolean isLogPointEnabled(int point) {
        return commsLog == null ? false : commsLog.isEnabled(point);
    }

    public boolean isMockEnabled() {
        // Both the flag and a non-null mock result are required, so setMock(true, null) leaves
        // mocking off.
        return mockEnabled && mockResult != null;
    }

    protected abstract T create();

    public Self setAcceptCode(int ... code) {
        acceptCode = code;
        return (Self)this;
    }

    public Self setCommsLog(CommsLog commsLog) {
        this.commsLog = commsLog;
        return (Self)this;
    }

    public Self setHttpConfig(HttpConfig httpConfig) {
        this.httpConfig = httpConfig;
        return (Self)this;
    }

    public Self setMock(boolean enabled, Object mockResult) {
		setMockEnabled(enabled);
		setMockResult(mockResult);
        return (Self)this;
    }
	/**
	 * 设置是否开启 mock
	 */
	public Self setMockEnabled(boolean enabled) {
		this.mockEnabled = enabled;
        return (Self)this;
	}
	/**
	 * 设置模拟返回的数据
	 */
	public Self setMockResult(Object mockResult) {
		this.mockResult = mockResult;
        return (Self)this;
	}

    /**
     * 设置返回值读取方式
     * @param reader ResponseReader{@link ResponseReader}
     */
    public Self setResponseReader(ResponseReader reader) {
        this.reader = reader;
        return (Self)this;
    }

    /**
     * 设置返回值读取方式的选择器
     * @param readerPicker ResponseReaderPicker{@link ResponseReaderPicker}
     */
    public Self setResponseReaderPicker(ResponseReaderPicker readerPicker) {
        this.readerPicker = readerPicker;
        return (Self)this;
    }

    /**
     * 设置请求返回的结果类型
     * @param resultType 结果类型描述
     */
    public Self setResultType(Object resultType) {
        this.resultType = resultType;
        return (Self)this;
    }

    /**
     * {@link com.netease.am.expose.URSAPI} 构建者
     */
    public Self setURSAPIBuilder(URSAPIBuilder builder) {
        this.ursApiBuilder = builder;
        return (Self)this;
    }

    /**
     * 请求返回 Object 结果
     */
    public T want(Object resultType) {
        // Sets the result type and builds in one step, so create() sees the new type.
        this.resultType = resultType;
        return create();
    }

    /**
     * 请求返回 String 结果
     */
    public T wantString() {
        // Shortcut for want(String.class).
        this.resultType = String.class;
        return create();
    }
}
