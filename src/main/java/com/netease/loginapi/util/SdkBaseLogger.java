/*
 * Collects client log records as JSON, stores them Base64-encoded one per line in a file, and
 * sends batches to a server. log and errerLog filter by level and queue records on mWriteQueue.
 * The LogWriter thread appends each record to the log file; when the file exceeds mMaxLogSize or a
 * CMD_FLUSH arrives, it moves the text to mUploadLogQueue and deletes the file. The LogUploader
 * thread parses each batch and POSTs it. On failure it saves the batch plus an error record to the
 * failure file, which is queued again after the next successful upload. A Timer issues periodic
 * flushes, and LoggerAdapter supplies the file names, tag and class.
 */
package com.netease.loginapi.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.URSHttp;
import com.netease.loginapi.image.CapacityUnit;
import com.netease.loginapi.library.AccessResponse;
import com.netease.loginapi.library.vo.LogConfig;
import com.netease.loginapi.library.vo.PLogInfo;
import com.netease.urs.android.http.HttpMethod;
import com.netease.urs.android.http.entity.JsonEntity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 记录客户端日志，并提交到服务器。
 */
public class SdkBaseLogger implements Reserved {

	private static final String SUBMIT_LOG_URL = "https://logs.sdk.example/customers/access";

	/**
	 * Base64 with NO_WRAP never emits CR or LF, so splitting on this separator recovers each
	 * encoded record exactly.
	 */
	private static final String LOG_SEPARATOR = "\r\n";

	private static final String LOG_CHARSET = "UTF-8";

	private static final int BASE64_FLAG = Base64.NO_WRAP;

	/**
	 * getLogClass names the debug output and also builds the upload stop string; getTag is sent
	 * with every batch.
	 */
	public interface LoggerAdapter {
		Class getLogClass();

		String getLogFileName();

		String getFailureFileName();

		String getTag();
	}

	/** 停止写入线程的命令 */
	private static final JSONObject CMD_STOP_WRITE = new JSONObject();

	/** 强制提交日志的命令 */
	private static final JSONObject CMD_FLUSH = new JSONObject();

	private File mLogFile;

	/**
	 * Both queues are unbounded, so offer never blocks and never drops.
	 */
	private BlockingQueue<JSONObject> mWriteQueue = new LinkedBlockingDeque<JSONObject>();

	private BlockingQueue<String> mUploadLogQueue = new LinkedBlockingDeque<String>();

	/**
	 * A record is kept when its level is at most this value; every errerLog call uses level 2, so
	 * a value below 2 discards them.
	 */
	private int mLogLevel = 2;

	/** 日志最大上限，超过后提交 */
	private int mMaxLogSize = (int) ByteUnit.KB.toByte(5);

	/** 上次提交最小距离当前的时间间隔，超过后提交 */
	private int mMinFlushInterval = (int) TimeUnit.MINUTES.toMillis(10);

	private Context mContext;

	private volatile boolean mRunning = false;

	/**
	 * Replaced in cancelTimer, because a cancelled Timer cannot schedule new tasks.
	 */
	private Timer mTimer = new Timer();

	protected NEConfig mConfig;
	LoggerAdapter loggerAdapter;

	public SdkBaseLogger(Context context, LoggerAdapter adapter, String appKey) {
		this.mContext = context;
		this.loggerAdapter = adapter;
		mConfig = URSdk.getConfig(appKey);
	}

	public void errerLog(String tag, int statusCode, Object msg) {
		log(2, tag, statusCode, msg);
	}

	public void errerLog(String tag, URSException e) {
		errerLog(tag == null ? "NO_TAG" : tag, e.getCode(), e.getMessage());
	}

	public void errerLog(Class tagClass, int statusCode, Object msg) {
		errerLog(tagClass == null ? "NO_TAG" : tagClass.getSimpleName(), statusCode, msg);
	}

	public void errerLog(Class tagClass, URSException e) {
		errerLog(tagClass == null ? "NO_TAG" : tagClass.getSimpleName(), e);
	}

	public void errerLog(Class tagClass, int statusCode, Exception e) {
		errerLog(tagClass == null ? "NO_TAG" : tagClass.getSimpleName(), statusCode, DebugLog.simpleStackTrace(e));
	}


	/**
	 * With mLogLevel 2, a level-2 call is queued and a level-3 call is ignored. Any Throwable is
	 * caught, so logging never throws to the caller.
	 */
	public void log(int level, String tag, int statusCode, Object msg) {
		try {
			if (level <= mLogLevel) {
				writeLog(makeJsonLog(level + "", tag, statusCode, msg));
			} else {
				DebugLog.p(getClass(), "忽略记录日志，由于日志级别限制");
			}
		} catch (Throwable e) {
			Log.e(getClass().getSimpleName(), "Write log fail:" + e.getMessage());
		}
	}


	/**
	 * Each start creates one writer thread, one uploader thread and the first timed flush; a call
	 * while running does nothing.
	 */
	public void start() {
		if (!mRunning) {
			new Thread(new LogWriter()).start();
			new Thread(new LogUploader()).start();
			scheduleFlush();
			mRunning = true;
		}
	}

	public void stop() {
		if (mRunning) {
			// The stop commands queue behind pending items, so records already queued are still
			// written and batches still uploaded first.
			mWriteQueue.offer(CMD_STOP_WRITE);
			mUploadLogQueue.offer(getCMDStopSubmit());
			cancelTimer();
			mRunning = false;
		}
	}

	/**
	 * The uploader matches this with equals, so each call must build the identical string from the
	 * log class name and its hashCode.
	 */
	private String getCMDStopSubmit() {
		return LOG_SEPARATOR + loggerAdapter.getLogClass().getName()
				+ loggerAdapter.getLogClass().getName().hashCode() + "CMD_STOP " + LOG_SEPARATOR;
	}

	/**
	 * 强制提交日志
	 */
	public void flush() {
		if (mRunning) {
			mWriteQueue.offer(CMD_FLUSH);
		}
	}

	/**
	 * 应用日志配置
	 */
	public void applyConfig(LogConfig preference) {
		if (preference == null) {
			return;
		}
		try {
			// The configured size is in KB units, converted to bytes with ByteUnit.
			mMaxLogSize = (int) ByteUnit.KB.toByte(preference.getSize());
			mLogLevel = preference.logLevel;
			DebugLog.p(getClass(), "Apply Log Config, size:%s, loglevel %s", preference.size, preference.logLevel);

			cancelTimer();
			// A level of 0 or less drops every record; the timer stays cancelled and one last
			// flush submits what is buffered.
			if (mLogLevel <= 0) {
				DebugLog.p(getClass(), "日志被关闭");
				flush();
			} else {
				scheduleFlush();
			}

		} catch (Exception e) {
			errerLog(getClass(), -51, e);
		}
	}

	private void scheduleFlush() {
		// A one-shot task that reschedules itself, so flushes repeat every mMinFlushInterval until
		// cancelTimer.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				DebugLog.p(getClass(), "定时提交日志");
				flush();
				// 再次调度
				scheduleFlush();
			}
		}, mMinFlushInterval);
	}

	private void cancelTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = new Timer();
		}
	}

	private JSONObject makeJsonLog(String level, String tag, int statusCode, Object msg) {
		// Example of the time field: 2020-01-31 09:05:07,042 in the default locale.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS", Locale.getDefault()).format(new Date(System
				.currentTimeMillis()));
		String ssn = mConfig.getSsn();
		if (TextUtils.isEmpty(ssn)) {
			ssn = "";
		}
		try {
			JSONObject log = new JSONObject();
			log.put("statusCode", statusCode);
			log.put("time", time);
			log.put("level", level);
			log.put("tag", tag);
			log.put("ssn", ssn);
			log.put("platform", "android");
			log.put("version", "2.4.5");
			// Map entries become top-level fields (keys cast to String) and may overwrite fields
			// set above; any other message goes under "msg". A JSON error returns null, which
			// writeLog drops.
			if (msg instanceof Map) {
				for (Object key : ((Map) msg).keySet()) {
					log.put((String) key, ((Map) msg).get(key));
				}
			} else {
				log.put("msg", msg);
			}
			return log;
		} catch (Exception e) {
			return null;
		}
	}

	private File getLogFile() {
		// When Files.ensureExist reports false, the cached File is dropped and rebuilt from the
		// log directory and the adapter's file name.
		if (!Files.ensureExist(mLogFile)) {
			mLogFile = null;
		}
		if (mLogFile == null) {
			mLogFile = new File(Files.FileStore.getLogDir(mContext), loggerAdapter.getLogFileName());
		}
		return mLogFile;
	}

	private File getFailureLogFile() {
		return new File(Files.FileStore.getLogDir(mContext), loggerAdapter.getFailureFileName());
	}

	private void writeLog(JSONObject log) {
		if (log != null) {
			mWriteQueue.offer(log);
		}
	}

	/** 提交并清空 */
	private void submitAndReset(File file) {
		String logText = Files.readText(file);
		// Empty text leaves the file in place. Otherwise the file is deleted right after queuing,
		// so the queued text is the only copy until it is uploaded or saved as failed.
		if (!TextUtils.isEmpty(logText)) {
			mUploadLogQueue.offer(logText);
			Files.delete(file);
		}
	}

	private String base64Encode(String target) throws UnsupportedEncodingException {
		byte[] buffer = target.getBytes(LOG_CHARSET);
		return Base64.encodeToString(buffer, BASE64_FLAG);
	}

	private void appendToLogFile(File logFile, JSONObject log) {
		try {
			long len = logFile.length();
			String logText;
			// The first record has no separator and later ones are prefixed with one, so the file
			// never starts or ends with a separator. An exception here loses that record silently.
			if (len > 0) {
				logText = getLog4Append(log.toString());
			} else {
				logText = base64Encode(log.toString());
			}
			Files.append(logFile, logText);
		} catch (Exception e) {
		}
	}

	private String getLog4Append(String log) throws UnsupportedEncodingException {
		return LOG_SEPARATOR + base64Encode(log);
	}


	class LogWriter implements Runnable {

		private LogWriter() {
		}

		@Override
		public void run() {
			DebugLog.p(getClass(), "LogWriter start");
			try {
				// 先阻塞获取
				JSONObject log;
				// take blocks and never returns null; the loop ends only on CMD_STOP_WRITE or an
				// interrupt.
				while ((log = mWriteQueue.take()) != null) {
					try {
						// The commands are matched by identity, so an ordinary empty JSONObject is
						// treated as a record.
						if (log == CMD_STOP_WRITE) {
							break;
						}
						File logFile = getLogFile();
						if (log == CMD_FLUSH) {
							DebugLog.p(loggerAdapter.getLogClass(), "强制提交日志");
							submitAndReset(logFile);
							continue;
						}
						appendToLogFile(logFile, log);
						// The size is checked after each append, so the record that crosses
						// mMaxLogSize is sent in the same batch.
						if (logFile.length() > mMaxLogSize) {
							DebugLog.p(loggerAdapter.getLogClass(), "日志达到上限，提交：%s", logFile.length());
							submitAndReset(logFile);
						}
					} catch (Exception e) {
						// NONE
					}
				}
			} catch (InterruptedException e) {
				// NONE
			}
			DebugLog.p(loggerAdapter.getLogClass(), "LogWriter stop");
		}

		/**
		 * Returns null unless the file reaches mMaxLogSize plus 1 KB. Otherwise it collects
		 * non-empty lines from newest to oldest until their byte total reaches mMaxLogSize, so the
		 * result is in reverse order.
		 */
		private List<String> readTailLines(File logFile) {
			if (logFile.length() < mMaxLogSize + CapacityUnit.KB.toByte(1)) {
				return null;
			}
			String text = Files.readText(logFile);
			String[] lines = text.split(LOG_SEPARATOR);
			List<String> tailLines = new ArrayList<String>(lines.length);
			int byteLen = 0;
			for (int index = lines.length - 1; index >= 0; index--) {
				String line = lines[index];
				if (!TextUtils.isEmpty(line)) {
					tailLines.add(line);
					byteLen += line.getBytes().length;
				}
				if (byteLen >= mMaxLogSize) {
					break;
				}
			}
			return tailLines;
		}
	}

	class LogUploader implements Runnable {

		private LogUploader() {
		}

		@Override
		public void run() {
			DebugLog.p(loggerAdapter.getLogClass(), "LogUploader start:%s", Thread.currentThread().getId());
			try {
				String logText;
				while ((logText = mUploadLogQueue.take()) != null) {
					// The stop command is matched by value, built the same way as in stop.
					if (getCMDStopSubmit().equals(logText)) {
						break;
					}
					try {
						uploadLog(logText);
						// Failed logs are retried only after a successful upload; submitAndReset
						// moves them to the back of this same queue.
						resubmitFailedLog();
					} catch (Exception e) {
						// Any failure, including a response code other than 201, keeps the batch
						// in the failure file.
						saveFailedUpload(logText, e);
					}
				}
			} catch (InterruptedException e) {
				// NONE
			}
			DebugLog.p(loggerAdapter.getLogClass(), "LogUploader stop");
		}

		private void uploadLog(String logText) throws IOException {
			// Lines that fail to decode or parse are skipped, so the array may be shorter than the
			// batch.
			JSONArray logs = parseLogLines(logText);
			PLogInfo pInfo = new PLogInfo(mContext, logs, loggerAdapter.getTag(), mConfig.getAppKey());
			JsonEntity jsonEntity = new JsonEntity(pInfo);
			jsonEntity.enableCompress(new LogCompressor());

			DebugLog.p(loggerAdapter.getLogClass(), "准备提交%s条日志", logs.length());
			AccessResponse response = (AccessResponse) URSHttp.sync().want(AccessResponse.class).read(
					HttpMethod.POST, SUBMIT_LOG_URL, jsonEntity);
			DebugLog.p(loggerAdapter.getLogClass(), "日志提交结果:[%s]%s", response.getCode(), response.getMessage());
			if (response.getCode() != 201) {
				throw URSException.ofBisuness(response.getCode(), response.getMessage());
			}
		}

		private JSONArray parseLogLines(String logText) {
			String[] lines = logText.split(LOG_SEPARATOR);
			JSONArray logs = new JSONArray();
			for (String line : lines) {
				try {
					byte[] buf = Base64.decode(line, BASE64_FLAG);
					JSONObject log = new JSONObject(new String(buf, LOG_CHARSET));
					logs.put(log);
				} catch (Exception e) {
					// NONE
				}
			}
			return logs;
		}

		private void saveFailedUpload(String logText, Exception e) {
			DebugLog.p(loggerAdapter.getLogClass(), "保存提交失败信息:%s", e.getMessage());
			JSONObject errLog = makeJsonLog(2 + "", "UPLOAD_LOG_FAIL", -50,
					DebugLog.simpleStackTrace(e));
			if (errLog != null) {
				try {
					// The batch and an encoded error record form one block; a CRLF before it when
					// the file is non-empty keeps the whole file splittable into records. If
					// makeJsonLog returned null, the batch is not saved.
					String uploadFailLog = logText + getLog4Append(errLog.toString());
					File failureLogFile = getFailureLogFile();
					if (Files.ensureExist(failureLogFile)) {
						DebugLog.p(loggerAdapter.getLogClass(), "Write fail log\n%s", failureLogFile);
						Files.append(failureLogFile, failureLogFile.length() > 0 ? LOG_SEPARATOR + uploadFailLog
								: uploadFailLog);
					}
				} catch (Exception ignored) {
					// NONE
				}
			}
		}

		private void resubmitFailedLog() {
			File failureLog = getFailureLogFile();
			if (failureLog.isFile()) {
				DebugLog.p(loggerAdapter.getLogClass(), "提交上次提交失败的日志");
				submitAndReset(failureLog);
			}
		}

	}

	class LogRecord {

		public String text;

		public int count;

		private LogRecord() {
		}

	}


}
