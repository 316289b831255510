/*
 * Funnels every statement from the helpers through one process-wide instance that opens the urs
 * database lazily. Each execSql or rawQuery2 calls getWritableDb, which calls open, which builds a
 * new DBOpenHelper only when no open connection exists. A ReentrantLock serializes statements,
 * while open and closeDatabase are synchronized on the instance. Failures of both statement
 * methods are rethrown wrapped in DBException, and each call is timed with LagWarner against a 500
 * ms threshold.
 */
package com.netease.urs.android.accountmanager.tools.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.netease.urs.android.accountmanager.DBException;
import com.netease.urs.android.accountmanager.Tracker;
import com.netease.urs.android.accountmanager.tools.LagWarner;

import java.util.concurrent.locks.ReentrantLock;

import ray.toolkit.pocketx.ApplicationManager;
import ray.toolkit.pocketx.tool.TimeCost;

/**
 * 所有SQL操作总接口
 *
 */
public class SqliteAccess {
	
	private static final String logTag = "SqliteAccess";
	static final int LAG_THRESHOLD_MS = 500;

	/**
	 * 数据库版本号
	 */
	static final int DB_VERSION = 1;
	/*
	 * 数据库文件，默认放置在系统文件夹
	 */
	static final String DB_NAME = "urs";
	/*
	 * 单例
	 */
	private final static SqliteAccess INSTANCE = new SqliteAccess();
	/*
	 * 当前连接，如果为空则尝试重新连接
	 */
	private SQLiteDatabase database;
	/*
	 * 用于打开数据库的组件
	 */
	private DBOpenHelper openHelper;
	/*
	 * 上下文对象
	 */
	private Context context;
	/**
	 * 防止数据库竞争
	 */
	private ReentrantLock lock = new ReentrantLock();

	private SqliteAccess() {
	}

	/**
	 * 开启数据库连接，调用前必须保证已经设置context!!!
	 */
	public static synchronized void openDatabase() {
		if (INSTANCE != null) {
			// The context is set only by getInstance, so calling this before any getInstance call
			// does nothing.
			if (INSTANCE.context != null) {
				INSTANCE.open();
			}
		}
	}

	/**
	 * 获取单例对象
	 */
	public static SqliteAccess getInstance() {
		// Refreshed on every call so that open always has the application context when it builds
		// the helper.
		INSTANCE.context = ApplicationManager.getApplicationContext();
		return INSTANCE;
	}

	/**
	 * 直接执行语句
	 */
	public void execSimple(String sql) {
		execSql(sql);
	}

	/**
	 * 直接执行查询，注意自己关闭Cursor
	 * 
	 * @param sql
	 * @param params
	 * @return
	 */
	public Cursor rawQuery2(String sql, Object... params) {
		lock.lock();
		try {
			LagWarner.start("rawQuery:" + sql, LAG_THRESHOLD_MS);
			// Every parameter is turned into a string with toString, so a null parameter throws
			// and is rethrown as DBException. The caller owns the returned cursor and must close
			// it.
			String[] values = new String[(params == null ? 0 : params.length)];
			for (int i = 0; i < values.length; i++) {
				values[i] = params[i].toString();
			}
			return getWritableDb().rawQuery(sql, values);
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			LagWarner.checkLag();
			lock.unlock();
		}
	}

	/**
	 * 打开数据库，多次调用不会重复打开
	 */
	public synchronized void open() throws SQLiteException {
		LagWarner.start("open db:", LAG_THRESHOLD_MS);
		try {
			// Reopens only when no connection exists or the current one has closed. closeDatabase
			// first releases any previous helper so it is not left open.
			if (!(database != null && database.isOpen())) {
				TimeCost.timestamp();
				closeDatabase();
				openHelper = new DBOpenHelper(context, DB_NAME, null, DB_VERSION);
				try {
					database = openHelper.getWritableDatabase();
					TimeCost.timeElapsed("打开DB");
				} catch (SQLiteException e) {
					// The failed connection is cleared so the next call tries again, and the error
					// is logged and rethrown to the caller.
					database = null;
					Tracker.logExceptionMessage(logTag, e);
					throw e;
				}
			}
		} finally {
			LagWarner.checkLag();
		}
	}

	/**
	 * 直接执行SQL，方法内锁定了DB对象，
	 * 使用execSql进行操作，执行完了就可以释放，无需调用open和close方法
	 */
	public void execSql(String sql, Object... params) {
		// Timing starts before the lock is taken, so the measured time includes any wait for
		// another statement.
		LagWarner.start("execSQL:" + sql, LAG_THRESHOLD_MS);
		lock.lock();
		try {
			getWritableDb().execSQL(sql, params);
		} catch (Exception e) {
			throw new DBException(e);
		} finally {
			lock.unlock();
			LagWarner.checkLag();
		}
	}

	/**
	 * 强制关闭数据库连接，将连接对象置为空
	 */
	public synchronized void closeDatabase() {
		try {
			if (database != null) {
				if (database.isOpen()) {
					database.close();
				}
			}
			if (openHelper != null) {
				openHelper.close();
			}
		} catch (Exception e) {
			Tracker.logError(SqliteAccess.class, "DB Close failed:%s", e);
		} finally {
			// Both fields are cleared even when closing throws, so the next open always builds a
			// fresh helper.
			database = null;
			openHelper = null;
		}
	}

	/**
	 * 获取可读写的数据库, 该方法不处理异常
	 * 
	 * @return
	 */
	public SQLiteDatabase getWritableDb() throws Exception {
		open();
		return database;
	}
}
