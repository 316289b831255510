/*
 * Runs one HTTP request off the calling thread and reports the outcome through the callbacks held
 * by an AsyncCommsBuilder. get, post and the three-argument request wrap their arguments in a
 * SimpleReqBundle. request(HttpReqBundle) stores the bundle, packs comms, bundle and builder into
 * an argument array, and starts the task. doInBackground runs the builder's pretasks, calls
 * HttpComms.read, turns any failure into a URSException result, and pads the run to the builder's
 * minimum interval. onPostExecute then closes the progress and hands the result to an interrupter
 * or to the callback.
 */
package com.netease.am.http.impl;

import com.netease.am.AMURSdk;
import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.am.http.AsyncHttpComms;
import com.netease.am.http.HttpComms;
import com.netease.am.http.HttpReqBundle;
import com.netease.am.http.Pretask;
import com.netease.am.http.TaskResultApplicable;
import com.netease.am.http.URLBuilder;
import com.netease.am.http.refactor.error.local.HttpIOError;
import com.netease.am.util.CompatibleAsyncTask;
import com.netease.am.util.Devices;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.HashSet;
import java.util.List;

public class URSAsyncHttpComms extends
        CompatibleAsyncTask<Object, Integer, Object> implements
        AsyncHttpComms {
    /**
     * Shared by every instance; used whenever the builder supplies no URLBuilder.
     */
    private static URLBuilder sDefaultURLBuilder = new URSURLBuilder();
    private HttpComms mComms;
    private AsyncCommsBuilder mBuilder;
    /**
     * Set by request and read again in onPostExecute, so the interrupters receive the same bundle
     * that was sent.
     */
    private HttpReqBundle mReqBundle;

    public URSAsyncHttpComms(HttpComms comms, AsyncCommsBuilder builder) {
        super();
        mComms = comms;
        mBuilder = builder;
    }

    private String getURL(String urlSuffix) {
        URLBuilder builder = mBuilder.getURLBuilder() == null ? sDefaultURLBuilder
                : mBuilder.getURLBuilder();
        // Any protocol other than exactly "http", including null, yields the HTTPS form of the
        // URL.
        return "http".equals(mBuilder.getHttpProtocal()) ? builder
                .getURL(urlSuffix) : builder.getHttpsURL(urlSuffix);
    }

    @Override
    public void get(String reqPath, List<NameValuePair> params) {
        String url = getURL(reqPath);
        request(HttpMethod.GET, url, params);
    }

    @Override
    protected void onCancelled() {
        // A cancelled task is reported as an error with code 2000, so progress and the error
        // callback follow the same path as a failed request.
        onPostExecute(new URSException(2000, 2100,
                "The request task is cancelled"));
    }

    @Override
    protected Object doInBackground(Object... params) {
        long startTime = System.currentTimeMillis();
        AsyncCommsBuilder builder = null;
        // errors with code 2000 return without waiting for the min interval
        boolean waitForMinInterval = true;
        try {
            // The array must hold comms, bundle and builder in exactly that order, as request
            // builds it; any other length becomes error 2111.
            if (params.length != 3) {
                throw new HttpIOError(2111,
                        "The params for doInBackground is invalid");
            }
            HttpComms comms = (HttpComms) params[0];
            HttpReqBundle httpReqBundle = (HttpReqBundle) params[1];
            builder = (AsyncCommsBuilder) params[2];
            HttpMethod method = httpReqBundle.getHttpMethod();
            String url = httpReqBundle.getURL();
            Object requestParams = httpReqBundle.getParams();

            // 前置任务
            HashSet<Pretask> mPretasks = builder.getPretasks();
            // Pretasks run one after another on the background thread before the request; a
            // HashSet has no defined iteration order, so their relative order is not fixed.
            if (mPretasks != null) {
                for (Pretask pretask : mPretasks) {
                    Object result = pretask.execute();
                    // A pretask result is handed to the request parameters, keyed by the pretask's
                    // API, only when the parameters implement TaskResultApplicable; otherwise the
                    // result is dropped.
                    if (requestParams instanceof TaskResultApplicable) {
                        ((TaskResultApplicable) requestParams).applyResult(
                                pretask.getAPI(), result);
                    }
                }
            }

            return comms.read(method, url, requestParams);
        } catch (URSException e) {
            // A URSException with code 2000 is returned at once and skips the minimum-interval
            // wait below.
            waitForMinInterval = e.getCode() != 2000;
            return e;
        } catch (Exception e) {
            // Any other exception is wrapped, so onPostExecute only has to tell a URSException
            // from a success value.
            return URSException.from(e);
        }
        // in case user has set the time-limit of the progress,
        // sleep until the minimum interval has passed.
        finally {
            // builder stays null if the argument check failed, and then no wait happens.
            if (builder != null) {
                long diff = System.currentTimeMillis() - startTime;
                if (waitForMinInterval && diff < builder.getMinInterval()) {
                    // Example: with a minimum interval of 800 ms and a request that took 300 ms,
                    // the thread sleeps 500 ms; an interrupt just ends the wait early.
                    long sleepTime = builder.getMinInterval() - diff;
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {

        if (result instanceof URSException) {
            // Progress is closed before the interrupter runs, so it is closed even when the
            // interrupter consumes the error.
            if (mBuilder != null) {
                if (mBuilder.getProgress() != null) {
                    mBuilder.getProgress().onDone(false);
                }
                // An interrupter that returns true takes over the error, and onError is not
                // called.
                if (mBuilder.getErrorInterrupter() != null
                        && mBuilder.getErrorInterrupter().handleError(
                                mReqBundle, (URSException) result, mBuilder,
                                mBuilder.getFrom(), mBuilder.getTag())) {
                    return;
                }
                if (mBuilder.getCallback() != null)
                    mBuilder.getCallback().onError((URSException) result,
                            mBuilder, mBuilder.getFrom(), mBuilder.getTag());
            }
        } else {
            if (mBuilder != null) {
                if (mBuilder.getProgress() != null) {
                    mBuilder.getProgress().onDone(true);
                }
                // Same rule on success: a true from the success interrupter suppresses onSuccess.
                if (mBuilder.getSuccessInterrupter() != null
                        && mBuilder.getSuccessInterrupter().handleSuccess(
                                mReqBundle, result, mBuilder, mBuilder.getFrom(),
                                mBuilder.getTag())) {
                    return;
                }
                if (mBuilder.getCallback() != null)
                    mBuilder.getCallback().onSuccess(result, mBuilder,
                            mBuilder.getFrom(), mBuilder.getTag());
            }
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The progress indicator starts only when the device reports a network; without one the
        // task still runs, and the failure arrives through onPostExecute.
        if (Devices.isNetworkAvailable(AMURSdk.getContext())) {
            if (mBuilder != null && mBuilder.getProgress() != null) {
                mBuilder.getProgress().onProgress();
            }
        }
    }

    @Override
    public void post(String reqPath, Object httpEntity) {
        String url = getURL(reqPath);
        request(HttpMethod.POST, url, httpEntity);
    }

    @Override
    public void request(HttpMethod httpMethod, String url, Object params) {
        request(new SimpleReqBundle(httpMethod, url, params));
    }

    @Override
    public void request(HttpReqBundle httpReqBundle) {
        mReqBundle = httpReqBundle;
        // 依据顺序获取result type
        if (mBuilder.getResultSymbol() == null) {
            mBuilder.setResultType(mReqBundle.getResultType());
        }
        Object args[] = new Object[] { mComms, mReqBundle, mBuilder };
        // Parallel tasks go to the thread-pool executor; the rest use the plain execute path.
        if (mBuilder.isParallel()) {
            executeOnExecutor(THREAD_POOL_EXECUTOR, args);
        } else {
            execute(args);
        }
    }

    @Override
    public void get(String urlSuffix, Parameterizable parameterObject) {
        String url = getURL(urlSuffix);
        request(HttpMethod.GET, url, parameterObject);
    }
}
