/*
 * Stores SDK log records in a local SQLite table and uploads them in batches from one background
 * thread. Callers post work through `enqueueLog` and `requestForceUpload`; `handleMessage`
 * dispatches four message codes: 1 writes a row, 2 uploads every row, 3 deletes uploaded rows and
 * 4 is a repeating 10-minute upload. Each upload pass increments every row's counter, sends the
 * decoded records encrypted, and on a success callback queues deletion of exactly the ids it sent.
 * The `uploading` flag is shared between the passes and the HTTP callbacks, so a pass is skipped
 * while it is set. `open` must run before any queued message is handled.
 */
package com.netease.urs.modules.sdklog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.netease.android.extension.servicekeeper.master.IServiceKeeperMaster;
import com.netease.urs.callback.InternalCallback;
import com.netease.urs.err.URSException;
import com.netease.urs.ext.http.XHttpClient;
import com.netease.urs.ext.http.XRequest;
import com.netease.urs.modules.security.EncryptionInfo;
import com.netease.urs.modules.security.ISecurityModule;
import com.netease.urs.utils.ExtensionUtil;
import com.netease.urs.utils.HexUtil;
import com.netease.urs.utils.LogcatUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SDK日志的本地存储与上传
 *
 */
class SDKLogSqlHandler implements Handler.Callback {
  // 日志上传间隔为10分钟
  private static final int LOG_INTERVAL = 10 * 60 * 1000;
  // 上传次数超过10次的日志直接删除；本地日志达到10条时触发上传
  private static final int LOG_UPLOAD_CEILING = 10;
  // 数据库最多存储1000条日志，超出的旧日志被删除
  private static final int LOG_RECORD_CEILING = 1000;
  /**
   * 数据库
   */
  private static SQLiteDatabase database;
  /**
   * 正在进行上传
   */
  private volatile boolean uploading;
  /**
   * 服务管理器
   */
  private final IServiceKeeperMaster serviceKeeper;
  /**
   * HTTP网络请求
   */
  private final XHttpClient httpClient;
  /**
   * 实例名
   */
  private final String instanceName;
  /**
   * 日志处理线程
   */
  private final HandlerThread handlerThread;
  /**
   * Bound to the handler thread's looper with this object as callback, so every posted message is
   * processed one at a time, in posting order, on that background thread.
   */
  private final Handler handler;

  private final Context context;


  /**
   * The thread starts here, so `enqueueLog` can queue messages before `open` has opened the
   * database.
   */
  public SDKLogSqlHandler(Context context, IServiceKeeperMaster serviceKeeper, String instanceName,
                          XHttpClient httpClient) {
    this.serviceKeeper = serviceKeeper;
    this.httpClient = httpClient;
    this.instanceName = instanceName;
    this.context = context;
    this.handlerThread = createHandlerThread();
    handler = new Handler(handlerThread.getLooper(), this);
  }

  private HandlerThread createHandlerThread() {
    // 初始化子线程
    HandlerThread ht = new HandlerThread("UrsLogHandlerThread-" + instanceName,
        Process.THREAD_PRIORITY_BACKGROUND);
    // Started before returning because `HandlerThread.getLooper()` returns null for a thread that
    // has not been started, which would break the `Handler` built in the constructor.
    ht.start();
    return ht;
  }

  /**
   * Posts code 4 after `LOG_INTERVAL`; case 4 calls this again, so one call sets up a repeating
   * upload every 10 minutes until the looper quits.
   */
  private void scheduleCleanup() {
    if (handler != null) {
      Message msg = Message.obtain();
      msg.what = 4;
      handler.sendMessageDelayed(msg, LOG_INTERVAL);
    }
  }

  /**
   * Assigns the static database, so all instances share the most recently opened one; it then
   * queues an immediate upload of leftover rows and starts the periodic cycle.
   */
  public synchronized void open() {
    synchronized (this) {
      SDKLogSQLiteOpenHelper db = new SDKLogSQLiteOpenHelper(context, instanceName);
      database = db.getWritableDatabase();
      requestForceUpload();
      scheduleCleanup();
    }
  }

  /**
   * Quitting the looper drops messages still queued, so logs posted but not yet written are lost
   * on close.
   */
  public synchronized void close() {
    synchronized (this) {
      if (handlerThread != null) {
        handlerThread.quit();
      }
      if (database != null) {
        database.close();
      }
    }
  }

  /**
   * 按消息类型写入、上传或清除日志
   *
   * @param msg A {@link Message Message} object
   */
  @Override
  public boolean handleMessage(@NonNull Message msg) {
    // Codes not listed here are consumed and ignored, because the method returns true for every
    // message.
    switch (msg.what) {
      case 1:
        writeLog(msg);
        break;
      case 2: {
        forceAllUploads(msg);
        break;
      }
      case 3: {
        clearLogs(msg);
        break;
      }
      case 4: {
        // Re-armed before the upload so the cycle continues whatever the pass does.
        scheduleCleanup();
        forceAllUploads(msg);
        break;
      }
    }
    return true;
  }

  void requestForceUpload() {
    // 上报当前数据库中，所有日志
    if (handler != null) {
      Message msg = Message.obtain();
      msg.what = 2;
      handler.sendMessage(msg);
    }
  }

  /**
   * Runs on the handler thread; rows are read, counted and handed to `upload` inside one
   * transaction, and the rows themselves are deleted later by a code-3 message, not here.
   */
  private synchronized void forceAllUploads(Message msg) {
    if (uploading) {
      return;
    }
    synchronized (SDKLogSqlHandler.database) {
      if (!database.isOpen()) {
        return;
      }
      database.beginTransaction();
      Cursor cursor = null;
      try {
        // 保证日志上传次数不超过上限
        database.delete("log", "upload_count > " + LOG_UPLOAD_CEILING, null);
        cursor = database.rawQuery("select * from log", null);
        List<String> logs = new ArrayList<>();
        Set<Long> logIds = new HashSet<>();
        if (cursor != null) {
          while (cursor.moveToNext()) {
            logs.add(cursor.getString(cursor.getColumnIndex("log_json")));
            logIds.add(cursor.getLong(cursor.getColumnIndex("log_id")));
          }
        }
        if (logs.size() > 0) {
          // 上传次数自增
          database.execSQL("update log set upload_count = upload_count + 1");
          upload(logs, logIds);
        }
        database.setTransactionSuccessful();
      } catch (Exception e) {
        LogcatUtils.errorWithThrowable("forceAllUploads:" + msg.obj + " " + e.getMessage(), e);
      } finally {
        if (cursor != null) {
          cursor.close();
        }
        try {
          database.endTransaction();
        } catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * Inserts one record, trims the table to its newest rows and asks for an upload once enough rows
   * are waiting.
   */
  private synchronized void writeLog(Message msg) {
    if (!database.isOpen()) {
      return;
    }
    if (msg.obj == null) {
      LogcatUtils.error("msg obj is null");
      return;
    }
    database.beginTransaction();
    Cursor cursor = null;
    try {
      ContentValues values = new ContentValues();
      // Stored Base64-encoded (UTF-8, no line wrapping); `upload` reverses this exact encoding.
      values.put(
          "log_json",
          Base64.encodeToString(msg.obj.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)
      );
      values.put("log_time", System.currentTimeMillis());
      database.insert("log", null, values);
      // 保证数据库最多存储1000条记录
      database.execSQL("delete from log where (select count(log_id) from log) > " + LOG_RECORD_CEILING + " and log_id in " + "(select log_id from log order by log_time desc limit (select count(log_id) from log) offset " + LOG_RECORD_CEILING + ")");
      if (!uploading) {
        cursor = database.rawQuery("select count(log_id) from log", null);
        if (cursor != null) {
          cursor.moveToFirst();
          // The upload is posted, not run inline, so it executes after this transaction commits;
          // for example, the 10th stored row triggers a pass.
          if (cursor.getInt(0) >= LOG_UPLOAD_CEILING) {
            requestForceUpload();
          }
        }
      }
      database.setTransactionSuccessful();
    } catch (Exception e) {
      LogcatUtils.errorWithThrowable("writeLog:" + msg.obj + " " + e.getMessage(), e);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
      try {
        database.endTransaction();
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Empty or null strings are rejected here, so `writeLog` only receives a non-empty JSON string.
   */
  void enqueueLog(String json) {
    if (TextUtils.isEmpty(json)) {
      LogcatUtils.error("json is empty!");
      return;
    }
    if (handler != null) {
      Message msg = Message.obtain();
      msg.what = 1;
      msg.obj = json;
      handler.sendMessage(msg);
    }
  }

  /**
   * Deletion is posted so that it runs on the handler thread, serialized with writes and uploads.
   */
  private void requestClear(Set<Long> logIds) {
    if (handler != null) {
      Message msg = Message.obtain();
      msg.what = 3;
      msg.obj = logIds;
      handler.sendMessage(msg);
    }
  }

  /**
   * Deletes only the ids that a successful upload sent; rows written after that pass began are
   * kept.
   */
  private synchronized void clearLogs(Message msg) {
    if (msg == null || !(msg.obj instanceof Set)) {
      return;
    }
    //noinspection unchecked
    Set<Long> logIds = (Set<Long>) msg.obj;
    LogcatUtils.error("Clear logIds:" + logIds);
    if (logIds.size() == 0) {
      LogcatUtils.error("Clear logIds:the set of log ids is empty");
      return;
    }
    if (!database.isOpen()) {
      return;
    }
    database.beginTransaction();
    try {
      StringBuilder idStringBuilder = new StringBuilder();
      for (long l : logIds) {
        idStringBuilder.append(l).append(",");
      }
      // Drops the trailing comma, so ids {3, 7} give "3,7" and the clause becomes `log_id in
      // (3,7)`.
      String idString = idStringBuilder.substring(0, idStringBuilder.length() - 1);
      database.delete("log", "log_id in (" + idString + ")", null);
      LogcatUtils.error("Clear log: 完成");
      database.setTransactionSuccessful();
    } catch (Exception e) {
      LogcatUtils.errorWithThrowable("clear:异常" + e.getMessage(), e);
    } finally {
      try {
        database.endTransaction();
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Sends the batch through `httpClient` and clears `uploading` in both callbacks, and in the
   * catch if building or sending throws.
   */
  private synchronized void upload(List<String> logs, final Set<Long> logIds) {
    if (logs.size() > 0) {
      JSONArray array = new JSONArray();
      for (String json : logs) {
        try {
          // A record that fails to decode or parse is left out of the array, but its id stays in
          // `logIds`, so it is still deleted when the upload succeeds.
          array.put(new JSONObject(new String(
              Base64.decode(json, Base64.NO_WRAP),
              StandardCharsets.UTF_8)));
        } catch (Exception ignored) {
        }
      }
      try {
        uploading = true;
        final XRequest request = new XRequest()
            .setUri(Uri.parse("https://factor.reg.example/customers/access"))
            .appendErrorCodes(201)
            .putAllFields(buildUploadParams(array, instanceName))
            .putHeader("Content-Type", "application/json; charset=UTF-8")
            .putHeader("Content-Encoding", "gzip").post();
        httpClient.execute(request, new InternalCallback<Object>(Object.class) {
          @Override
          public void deliverResult(int inCode, Object result) {
            uploading = false;
            LogcatUtils.error("日志上传成功----------");
            // Only this path removes uploaded rows; on error they stay and are retried on a later
            // pass until the counter ceiling removes them.
            requestClear(logIds);
          }

          @Override
          public void deliverError(URSException e) {
            uploading = false;
            LogcatUtils.error("日志上传失败----------");
            e.printStackTrace();
          }
        });
      } catch (Exception e) {
        uploading = false;
        e.printStackTrace();
      }
    }
  }

  /**
   * Builds the request body. `index_1` holds the instance name. `index_2` holds the SM4 key and
   * IV, each encrypted with the error-log key, hex-encoded and joined as "k1=…&k2=…". `index_3`
   * holds the SM4-encrypted JSON array.
   */
  private Map<String, Object> buildUploadParams(JSONArray array, String app) throws URSException {
    Map<String, Object> list = new HashMap<>();
    list.put("index_1", app);// 产品标识
    String encryptedData = "";
    // If any encryption step throws, `index_2` is missing and `index_3` is sent as an empty
    // string.
    try {
      ISecurityModule provider = ExtensionUtil.getSecurityModule(serviceKeeper);
      EncryptionInfo encryptionInfo = provider.encryptSm4(array.toString());
      encryptedData = encryptionInfo.getEncryptedData();
      list.put("index_2", "k1=" + HexUtil.stringToHex(provider.encryptWithErrorLogKey(encryptionInfo.getKey()))
          + "&k2=" + HexUtil.stringToHex(provider.encryptWithErrorLogKey(encryptionInfo.getIv())));
    } catch (Exception e) {
      e.printStackTrace();
    }
    // 错误跟踪日志加密信息
    list.put("index_3", encryptedData);
    Map<String, Object> param = new HashMap<>();
    try {
      param.put("serviceName", "sdk-log-service");//接口服务名(固定为sdk-log-service)
      param.put("methodName", "errorTraceLogV3");//接口方法名(固定为errorTraceLogV3)
      JSONArray array1 = new JSONArray();
      int i = 0;
      // Each entry becomes a one-key JSON object; `HashMap` iteration decides their order in the
      // array, not the order of the `put` calls.
      for (String key : list.keySet()) {
        JSONObject object = new JSONObject();
        object.put(key, list.get(key));
        array1.put(i, object);
        i++;
      }
      // The array is sent as a string with every double quote replaced by a single quote.
      param.put("parameters", array1.toString().replace("\"", "'"));//接口参数
      return param;
    } catch (Exception e) {
      LogcatUtils.errorWithThrowable(SDKLogSqlHandler.class.getCanonicalName(), e);
      // A JSON failure turns into a `URSException` with code 660003; `upload`'s catch then resets
      // `uploading`.
      throw URSException.create(660003, "PLogInfo：日志json处理错误", e);
    }
  }
}
