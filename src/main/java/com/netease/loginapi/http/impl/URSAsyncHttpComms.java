/*
 * Runs one HTTP request off the calling thread and reports the outcome through the callbacks held
 * by an AsyncCommsBuilder. The get and post methods resolve an API path to a full URL and wrap it
 * in a DefaultRequestBundle. request(Request) then starts the task with comms, request and builder
 * as its three arguments. doInBackground runs pretasks, reads through HttpComms and returns either
 * the result or a URSException rather than throwing. onPostExecute then picks the success or error
 * path.
 */
package com.netease.loginapi.http.impl;

import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.AsyncCommsBuilder;
import com.netease.loginapi.http.AsyncHttpComms;
import com.netease.loginapi.http.HttpComms;
import com.netease.loginapi.http.Pretask;
import com.netease.loginapi.http.PretaskResultReceiver;
import com.netease.loginapi.http.Request;
import com.netease.loginapi.http.URLBuilder;
import com.netease.loginapi.http.refactor.error.local.HttpIOError;
import com.netease.loginapi.util.CompatibleAsyncTask;
import com.netease.loginapi.util.DeviceInfo;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.NameValuePair;
import com.netease.urs.android.http.utils.parameter.library.Parameterizable;

import java.util.HashSet;
import java.util.List;

public class URSAsyncHttpComms extends CompatibleAsyncTask<Object, Integer, Object> implements AsyncHttpComms {
    
    /**
     * Last request started; onPostExecute hands it to the success or error interrupter.
     */
    private Request mReqBundle;
    private AsyncCommsBuilder mBuilder;
    private HttpComms mComms;
    
    /**
     * Shared fallback that getURL uses whenever the builder supplies no URLBuilder.
     */
    private static URLBuilder sDefaultURLBuilder = new DefaultURLBuilder();
    
    public URSAsyncHttpComms(HttpComms comms, AsyncCommsBuilder builder) {
        mComms = comms;
        mBuilder = builder;
    }
    
    @Override
    public void get(String url, List<NameValuePair> params) {
        request(HttpMethod.GET, getURL(url), params);
    }

    @Override
    public void get(String url, Parameterizable params) {
        request(HttpMethod.GET, getURL(url), params);
    }

    @Override
    public void post(String url, Object params) {
        request(HttpMethod.POST, getURL(url), params);
    }

    @Override
    public void request(HttpMethod method, String url, Object params) {
        Request reqBundle = new DefaultRequestBundle(method, url, params);
        request(reqBundle);
    }
    
    @Override
    public void request(Request reqBundle) {
        mReqBundle = reqBundle;
        
        // Copies the request's result type only when the builder has no result symbol yet, so a
        // symbol already set on the builder wins.
        if (mBuilder.getResultSymbol() == null) {
            mBuilder.setResultType(mReqBundle.getResultType());
        }
        
        // Parallel builders run on the shared thread pool, others through execute; the argument
        // order must match the positional casts in doInBackground.
        if (mBuilder.isParallel()) {
            executeOnExecutor(THREAD_POOL_EXECUTOR, mComms, mReqBundle, mBuilder);
        } else {
            execute(mComms, mReqBundle, mBuilder);
        }
    }
    
    private String getURL(String apiPath) {
        URLBuilder builder = null;
        if (mBuilder.getURLBuilder() == null) {
            builder = sDefaultURLBuilder;
        } else {
            builder = mBuilder.getURLBuilder();
        }
        
        // Only the exact string "http" selects a plain URL; any other value, null included, yields
        // the HTTPS form.
        if ("http".equals(mBuilder.getHttpProtocal())) {
            return builder.getURL(apiPath);
        } else {
            return builder.getHttpsURL(apiPath);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // No progress is triggered when the device check refuses it, even if the builder has a
        // progress object.
        if (!DeviceInfo.canShowProgress(URSdk.getContext())) {
            return;
        }
        
        if (mBuilder != null && mBuilder.getProgress() != null) {
            mBuilder.getProgress().onProgress();
        }
    }
    

    @Override
    public Object doInBackground(Object... params) {
        long startTime = System.currentTimeMillis();
        AsyncCommsBuilder builder = null;
        boolean waitMinInterval = true;
        try {
            // Guards the positional casts below; a wrong count comes back as an HttpIOError
            // through the URSException catch.
            if (params.length != 3) {
                throw new HttpIOError(HttpIOError.ILLEGAL_HTTP_TASK_PARAMS, "The params for doInBackground is invalid");
            }
            HttpComms comms = (HttpComms) params[0];
            Request reqBundle = (Request) params[1];
            builder = (AsyncCommsBuilder) params[2];
            
            HttpMethod method = reqBundle.getHttpMethod();
            String url = reqBundle.getURL();
            Object reqParams = reqBundle.getParams();
            
            // 执行前置任务
            HashSet<Pretask> pretaskSet = builder.getPretasks();
            // Pretasks run one by one on this thread before the read, in HashSet order, which is
            // unspecified; when the parameters accept results, each result is applied under that
            // pretask's API key.
            if (pretaskSet != null) {
                for (Pretask pretask : pretaskSet) {
                    Object result = pretask.execute();
                    if (reqParams instanceof PretaskResultReceiver) {
                        ((PretaskResultReceiver) (reqParams)).applyTaskResult(
                                pretask.getAPI(), result);
                    }
                }
            }   
            Object object = comms.read(method, url, reqParams);
            return object;
        } catch (URSException e) {
            // errors with code 2000 are returned without waiting for the minimum interval
            waitMinInterval = e.getCode() != 2000;
            return e;
        } catch (Exception e) {
            // Any other failure is converted and returned, so onPostExecute always receives errors
            // as a result value.
            URSException remoteException = URSException.from(e);
            return remoteException;
        }  finally {
            if (builder != null) {
                long duration = System.currentTimeMillis() - startTime;
                // Pads fast requests up to the minimum interval: with a 500 ms minimum and a read
                // taking 120 ms, the thread sleeps 380 ms before the result is delivered.
                if (waitMinInterval && duration < builder.getMinInterval()) {
                    try {
                        Thread.sleep(builder.getMinInterval() - duration);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    @Override
    public void onPostExecute(Object result) {
        if (result instanceof URSException) {
            if (mBuilder == null) {
                return;
            }
            if (mBuilder.getProgress() != null) {
                mBuilder.getProgress().onDone(false);
            }
            // An interrupter returning true consumes the error and the callback is skipped;
            // progress has already been told onDone(false).
            if (mBuilder.getErrorInterrupter() != null
                    && mBuilder.getErrorInterrupter().handleError(
                            mReqBundle, (URSException) result, mBuilder, mBuilder.getFrom(), mBuilder.getTag())) {
                return;
            }
            if (mBuilder.getCallback() != null) {
                mBuilder.getCallback().onError((URSException)result, mBuilder, mBuilder.getFrom(), mBuilder.getTag());
            }
        } else {
            if (mBuilder == null) {
                return;
            }
            if (mBuilder.getProgress() != null) {
                mBuilder.getProgress().onDone(true);
            }
            // Same order as the error path: progress first, then an interrupter that may consume
            // the result before the callback.
            if (mBuilder.getSuccessInterrupter() != null
                    && mBuilder.getSuccessInterrupter().handleSuccess(
                            mReqBundle, result, mBuilder, mBuilder.getFrom(), mBuilder.getTag())) {
                return;
            }
            if (mBuilder.getCallback() != null) {
                mBuilder.getCallback().onSuccess(result, mBuilder, mBuilder.getFrom(), mBuilder.getTag());
            }
        }
    }
    
    @Override
    public void onCancelled() {
        // Cancellation reuses the error path with a fixed URSException, so onError also covers
        // cancelled requests.
        onPostExecute(new URSException(
                2000, 
                2100, 
                "The request task is cancelled"));
    }
}
