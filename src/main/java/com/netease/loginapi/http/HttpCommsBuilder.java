package com.netease.loginapi.http;

import com.netease.loginapi.expose.Getter;
import com.netease.loginapi.expose.MethodReserved;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.urs.android.http.Compress;
import com.netease.urs.android.http.Header;
import com.netease.urs.android.http.HttpConfig;
import com.netease.urs.android.http.message.BasicHttpHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the product that create() returns, and Self is the concrete builder type that the fluent
 * setters return through an unchecked cast.
 */
public abstract class HttpCommsBuilder<T, Self> implements MethodReserved, Cloneable {

    /**
     * -1 until it is set or copied from another builder.
     */
    protected int from = -1;

    /**
     * Either a Class or some other type symbol; getResultClass returns it only when it is a Class.
     */
    protected Object resultType;

    private CommsLog commsLog;

	/**
	 * The varargs array is stored and copied by reference, so builders filled through copyFrom
	 * share it.
	 */
	private int[] acceptCodes;
    private ResponseReaderPicker responseReaderPicker;
    private ResponseReader responseReader;

    private List<Header> headers;

    private HttpConfig httpConfig;

    private Object mockResult;
    /**
     * Mocking is active only while this flag is set and a mock result is present; see
     * isMockEnabled.
     */
    private boolean mockEnabled;

    /** 解压缩 */
    private Compress compress;

    private URSAPIBuilder ursApiBuilder;

    private String globalBuilderName;

    public HttpCommsBuilder(String globalBuilderName) {
        this.globalBuilderName = globalBuilderName;
    }

    public String getHttpGlobalBuilderName() {
        return globalBuilderName;
    }

    public int getFrom() {
        return from;
    }

    /**
     * Sets the result type to String and builds at once, so it must be the last call in a chain.
     */
    public T wantString() {
        resultType = String.class;
        return create();
    }

    public T want(Object type) {
        resultType = type;
        return create();
    }

    public T build() {
        return create();
    }

    public Self setResultType(Object resultType) {
        this.resultType = resultType;
        // The cast holds only if each subclass passes its own type as Self, as AsyncCommsBuilder
        // does.
        return (Self) this;
    }

    public Self setHttpConfig(HttpConfig httpConfig) {
        this.httpConfig = httpConfig;
        return (Self) this;
    }

    public HttpConfig getHttpConfig() {
        return this.httpConfig;
    }
    
    public Self setResponseReaderPicker(ResponseReaderPicker picker) {
		this.responseReaderPicker = picker;
		return (Self) this;
	}
    
    public ResponseReaderPicker getReaderPicker() {
    	return this.responseReaderPicker;
    }

    public Self setAcceptCode(int... acceptCodes) {
        this.acceptCodes = acceptCodes;
        return (Self) this;
    }

    public Self setResponseReader(ResponseReader reader) {
        this.responseReader = reader;
        return (Self) this;
    }

    public Self setURSAPIBuilder(URSAPIBuilder builder) {
        ursApiBuilder = builder;
        return (Self) this;
    }

    public Self setMockEnabled(boolean enabled) {
        this.mockEnabled = enabled;
        return (Self) this;
    }

    /**
     * 若mock结果是{@link Getter}，返回它提供的值
     */
    public Object getMockResult() {
        // A Getter is asked on every call, so each read can give a fresh value, whereas a plain
        // object is returned as is.
        if (mockResult instanceof Getter) {
            return ((Getter) mockResult).get();
        }
        return this.mockResult;
    }

    public boolean isMockEnabled() {
        // For example, setMockEnabled(true) with no result still gives false until setMockResult
        // supplies a non-null value.
        return mockEnabled && mockResult != null;
    }

    public Self setMock(boolean enabled, Object result) {
        setMockEnabled(enabled);
        setMockResult(result);
        return (Self) this;
    }

    public Self setMockResult(Object result) {
        this.mockResult = result;
        return (Self) this;
    }

    public CommsLog getCommsLog() {
        return commsLog;
    }

    public Self setCommsLog(CommsLog log) {
        this.commsLog = log;
        return (Self) this;
    }

    public Self enableCommsLog(int... log) {
        // Creates the log lazily on first use, enabling only the given points; a point takes
        // effect only after GLOBAL_LOG is also enabled.
        if (commsLog == null)
            commsLog = new CommsLog(log);
        else
            commsLog.enable(log);
        return (Self) this;
    }

    public Self disableCommsLog(int... log) {
        // Does nothing while no log exists.
        if (commsLog != null)
            commsLog.disable(log);
        return (Self) this;
    }
    
    public boolean isLogPointEnabled(int logPoint) {
        // False when there is no log, and also when GLOBAL_LOG is off, even if the point itself is
        // set.
        return commsLog != null && commsLog.isEnabled(logPoint);
    }
    
    /**
     * 从另一个构建器复制通用配置
     */
    protected final void copyFrom(HttpCommsBuilder from) {
        if (from != null) {
            this.from = from.from;
            setAcceptCode(from.getAcceptCode());
            setResponseReader(from.getReader());
            setResponseReaderPicker(from.getReaderPicker());
            enableCompress(from.compress);

            // A new list, so later addHeader calls here leave the source's headers unchanged; the
            // Header objects are shared.
            this.headers = from.getHeaders() == null ? null : new ArrayList(from.getHeaders());
            // Only the flag is copied, not the result, so isMockEnabled stays false until this
            // builder gets its own mock result.
            setMockEnabled(from.mockEnabled);
            // The log is cloned so the two builders can change points separately; when the source
            // has no log, this builder keeps its own.
            if (from.getCommsLog() != null) {
                setCommsLog(from.getCommsLog().clone());
            }
        }
    }
    
    public Self enableCompress(Compress compress) {
        this.compress = compress;
        return (Self) this;
    }

    public Compress getCompress() {
        return compress;
    }

    public ResponseReader getReader() {
        return responseReader;
    }

    public int[] getAcceptCode() {
        return acceptCodes;
    }

    public URSAPIBuilder getURSAPIBuilder() {
        return ursApiBuilder;
    }

    /**
     * Returns HttpCommsBuilder rather than Self, so a chain continued after it loses the
     * subclass's methods unless it is cast back.
     */
    public HttpCommsBuilder<T, Self> addHeader(String header, String value) {
        if (headers == null) {
            headers = new ArrayList<Header>(5);
        }
        BasicHttpHeader runtimeHeader = new BasicHttpHeader(
                header, value);
        // Skips a header that the list already holds, as judged by the header's equals.
        if (! headers.contains(runtimeHeader)) {
            headers.add(runtimeHeader);
        }
        return this;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    /**
     * 取得结果类型信息<br>
     * 可能为空
     * @return
     */
    public Class<?> getResultClass() {
        if (resultType instanceof Class) {
            return (Class<?>) resultType;
        }
        return null;
    }

    public Object getResultSymbol() {
        return resultType;
    }

    public GlobalHttpBuilder getGlobalHttpBuilder() {
        // Looks the name up on every call and returns null when nothing is saved under it.
        return GlobalHttpBuilder.obtain(globalBuilderName);
    }

    protected abstract T create();
}
