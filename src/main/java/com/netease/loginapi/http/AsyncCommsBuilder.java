/*
 * Configures one asynchronous HTTP request and builds a URSAsyncHttpComms for it. When it is built
 * with a global builder name, it first copies the defaults of that named GlobalHttpBuilder's
 * default AsyncCommsBuilder, then takes the given origin and callback, and the fluent setters
 * adjust that copy. create(), reached through build, want or wantString, looks up the same global
 * builder again. It clones its HttpConfig, and hands both the resulting HttpCommsConfig and this
 * builder to the new comms.
 */
package com.netease.loginapi.http;

import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.http.impl.HttpCommsConfig;
import com.netease.loginapi.http.impl.URSAsyncHttpComms;
import com.netease.urs.android.http.HttpConfig;

import java.util.HashSet;

public class AsyncCommsBuilder extends HttpCommsBuilder<AsyncHttpComms, AsyncCommsBuilder> {

    /**
     * Receives onSuccess or onError for the request; it is never copied from the global defaults.
     */
    private AsyncHttpComms.AsyncCommsCallback callback;
    private Object tag;
    private Progress progress;
    private URLBuilder urlBuilder;
    private int minInterval;

    private String httpProtocol;
    /**
     * Null until addPretask runs or defaults are copied; being a HashSet, it drops a pretask equal
     * to one already held, which for AbstractPretask means the same getAPI().
     */
    private HashSet<Pretask> pretasks;

    /**
     * Kept apart from the superclass's URSAPIBuilder field: the override below writes only here,
     * and the overridden getter reads only here.
     */
    private URSAPIBuilder ursApiBuilder2;
    private boolean parallel;

    /**
     * Starts true; notInterruptCallback is the only way to change it, and nothing sets it back.
     */
    private boolean callbackInterruptable = true;
    private AsyncHttpErrorInterrupter errorInterrupter;
    private AsyncHttpSucessInterrupter successInterrupter;

    /**
     * 不关联全局Builder，也不应用全局默认配置
     */
    public AsyncCommsBuilder() {
        // Null name, so applyGlobalDefaults is skipped; buildComms still calls obtain(null), which
        // a HashMap accepts as a key.
        super(null);
    }

    public AsyncCommsBuilder(String globalBuilderName, int from, AsyncHttpComms.AsyncCommsCallback callback) {
        super(globalBuilderName);
        // Defaults are applied before from and callback are set, so the from passed here overrides
        // the copied one.
        applyGlobalDefaults();
        this.from = from;
        this.callback = callback;
    }

    /**
     * @deprecated 使用{@link #clearPretasks()}
     */
    @Deprecated
    public AsyncCommsBuilder clearConditions() {
        return clearPretasks();
    }

    public AsyncCommsBuilder clearPretasks() {
        if (pretasks != null) {
            pretasks.clear();
        }
        return this;
    }

    /**
     * Copies tag, parallel, URL builder, protocol, progress, minInterval, pretasks and both
     * interrupters on top of what copyFrom takes. The callback, callbackInterruptable and the
     * URSAPIBuilder stay as they are. It does nothing when no global builder or no default async
     * builder is registered under the name.
     */
    private void applyGlobalDefaults() {
        if(getGlobalHttpBuilder() != null) {
            AsyncCommsBuilder defAsyncCommsBuilder = getGlobalHttpBuilder().getDefAsyncCommsBuilder();
            if (defAsyncCommsBuilder != null) {
                copyFrom(defAsyncCommsBuilder);
                tag = defAsyncCommsBuilder.tag;
                parallel = defAsyncCommsBuilder.parallel;
                urlBuilder = defAsyncCommsBuilder.urlBuilder;
                httpProtocol = defAsyncCommsBuilder.httpProtocol;
                progress = defAsyncCommsBuilder.getProgress();
                minInterval = defAsyncCommsBuilder.getMinInterval();
                // A new set, so later addPretask calls here leave the default builder's set
                // unchanged; the Pretask objects themselves are shared.
                pretasks = defAsyncCommsBuilder.getPretasks() == null ? null : new HashSet<Pretask>(
                        defAsyncCommsBuilder.getPretasks());
                setSuccessInterrupter(defAsyncCommsBuilder.getSuccessInterrupter());
                setErrorInterrupter(defAsyncCommsBuilder.getErrorInterrupter());
            }
        }
    }

    public Object getTag() {
        return tag;
    }

    public AsyncCommsBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    /**
     * 异常截拦器
     */
    public AsyncHttpErrorInterrupter getErrorInterrupter() {
        return errorInterrupter;
    }

    public AsyncCommsBuilder setErrorInterrupter(AsyncHttpErrorInterrupter errorInterrupter) {
        this.errorInterrupter = errorInterrupter;
        return this;
    }

    public AsyncHttpSucessInterrupter getSuccessInterrupter() {
        return successInterrupter;
    }

    /**
     * 回调过程是否可以被拦截器中断
     */
    public boolean isCallbackInterruptable() {
        return callbackInterruptable;
    }

    /**
     * One-way switch: once called, isCallbackInterruptable returns false for this builder.
     */
    public AsyncCommsBuilder notInterruptCallback() {
        callbackInterruptable = false;
        return this;
    }

    public AsyncCommsBuilder setSuccessInterrupter(
            AsyncHttpSucessInterrupter successInterrupter) {
        this.successInterrupter = successInterrupter;
        return this;
    }

    /**
     * 从URSAPIBuilder处获取进度回调和最小执行间隔
     */
    @Override
    public AsyncCommsBuilder setURSAPIBuilder(URSAPIBuilder apiBuilder) {
        ursApiBuilder2 = apiBuilder;
        // Overwrites progress and minInterval from the API builder, so setProgress or
        // setMinInterval calls made earlier are lost and later calls win; a null builder changes
        // nothing.
        applyApiBuilder(apiBuilder);
        return this;
    }

    @Override
    public URSAPIBuilder getURSAPIBuilder() {
        return ursApiBuilder2;
    }

    /**
     * 最小执行间隔
     * @param minInterval (ms)
     */
    public AsyncCommsBuilder setMinInterval(int minInterval) {
        this.minInterval = minInterval;
        return this;
    }

    public int getMinInterval() {
        return this.minInterval;
    }

    private void applyApiBuilder(URSAPIBuilder apiBuilder) {
        if (apiBuilder != null) {
            progress = apiBuilder.getProgress();
            // For example, an API builder whose getMinInterval() is 500 sets this builder's
            // interval to 500 ms.
            setMinInterval(apiBuilder.getMinInterval());
        }
    }

    public AsyncCommsBuilder setProgress(Progress progress) {
        this.progress = progress;
        return this;
    }

    public Progress getProgress() {
        return this.progress;
    }

    @Override
    public int getFrom() {
        return from;
    }

    public AsyncCommsBuilder setFrom(int from) {
        this.from = from;
        return this;
    }

    public AsyncCommsBuilder setURLBuilder(URLBuilder urlBuilder) {
        this.urlBuilder = urlBuilder;
        return this;
    }

    public URLBuilder getURLBuilder() {
        return this.urlBuilder;
    }

    public AsyncHttpComms.AsyncCommsCallback getCallback() {
        return this.callback;
    }

    public AsyncCommsBuilder setCallback(AsyncHttpComms.AsyncCommsCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * 设置为可并行
     */
    public AsyncCommsBuilder parallel() {
        // One-way: nothing here resets parallel to false once set.
        this.parallel = true;
        return this;
    }
    
    /**
     * @return 是否可并发执行
     */
    public boolean isParallel() {
        return this.parallel;
    }

    /**
     * @param pretask 不能重复添加
     */
    public AsyncCommsBuilder addPretask(Pretask pretask) {
        // Created lazily on the first add.
        if (pretasks == null) {
            pretasks = new HashSet<Pretask>();
        }
        pretasks.add(pretask);
        return this;
    }

    /**
     * Returns the live set, not a copy, and null when no pretask was ever added or copied.
     */
    public HashSet<Pretask> getPretasks() {
        return pretasks;
    }

    /**
     * 设置单个请求的协议，仅支持“http”或“https”，其他值被忽略
     */
    public AsyncCommsBuilder setHttpProtocal(String protocal) {
        // Case-sensitive exact match: "HTTPS", null or any other value leaves the previous
        // protocol in place.
        if ("http".equals(protocal) || "https".equals(protocal)) {
            this.httpProtocol = protocal;
        }
        return this;
    }

    public String getHttpProtocal() {
        return httpProtocol;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone is shallow, so the clone shares the pretask set, headers, log and other
        // referenced objects with this builder.
        return super.clone();
    }

    protected AsyncHttpComms buildComms() {
        // Looked up again at build time, so a GlobalHttpBuilder saved after this builder was made
        // still supplies the base config, even though its defaults were never copied.
        GlobalHttpBuilder globalHttpBuilder = GlobalHttpBuilder.obtain(getHttpGlobalBuilderName());
        // getHttpConfig hands back a clone, so the global builder's stored config object is not
        // shared with this request.
        HttpConfig baseConfig = globalHttpBuilder == null ? null : globalHttpBuilder.getHttpConfig();

        HttpCommsConfig config = new HttpCommsConfig(baseConfig, this);
        return new URSAsyncHttpComms(config, this);
    }

    @Override
    protected AsyncHttpComms create() {
        return buildComms();
    }
}
