/*
 * Buffers behavior-tracking log entries in memory and uploads them in batches over HTTP. log()
 * turns each object into a string and queues it. Once ten entries are queued, it calls
 * flushLogs(). The DelayTask built with this tracker as its callback drives handleMessage, which
 * flushes and then reschedules itself. flushLogs() posts a copy of the queue and sets the
 * uploading flag, so only one request runs at a time. On success the sent entries are removed, and
 * on failure they stay for the next attempt. The queue and the flag are only touched while holding
 * this instance's lock.
 */
package com.netease.urs.android.accountmanager.tools;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.netease.am.expose.URSException;
import com.netease.am.http.AsyncCommsBuilder;
import com.netease.am.http.HttpContext;
import com.netease.am.http.ResponseReader;
import com.netease.am.http.refactor.error.local.HttpIOError;
import com.netease.urs.android.accountmanager.AppEnv;
import com.netease.urs.android.accountmanager.library.RespBehaviorLog;
import com.netease.urs.android.accountmanager.library.req.ReqBehaviorLog;
import com.netease.urs.android.accountmanager.tools.http.AsyncHttpCallback;
import com.netease.urs.android.accountmanager.tools.http.error.AppSvrError;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.HttpResponse;
import com.netease.urs.android.http.Json;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ray.toolkit.pocketx.tool.DelayTask;
import ray.toolkit.pocketx.tool.json.LiteJson;

/**
 * 用户行为埋点服务
 */
public class BehaviorTracker implements Handler.Callback {

    public final static String logLabel = "埋点";
    /**
     * Created when the class loads, so the constructor's first schedule happens then, before any
     * caller asks for the instance.
     */
    private static BehaviorTracker INSTANCE = new BehaviorTracker();

    public static BehaviorTracker getInstance() {
        return INSTANCE;
    }

    private BehaviorTracker() {
        flushTask.schedule(FLUSH_INTERVAL_MILLIS);
    }

    /**
     * If an upload fails while more entries than this are queued, the whole queue is discarded.
     */
    private final static int MAX_CACHED_LOGS = 30;//最大运行缓存多少条LOG
    private final static int FLUSH_BATCH_SIZE = 10;//多少条LOG上传一次
    private final static int FLUSH_INTERVAL_MILLIS  = (int) TimeUnit.MINUTES.toMillis(2);//多长时间上传一次

    private List<String> pendingLogs = new ArrayList<>();
    private DelayTask flushTask = new DelayTask(this);
    private boolean uploading;

    /**
     * Strings are used as they are, Json objects via toJson(), and any other non-null object via
     * LiteJson. A null stays null and is never queued. The serialized string is returned whether
     * or not it was queued.
     */
    public synchronized String log(Object logObject) {
        String sLogObject = null;
        if (logObject instanceof String) {
            sLogObject = (String) logObject;
        } else if (logObject instanceof Json) {
            sLogObject=((Json) logObject).toJson();
        } else if(logObject != null){
            sLogObject = LiteJson.toJson(logObject);
        }

        // In a debug environment nothing is queued or uploaded, but the caller still gets the
        // serialized string.
        if (AppEnv.isDebugEnv()) {//调试模式下不进行埋点
            return sLogObject;
        }
        if (!TextUtils.isEmpty(sLogObject)) {
            pendingLogs.add(sLogObject);
        }

        // The tenth queued entry triggers a flush. If an upload is already running, flushLogs
        // returns at once and the entries wait for a later call.
        if (pendingLogs.size() >= FLUSH_BATCH_SIZE) {
            flushLogs();
        }

        return sLogObject;
    }

    public synchronized void flushLogs() {
        // An empty queue sends nothing. The uploading check stops a second request from sending
        // entries that are already in flight.
        if (pendingLogs.size() == 0 || uploading) {
            return;
        }
        // The count is captured because log() may append while the request runs. For example, if
        // 10 are sent and 3 arrive meanwhile, success clears only the first 10 and the 3 remain.
        final int sentCount = pendingLogs.size();
        uploading = true;

        try {
            // The request body gets a fresh ArrayList copy of the queue, so later appends do not
            // change what this request sends.
            Http.newAsyncBuilder(new AsyncHttpCallback() {
                @Override
                public void onSuccess(Object response, AsyncCommsBuilder builder, int requestCode, Object o3) {
                    synchronized (BehaviorTracker.this) {
                        pendingLogs.subList(0, sentCount).clear();
                        uploading = false;
                    }
                }

                @Override
                public void onError(URSException error, AsyncCommsBuilder builder, int requestCode, Object o3) {
                    synchronized (BehaviorTracker.this) {
                        uploading = false;
                        // A failed upload keeps the entries for retry. Once more than thirty have
                        // piled up, they are all dropped so the queue cannot grow without limit.
                        if (pendingLogs.size() > MAX_CACHED_LOGS ) {
                            pendingLogs.clear();
                        }
                    }
                }
            }).setResponseReader(new RespReaderImpl())
                    .notInterruptCallback()
                    .want(String.class)
                    .request(HttpMethod.POST, AppEnv.serverUrl("http://factor.accounts.example/customers/access"), new ReqBehaviorLog(new ArrayList<String>(pendingLogs)));

        } catch (Exception e) {
            // If building or sending throws right away, no callback will reset the flag, so it is
            // cleared here; otherwise every later flush would be skipped.
            uploading = false;
            e.printStackTrace();
        }

    }

    @Override
    public boolean handleMessage(Message message) {
        // Flushes first, then arms the next run two minutes later, so the periodic upload keeps
        // repeating.
        flushLogs();
        flushTask.schedule(FLUSH_INTERVAL_MILLIS);
        return false;
    }

    /**
     * Reads the response body as UTF-8 JSON into RespBehaviorLog. Only result code 201 is
     * accepted. An empty body, an unparseable body or any other code raises an error, and every
     * exception is wrapped through URSException.from.
     */
    private class RespReaderImpl implements ResponseReader {

        @Override
        public Object read(HttpContext context, HttpResponse response) throws URSException {
            try {
                String responseAsString = response.getResponseAsString("utf-8");
                if (TextUtils.isEmpty(responseAsString)) {
                    throw new HttpIOError(2109, "Response is empty");
                }
                RespBehaviorLog result = LiteJson.fromJson(responseAsString, RespBehaviorLog.class);
                if (result == null) {
                    throw new HttpIOError(2106, "Parse response fail");
                }
                if (result.getResult() == 201) {
                    return result;
                } else {
                    //log upload fail
                    throw new AppSvrError(result.getResult(), "log upload fail", responseAsString);
                }
            } catch (Exception e) {
                throw URSException.from(e);
            }
        }
    }
}
