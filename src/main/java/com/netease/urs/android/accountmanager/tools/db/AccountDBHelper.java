/*
 * Stores accounts in the SQLite account table, one row per user, keeping the whole Account as JSON
 * in raw plus the columns that queries filter and sort on (token, username, type, actived,
 * timestamps, flags). Every statement goes through SqliteAccess. Username, token and raw pass
 * through encryptColumn before they are stored or compared, and readAccount decrypts raw and then
 * lays the row's actived, lastCheckTime and flags values over the parsed object. setActiveAccount
 * and saveAccount both clear actived on every row before marking the named account, so each leaves
 * at most that one account active.
 */
package com.netease.urs.android.accountmanager.tools.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.netease.urs.android.accountmanager.KeyManager;
import com.netease.urs.android.accountmanager.Tracker;
import com.netease.urs.android.accountmanager.constants.AccountConsts;
import com.netease.urs.android.accountmanager.constants.Const;
import com.netease.urs.android.accountmanager.library.Account;
import com.netease.urs.android.accountmanager.tools.Ciphers;

import java.util.ArrayList;
import java.util.List;

import ray.toolkit.pocketx.tool.Toolkits;
import ray.toolkit.pocketx.tool.json.LiteJson;

/**
 * 
 * 维护Account表
 *
 */
public class AccountDBHelper implements Const, AccountConsts {

	static final String logTag = "DBAccount";

	static final String tableName = "account";

	/** 加密后列值的前缀 */
	private static final String encryptedPrefix = "urse_";
	/*
	 * account表字段定义
	 * 和存储方式有关，字段和定义的Model无关
	 */
	private static final String columnUsername = "username";
	private static final String columnToken = "token";
	private static final String columnRaw = "raw";
	private static final String columnFlags = "flags";

	/**
	 * user_id is the sole primary key column and is declared INTEGER, so SQLite makes it an alias
	 * of the rowid and fills it in on insert, which is why saveAccount's INSERT never supplies it.
	 * username is not declared unique; saveAccount keeps one row per username by checking for an
	 * existing row before it inserts.
	 */
	static final String createAccountTableSql = new StringBuilder("CREATE TABLE ").append(tableName).append(" (")
			.append("user_id").append(" INTEGER NOT NULL,")
			.append(columnToken).append(" VARCHAR(255) NOT NULL,")
			.append(columnUsername).append(" VARCHAR(255) NOT NULL, ")
			.append("type").append(" INTEGER(2) NOT NULL DEFAULT 0, ")
			.append("actived").append(" INTEGER(2) NOT NULL DEFAULT 0, ")
			.append("lastCheckTime").append(" INTEGER(8) DEFAULT 0, ")
			.append("createTime").append(" INTEGER(8) NOT NULL DEFAULT 0, ")
			.append(columnRaw).append(" TEXT NOT NULL,")
			.append("extras").append(" TEXT, ")
			.append(columnFlags).append(" INTEGER NOT NULL DEFAULT 0, ")
			.append("PRIMARY KEY (").append("user_id").append(")")
			.append(")").toString();

	/**
	 * 设置激活账号
	 * 
	 * @param user
	 * @return 激活结果
	 */
	public static int setActiveAccount(Account user) {
		// Clears actived on every row, then sets it on the row whose stored username equals the
		// encrypted SSN. Returns 1 even when no row matched, and returns -1 without logging when
		// either statement throws.
		try {
			SqliteAccess.getInstance().execSimple(//
					new StringBuilder("UPDATE ").append(tableName).append(" SET actived = 0").toString());
			SqliteAccess.getInstance().execSql(
						new StringBuilder("UPDATE ").append(tableName).append(" SET actived = 1 WHERE username = ?").toString(), //
						encryptColumn(columnUsername, user.getSSN()));
				return 1;
		} catch (Exception e) {
			return -1;
		}
	}

	public static boolean updateLastCheckTime(final Account account) {
		// A null account is treated as nothing to update and reported as success.
		if (account == null) {
			return true;
		}

		try {
			SqliteAccess.getInstance().execSql(
						new StringBuilder("UPDATE ").append(tableName).append(" SET ").append("lastCheckTime")
								.append(" = ? WHERE username = ?").toString(), //
						System.currentTimeMillis(), encryptColumn(columnUsername, account.getSSN()));

			return true;
		} catch (Exception e) {
			Tracker.logExceptionMessage(logTag, e);
			return false;
		}
	}

	/**
	 * 保存标志位
	 * 
	 * @param account
	 * @return 保存结果，1：成功，-1：失败
	 */
	public static int updateFlags(Account account) {
		int result = -1;
		try {
			SQLiteDatabase db = SqliteAccess.getInstance().getWritableDb();
			ContentValues values = new ContentValues();
			values.put(columnFlags, account.getFlags());
			// db.update returns the number of changed rows, so an unknown username yields 0, which
			// the next line maps to -1, the same result as a thrown error (which is swallowed
			// unlogged).
			result = db.update(tableName, values, "username=?", new String[] { encryptColumn(columnUsername, account.getSSN()) });
			result = result > 0 ? 1 : -1;
			return result;
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 保存数据
	 * 
	 * @param account
	 * @return 保存结果，1：新增成功，10：更新成功，-1：失败
	 */
	public static int saveAccount(Account account) {
		if (account == null) {
			return -1;
		}
		// The SSN is the lookup key for the existing-row check and for every later update, so an
		// account without one is rejected.
		if (TextUtils.isEmpty(account.getSSN())) {
			return -1;
		}

		int result = 1;

		Cursor cursor = null;
		try {
			// Each value is encrypted once and reused for both the lookup and the write, because a
			// stored username only matches when its encrypted text is identical.
			String token = encryptColumn(columnToken, account.getToken());
			String raw = encryptColumn(columnRaw, LiteJson.toJson(account));
			String owner = encryptColumn(columnUsername, account.getSSN());
			// The selected columns are never read; only whether a row exists decides between
			// update and insert.
			cursor = SqliteAccess.getInstance().rawQuery2(
						new StringBuilder("SELECT ").append("user_id").append(", ").append(columnFlags)
							.append("  FROM ").append(tableName)
								.append(" WHERE username = ?").toString(), owner);

			/*
			 * 新激活的账号将其他账号全部撤消激活状态
			 */
			if (account.isActived()) {
				// Runs before the write so that the account saved with actived = 1 ends up as the
				// only active row.
				SqliteAccess.getInstance().execSql(
						new StringBuilder("UPDATE ").append(tableName).append(" SET actived = ? ").toString(), //
						0);
			}

			String sql;
			Object[] params;
			if (cursor.moveToFirst()) {
				sql = new StringBuilder("UPDATE ").append(tableName)
					.append(" SET ").append(columnToken).append(" = ?, ")
						.append("lastCheckTime").append(" = ?, ")
						.append("type").append(" = ?, ")
						.append("actived").append(" = ?, ")
						.append(columnRaw).append(" = ?, ")
						.append(columnFlags).append(" = ?")
							.append(" WHERE username = ?").toString();
				// The update leaves username and createTime untouched and resets lastCheckTime to
				// now.
				params = new Object[] { token, System.currentTimeMillis(), account.getAccountType(),
						account.isActived() ? 1 : 0, raw, account.getFlags(), owner };

				result = 10;// 更新
			} else {
				sql = new StringBuilder("INSERT INTO ").append(tableName)
					.append(" (")
						.append(columnToken).append(", ").append(columnUsername)
							.append(", ").append("type").append(", ")
							.append("actived").append(", ")
							.append("createTime").append(", ").append(columnRaw).append(", ").append(columnFlags).append(")")
						.append(" VALUES (?, ?, ?, ?, ?, ?, ?)").toString();
				// On insert lastCheckTime falls to its default 0, which getRecentAccount's first
				// query treats as never checked.
				params = new Object[] { token, owner,
						account.getAccountType(),
						account.isActived() ? 1 : 0, System.currentTimeMillis(), raw, account.getFlags() };
			}

			SqliteAccess.getInstance().execSql(sql, params);

		} catch (Exception e) {
			Tracker.logExceptionMessage(logTag, e);
			result = -1;
		} finally {
			closeCursor(cursor);
		}
		return result;
	}

	public static boolean deleteAllAccounts() {
		try {
			// Removes every row and reports only whether the statement threw.
			SqliteAccess.getInstance().execSimple(
					new StringBuilder("DELETE FROM ").append(tableName).toString());
			return true;
		} catch (Exception e) {
			Tracker.logExceptionMessage(logTag, e);
			return false;
		}
	}

	/**
	 * 获取本地最近登录过的用户
	 */
	public static Account getRecentAccount() {
		Cursor cursor = null;
		try {
			// Among non-active accounts, first looks for the one with the latest lastCheckTime and
			// returns it only when exactly one row matches with a nonzero time. For example, two
			// never-checked accounts both at 0 give a count of 2 and fall through to the
			// createTime query.
			cursor = SqliteAccess.getInstance().rawQuery2(//
					new StringBuilder("SELECT * FROM ").append(tableName)
							.append(" WHERE ").append("lastCheckTime")
								.append(" = (SELECT MAX(").append("lastCheckTime")
									.append(") FROM ").append(tableName)
										.append(" WHERE ").append("actived").append(" != 1)").toString());
			/*
			 * 判断第一条数据是否lastCheckTime为0
			 */
			if (cursor.getCount() == 1) {
				if (cursor.moveToFirst()) {
					if (cursor.getLong(cursor.getColumnIndex("lastCheckTime")) != 0) {
						return readAccount(cursor);
					}
				}
			}

			// The first cursor is closed here because the variable is reassigned; the finally
			// block only closes the second one.
			closeCursor(cursor);

			cursor = SqliteAccess.getInstance().rawQuery2(//
					new StringBuilder("SELECT * FROM ").append(tableName)
						.append(" WHERE ").append("createTime")
							.append(" = (SELECT MAX(").append("createTime")
								.append(") FROM ").append(tableName)
									.append(" WHERE ").append("actived").append(" != 1)").toString());
			// With no non-active accounts the subquery's MAX is NULL, nothing matches, and null is
			// returned.
			if (!cursor.moveToFirst()) {
				return null;
			}

			return readAccount(cursor);
		} catch (Exception e) {
			return null;
		} finally {
			closeCursor(cursor);
		}
	}

	private static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 获取已激活用户
	 * 
	 * @return 已激活用户，无为null
	 */
	public static Account getActiveAccount() {
		Cursor cursor = null;
		try {
			// rawQuery2 turns the parameter 1 into the string "1"; only the first matching row is
			// read.
			cursor = SqliteAccess.getInstance().rawQuery2(//
					new StringBuilder("SELECT * FROM ").append(tableName)
						.append(" WHERE ").append("actived").append(" = ?").toString(), //
					1);
			if (!cursor.moveToFirst()) {
				return null;
			}

			Account account = readAccount(cursor);

			return account;
		} catch (Exception e) {
			Tracker.logExceptionMessage(logTag, e);
			return null;
		} finally {
			closeCursor(cursor);
		}
	}

	/**
	 * Only these columns are ever encrypted; encryptColumn passes values for any other column
	 * through unchanged.
	 */
	private static final String[] encryptedColumns = { columnToken, columnUsername, columnRaw };

	private static String encryptColumn(String column, String data) {
		// Empty or null data is returned as is, so empty values are stored without the prefix.
		if (TextUtils.isEmpty(data)) {
			return data;
		}
		if (!Toolkits.inArray(column, encryptedColumns)) {
			return data;
		}

		try {
			// The key comes from KeyManager. A non-empty result gets the urse_ prefix, which
			// decryptColumn uses to tell encrypted values from plain ones.
			String encryptedData = Ciphers.encryptAes(data, KeyManager.getInstance().getPackageKey());
			if (TextUtils.isEmpty(encryptedData)) {
				return encryptedData;
			}
			return encryptedPrefix + encryptedData;
		} catch (Exception e) {
			Tracker.logErrorMessage("AccountDBHelper", "encrypt error:%s", e.getMessage());
			// On failure the plaintext is returned and stored, and decryptColumn later passes it
			// back unchanged because it lacks the prefix.
			return data;
		}
	}

	private static String decryptColumn(String data) {
		if (TextUtils.isEmpty(data)) {
			return data;
		}
		// Decrypts only values that start with urse_ and whose remainder is hex. A plain value, or
		// urse_ followed by non-hex text, is returned untouched, and a decryption error also
		// returns the stored text.
		if (data.startsWith(encryptedPrefix)) {
			String encryptedData = data.substring(encryptedPrefix.length(), data.length());
			if (Toolkits.isHex(encryptedData)) {
				try {
					return Ciphers.decryptAes(encryptedData, KeyManager.getInstance().getPackageKey());
				} catch (Exception e) {
					Tracker.logErrorMessage("AccountDBHelper", "decrypt error:%s", e.getMessage());
					return data;
				}
			}
		}
		return data;
	}

	public static Account getAccountByUsername(String username) {
		Cursor cursor = null;
		try {
			// The username is encrypted the same way saveAccount stores it, so the equality match
			// works on the stored form.
			String owner = encryptColumn(columnUsername, username);
			cursor = SqliteAccess.getInstance().rawQuery2(
						new StringBuilder("SELECT * FROM ").append(tableName)
							.append(" WHERE username = ?").toString(), owner);
			if (!cursor.moveToFirst()) {
				return null;
			}

			return readAccount(cursor);
		} catch (Exception e) {
			Tracker.logExceptionMessage(logTag, e);
			return null;
		} finally {
			closeCursor(cursor);
		}
	}

	public static Account getAccountByToken(String token) {
		Cursor cursor = null;
		try {
			String encrypedToken = encryptColumn(columnToken, token);
			cursor = SqliteAccess.getInstance().rawQuery2(
						new StringBuilder("SELECT * FROM ").append(tableName)
							.append(" WHERE token = ?").toString(), encrypedToken);
			if (!cursor.moveToFirst()) {
				return null;
			}

			return readAccount(cursor);
		} catch (Exception e) {
			Tracker.logExceptionMessage(logTag, e);
			return null;
		} finally {
			closeCursor(cursor);
		}
	}
	
	public static List<Account> getAllAccounts() {
		List<Account> accounts = new ArrayList<Account>();

		Cursor cursor = null;
		try {
			// Rows come newest createTime first; rows whose raw is empty are skipped, and an
			// exception returns whatever was collected up to that point.
			cursor = SqliteAccess.getInstance().rawQuery2(//
					new StringBuilder("SELECT * FROM ").append(tableName)
							.append(" ORDER BY ").append("createTime")
								.append(" DESC").toString());
			while (cursor.moveToNext()) {
				Account account = readAccount(cursor);
				if (account != null) {
					accounts.add(account);
				}
			}
		} catch (Exception e) {
			Tracker.logExceptionMessage(logTag, e);
		} finally {
			closeCursor(cursor);
		}

		return accounts;
	}

	private static Account readAccount(Cursor cursor) {
		// Returns null when raw is empty. Otherwise the row's actived, lastCheckTime and flags
		// overwrite the values parsed from the JSON.
		final String raw = decryptColumn(cursor.getString(cursor.getColumnIndex(columnRaw)));
		if (!TextUtils.isEmpty(raw)) {
			Account account = LiteJson.fromJson(raw, Account.class);
			// 激活状态可被外界特殊修改，所以以数据库为准
			account.setActived(cursor.getInt(cursor.getColumnIndex("actived")));
			account.setLastCheckTime(cursor.getLong(cursor.getColumnIndex("lastCheckTime")));
			account.setFlags(cursor.getInt(cursor.getColumnIndex(columnFlags)));
			return account;
		}
		return null;
	}

	public static int deleteAccount(String username) {
		// An empty username is reported as success without running a query, and deleting a
		// username with no row also returns 1.
		if (TextUtils.isEmpty(username)) {
			return 1;
		}
		try {
			String encrUsername = encryptColumn(columnUsername, username);
			SqliteAccess.getInstance().execSql(
					new StringBuilder("DELETE FROM ").append(tableName)
						.append(" WHERE username = ?").toString(), encrUsername);
			return 1;
		} catch (Exception e) {
			Tracker.logExceptionMessage(logTag, e);
			return -1;
		}
	}
}
