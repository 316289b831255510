/*
 * Configures and creates asynchronous HTTP communicators. Constructing with an application name
 * first copies the defaults from that name's GlobalHttpBuilder, then applies the caller's from and
 * callback. Setters then adjust pretasks, interrupters, protocol, progress and interval. create
 * looks up the named GlobalHttpBuilder for a copy of the HttpConfig, builds a URSHttpComms from it
 * and this builder, and wraps that in URSAsyncHttpComms. setURSAPIBuilder copies progress and
 * minimum interval from the API-level builder, so a later setter call overrides it.
 */
package com.netease.am.http;

import com.netease.am.expose.Progress;
import com.netease.am.expose.URSAPIBuilder;
import com.netease.am.http.AsyncHttpComms.AsyncCommsCallback;
import com.netease.am.http.impl.URSAsyncHttpComms;
import com.netease.am.http.impl.URSHttpComms;

import java.util.HashSet;

/**
 * 异步Builder
 */
public class AsyncCommsBuilder extends HttpCommsBuilder<AsyncHttpComms, AsyncCommsBuilder> {

    /**
     * Null until addPretask runs or defaults are copied. Duplicates are collapsed by equals and
     * hashCode.
     */
    private HashSet<Pretask> pretasks;
    private AsyncCommsCallback callback;
    /**
     * Holds only "http", "https" or null, because setHttpProtocal rejects any other value.
     */
    private String httpProtocal;
    private URLBuilder urlBuilder;
    private Object tag;
    private Progress progress;
    /**
     * Milliseconds, matching what URSAPIBuilder stores after its toMillis conversion.
     */
    private int minInterval;
    private URSAPIBuilder ursapiBuilder;
    /**
     * True by default: callbacks go through the interrupters unless notInterruptCallback clears
     * this.
     */
    private boolean callbackInterruptable = true;
    private AsyncHttpErrorInterrupter errorInterrupter;
    private AsyncHttpSucessInterrupter successInterrupter;
    private boolean parallel;

    private void applyGlobalDefaults() {
        // With no global builder, or one without a default async builder, the fields keep their
        // Java defaults.
        if (getGlobalHttpBuilder() != null) {
            AsyncCommsBuilder def = getGlobalHttpBuilder().getDefAsyncCommsBuilder();
            if (def != null) {
                copyFrom(def);
                tag = def.tag;
                parallel = def.parallel;
                urlBuilder = def.urlBuilder;
                httpProtocal = def.httpProtocal;
                progress = def.getProgress();
                minInterval = def.getMinInterval();
                // Copied into a new set so that addPretask or clearPretasks on this builder leaves
                // the shared default's set untouched.
                pretasks = def.getPretasks() == null ? null : new HashSet<>(def.getPretasks());
                // callback, callbackInterruptable and ursapiBuilder are not copied from the
                // default; the constructor assigns callback right after this runs.
                setSuccessInterrupter(def.getSuccessInterrupter());
                setErrorInterrupter(def.getErrorInterrupter());
            }
        }
    }

    /**
     * 添加一个前盯条件
     *
     * @param pretask 前盯条件
     * @return 异步Builder本身
     */
    public AsyncCommsBuilder addPretask(Pretask pretask) {
        // Created lazily, so getPretasks returns null until the first add.
        if (pretasks == null) {
            pretasks = new HashSet<Pretask>();
        }
        pretasks.add(pretask);
        return this;
    }

    /**
     * 清除所有的前盯条件
     *
     * @return 异步Builder本身
     */
    @Deprecated
    public AsyncCommsBuilder clearConditions() {
        return clearPretasks();
    }

    /**
     * 清除所有的前盯条件
     *
     * @return 异步Builder本身
     */
    public AsyncCommsBuilder clearPretasks() {
        // Empties the set but keeps it, so getPretasks returns an empty set rather than null
        // afterwards.
        if (pretasks != null) {
            pretasks.clear();
        }
        return this;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 获取回调函数
     *
     * @return 回调函数
     */
    public AsyncCommsCallback getCallback() {
        return callback;
    }

    public AsyncHttpErrorInterrupter getErrorInterrupter() {
        return errorInterrupter;
    }

    @Override
    public int getFrom() {
        return from;
    }

    public String getHttpProtocal() {
        return httpProtocal;
    }

    public int getMinInterval() {
        return minInterval;
    }

    public HashSet<Pretask> getPretasks() {
        return pretasks;
    }

    public Progress getProgress() {
        return progress;
    }

    public AsyncHttpSucessInterrupter getSuccessInterrupter() {
        return successInterrupter;
    }

    public Object getTag() {
        return tag;
    }

    public URLBuilder getURLBuilder() {
        return urlBuilder;
    }

    @Override
    public URSAPIBuilder getURSAPIBuilder() {
        return ursapiBuilder;
    }

    public boolean isCallbackInterruptable() {
        return callbackInterruptable;
    }

    public boolean isParallel() {
        return parallel;
    }

    /**
     * 设置不在调用回调的时候拦截, 默认是将回调先拦截给前置过滤器, 再传给回调;<br/>
     * 如果不想被拦截, 可以设置不被拦截
     *
     * @return
     */
    public AsyncCommsBuilder notInterruptCallback() {
        this.callbackInterruptable = false;
        return this;
    }

    /**
     * 设置成可以并行的异步请求
     */
    public AsyncCommsBuilder parallel() {
        this.parallel = true;
        return this;
    }

    /**
     * 设置异步的回调函数
     *
     * @param callback 成功或者失败
     * @return 异步Builder本身
     */
    public AsyncCommsBuilder setCallback(AsyncCommsCallback callback) {
        this.callback = callback;
        return this;
    }

    public AsyncCommsBuilder setErrorInterrupter(AsyncHttpErrorInterrupter errorInterrupter) {
        this.errorInterrupter = errorInterrupter;
        return this;
    }

    public AsyncCommsBuilder setFrom(int from) {
        this.from = from;
        return this;
    }

    /**
     * 设置请求使用的协议
     *
     * @param httpProtocal 只允许设置http/https
     * @return
     */
    public AsyncCommsBuilder setHttpProtocal(String httpProtocal) {
        // Any other value, for example "ftp" or null, is ignored silently and the previous
        // protocol stays in place.
        if ("http".equals(httpProtocal) || "https".equals(httpProtocal))
            this.httpProtocal = httpProtocal;
        return this;
    }

    /**
     * 设置等待时间
     * 主要用于防止无意义的重复请求
     *
     * @param minIntervalMs 请求发送的最小时间间隔。单位：毫秒
     * @return 异步Builder
     */
    public AsyncCommsBuilder setMinInterval(int minIntervalMs) {
        this.minInterval = minIntervalMs;
        return this;
    }

    /**
     * 设置进度条
     *
     * @param progress 进度条
     * @return 异步Builder本身
     */
    public AsyncCommsBuilder setProgress(Progress progress) {
        this.progress = progress;
        return this;
    }

    public AsyncCommsBuilder setSuccessInterrupter(AsyncHttpSucessInterrupter interrupter) {
        this.successInterrupter = interrupter;
        return this;
    }

    /**
     * 设置标志位<br/>
     *
     * @param tag 标志位
     * @return 异步Builder本身
     */
    public AsyncCommsBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public AsyncCommsBuilder setURLBuilder(URLBuilder builder) {
        this.urlBuilder = builder;
        return this;
    }

    @Override
    public AsyncCommsBuilder setURSAPIBuilder(URSAPIBuilder ursapiBuilder) {
        this.ursapiBuilder = ursapiBuilder;
        // Overwrites progress and minInterval with the URSAPIBuilder's values, including a null
        // progress. Calling setProgress afterwards wins.
        applyUrsapiBuilder(ursapiBuilder);
        return this;
    }

    public AsyncCommsBuilder() {
        // Passes a null application and skips applyGlobalDefaults, so every field starts at its
        // Java default.
        super(null);
    }

    public AsyncCommsBuilder(String application, int from, AsyncCommsCallback callback) {
        super(application);
        // Must run before from and callback are assigned so that the caller's arguments override
        // the defaults.
        applyGlobalDefaults();
        this.from = from;
        this.callback = callback;
    }

    /**
     * 创建一个实例
     *
     * @return AsyncHttpComm
     */
    @Override
    protected AsyncHttpComms create() {
        // obtain returns null for an unregistered name. URSHttpComms then receives a null config
        // rather than a shared one.
        GlobalHttpBuilder def = GlobalHttpBuilder.obtain(getHttpGlobalBuilderName());
        // getHttpConfig hands out a clone, so each communicator gets its own config object.
        URSHttpComms comms = new URSHttpComms(def == null ? null : def.getHttpConfig(), this);
        return new URSAsyncHttpComms(comms, this);
    }

    /**
     * A null builder changes nothing.
     */
    private void applyUrsapiBuilder(URSAPIBuilder builder) {
        if (builder != null) {
            this.progress = builder.getProgress();
            setMinInterval(builder.getMinInterval());
        }
    }
}
