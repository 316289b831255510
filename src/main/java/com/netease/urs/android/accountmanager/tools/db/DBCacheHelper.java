/*
 * Keeps a key-value cache in the SQLite cache table, where a (group, key) pair names one text
 * value together with a version string and a flags bitmask. saveData is the single writer: it
 * encrypts through SecureManager when FLAG_ENCRYPTED is set, then updates or inserts depending on
 * whether getVersion finds a row, and the saveObject variants turn objects into text first.
 * getData reads the value back and decrypts it when the stored flags say so, and the getObject
 * methods parse that text as JSON.
 */
package com.netease.urs.android.accountmanager.tools.db;

import android.database.Cursor;

import com.netease.urs.android.accountmanager.SecureManager;
import com.netease.urs.android.accountmanager.Tracker;

import ray.toolkit.pocketx.tool.Reflects;
import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.tool.json.LiteJson;
import ray.toolkit.pocketx.tool.json.reflect.TypeToken;

/**
 * 维护Cache表
 * 
 */
public class DBCacheHelper {

	static final String logTag = "DBCache";
	static final String tableName = "cache";

	/**
	 * group和key用于获取唯一数据
	 * data为数据，存放任意字符数据
	 * version数据版本，可用于记录数据的版本和防止无用update操作
	 * flags为标志，目前有加密和不加密
	 */
	public static final String createCacheTableSql = new StringBuilder("CREATE TABLE ").append(tableName).append(" (")
			.append("cache_id INTEGER NOT NULL,")
			.append("`group` VARCHAR(24) NOT NULL,")
			.append("`key` VARCHAR(255) NOT NULL,")
			.append("data TEXT NOT NULL,")
			.append("version VARCHAR(32) NOT NULL DEFAULT '1.00',")
			.append("`flags` INTEGER DEFAULT 0, ")
			.append("PRIMARY KEY (cache_id)")
			.append(")")
			.toString();

	/** 加密 */
	public final static int FLAG_ENCRYPTED = 1 << 0;

	/**
	 * Synchronized so that two saveData calls cannot both see no row and both insert. The flag is
	 * stored with the data so getData knows whether to decrypt.
	 */
	public static synchronized boolean saveData(String group, String key, String version, String data, int flag) {

		try {
			if (Toolkits.hasBit(flag, FLAG_ENCRYPTED)) {
				data = SecureManager.getInstance().encrypt(data);
			}

			// The version column is NOT NULL, so getVersion returns null only when no row exists.
			if (getVersion(group, key) != null/*存在*/) {//那么进行更新操作
				SqliteAccess.getInstance().execSql(
						new StringBuilder("UPDATE ").append(tableName)
								.append(" SET data = ?, ")
									.append(" version = ?, ")
									.append(" flags = ?")
								.append(" WHERE key = ? AND `group` = ?").toString(), data, version, flag, key, group);
			} else {//进行插入操作
				SqliteAccess.getInstance().execSql(
						new StringBuilder("INSERT INTO ").append(tableName)
								.append("(`group`, key, version, data, flags)")
									.append(" VALUES(?, ?, ?, ?, ?)").toString(), group, key, version, data,
						flag);
			}

			return true;

		} catch (Exception e) {
			Tracker.logExceptionMessage(logTag, e);
			return false;
		}
	}

	public static String getVersion(String group, String key) {
		// Exceptions from rawQuery2 are not caught here and reach the caller as DBException;
		// inside saveData they are caught and give false.
		Cursor c = SqliteAccess.getInstance().rawQuery2(//
				new StringBuilder("SELECT version")
						.append(" FROM ").append(tableName)
							.append(" WHERE `group` = ? AND key = ?").toString(), group, key);
		try {
			if (c != null) {
				if (c.moveToFirst()) {
					return c.getString(0);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * 删除指定数据
	 */
	public static boolean removeData(String group, String key) {
		try {
			SqliteAccess.getInstance().execSql(
					new StringBuilder("DELETE FROM ").append(tableName)
						.append(" WHERE `group` = ? AND key = ?").toString(), group, key);
			return true;
		} catch (Exception e) {
			Tracker.logExceptionMessage(logTag, e);
			return false;
		}
	}

	public static boolean saveObject(String group, String key, String version, Object object, int enc) {
		// A null object is stored as an empty string because data is NOT NULL. Basic types use
		// toString (an Integer 5 becomes "5") and anything else becomes JSON.
		String stringValue = "";
		if (object != null) {
			if (Reflects.isBasicType(object.getClass())) {
				stringValue = object.toString();
			} else {
				stringValue = LiteJson.toJson(object);
			}
		}
		return saveData(group, key, version, stringValue, enc);
	}

	/**
	 * 存储对象到数据库，使用指定版本号，enc为默认值
	 * 
	 * @param group : 缓存组
	 * @param key : 键值
	 * @param version : 版本
	 * @param object : 需要存储的对象
	 */
	public static boolean saveObjectWithVersion(String group, String key, String version, Object object) {
		return saveObject(group, key, version, object, 0);
	}

	/**
	 * 存储对象到数据库，使用指定加密，version为默认值
	 * 
	 * @param group : 缓存组
	 * @param key : 键值
	 * @param object : 需要存储的对象
	 * @param flag : 是否使用加密
	 */
	public static boolean saveObjectWithFlags(String group, String key, Object object, int flag) {
		// "1.00" is the same value as the version column's default.
		return saveObject(group, key, "1.00", object, flag);
	}

	/**
	 * 存储对象到数据库，使用默认version，默认enc
	 */
	public static boolean saveObjectSimple(String group, String key, Object object) {
		return saveObject(group, key, "1.00", object, 0);
	}

	/**
	 * 清除cache中指定组数据
	 */
	public static boolean clearGroup(String group) {
		try {
			SqliteAccess.getInstance().execSql(
					new StringBuilder("DELETE FROM ").append(tableName)
						.append(" WHERE `group` = ? ").toString(), group);
		} catch (Exception e) {
			Tracker.logExceptionMessage(logTag, e);
			return false;
		}
		return true;
	}

	/**
	 * 直接获取数据
	 */
	public static String getData(String group, String key) {
		// Returns null when no row exists or when reading or decrypting throws.
		String content;
		Cursor cursor = SqliteAccess.getInstance().rawQuery2(//
				new StringBuilder("SELECT data, flags")
						.append(" FROM ").append(tableName)
							.append(" WHERE `group` = ? AND key = ?").toString(), group, key);
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					content = cursor.getString(0);// data
					int flag = cursor.getInt(1);// flags
					if (Toolkits.hasBit(flag, FLAG_ENCRYPTED)) {
						return SecureManager.getInstance().decrypt(content);
					} else {
						return content;
					}
				}
			}
		} catch (Exception e) {
			Tracker.logExceptionMessage(logTag, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return null;
	}

	public static <T> T getObjectByType(String group, String key, TypeToken<T> typeToken) {
		// Returns null when there is no value or when the JSON cannot be parsed into the requested
		// type.
		String data = getData(group, key);
		if (data != null) {
			try {
				return LiteJson.fromJson(data, typeToken);
			} catch (Exception e) {
				Tracker.logExceptionMessage(logTag, e);
			}
		}
		return null;
	}

	public static <T> T getObjectByClass(String group, String key, Class<T> cls) {
		String data = getData(group, key);
		if (data != null) {
			try {
				return LiteJson.fromJson(data, cls);
			} catch (Exception e) {
				Tracker.logExceptionMessage(logTag, e);
			}
		}
		return null;
	}

	/**
	 * 为方便使用到的本地数据
	 */
	public static class LocalCache {
	
		public String group;
		public String key;
		public String data;
		public long lastModified;
		public int flags;
	}
}
