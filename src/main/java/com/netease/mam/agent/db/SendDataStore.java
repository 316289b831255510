/*
 * Keeps data waiting to be sent in the SQLite table data_to_send. The constructor opens a writable
 * database and may rebuild the tables. insert adds one row with retries, queryByType reads a batch
 * of rows of one type, and deleteByIds removes rows by their _id, for example ids taken from a
 * batch that queryByType returned. Every method checks db first, so after a failed open or after
 * closeDB each call does nothing, and queryByType returns an empty list.
 */
package com.netease.mam.agent.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.netease.mam.agent.util.DeviceUtils;
import com.netease.mam.agent.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * local DB store for data waiting to be sent
 *
 */
public class SendDataStore {
	/**
	 * Null when getWritableDatabase threw or after closeDB.
	 */
	private SQLiteDatabase db;

	/**
	 * maximum number attempts to insert
	 */
	private final static int MAX_RETRIES = 4;

	public SendDataStore(Context context) {
		DBHelper dbHelper = new DBHelper(context);

		try {
			db = dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			LogUtils.debug("getWriteDabase failed: " + e.getMessage());
		}
		// Runs even when opening failed; createTables checks db itself.
		this.createTables();
	}

	private void createTables() {
		// Dropping and recreating the tables inside one transaction means both steps happen or
		// neither does; any queued rows are discarded.
		if (db != null && DeviceUtils.shouldInitDatabase()) {
			try {
				db.beginTransaction();
				DbSchema.dropTables(db);
				DbSchema.createTables(db);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	public void insert(StoredData data) {
		if (db == null) {
			return;
		}
		boolean isInsertSuccess = false;
		// At most 4 attempts with a 200 ms pause between them and none after the last, so a
		// failing insert blocks the caller for about 600 ms.
		for (int i = 0; i < MAX_RETRIES; i++) {
			db.beginTransaction();
			try {
				// The null first value lets SQLite assign _id; the values must match the table's
				// column order (_id, type, content).
				db.execSQL("INSERT INTO data_to_send VALUES(null, ?, ?)",
						new Object[] { data.getType(), data.getContent() });
				isInsertSuccess = true;
				db.setTransactionSuccessful();
				break;
			} catch (Exception e) {
				isInsertSuccess = false;
				LogUtils.debug("insert failed: " + e.getMessage());
			} finally {
				db.endTransaction();
			}
			if (i < MAX_RETRIES - 1) {
				try {
					// An interrupt is swallowed and the next attempt runs at once.
					Thread.sleep(200L);
				} catch (InterruptedException localInterruptedException) {
				}
			}
		}

		// No exception reaches the caller; the row is lost.
		if (!isInsertSuccess) {
			LogUtils.debug("insert failed after " + MAX_RETRIES + " attempts, data dropped");
		}
		return;
	}

	public void deleteByIds(String ids) {
		if (db != null) {
			db.beginTransaction();
			try {
				// ids goes straight into the SQL text as a comma-separated list, e.g. "3,7,9"
				// gives IN (3,7,9), so the caller must format it.
				db.execSQL("DELETE FROM data_to_send where _id in (" + ids + ");");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	public void closeDB() {
		if (db != null) {
			db.close();
		}
		// Clearing the field turns every later call into a no-op.
		db = null;
	}

	public List<StoredData> queryByType(String type, int limit) {
		List<StoredData> result = new ArrayList<StoredData>();
		if (db != null) {
			// The type is bound as a parameter, while limit is appended as plain text.
			Cursor cursor = db.rawQuery("SELECT * FROM data_to_send where data_type=? limit " + limit,
					new String[] { String.valueOf(type) });
			boolean hasData = false;
			try {
				// A failing moveToFirst is treated like an empty result, which gives an empty
				// list.
				hasData = cursor.moveToFirst();
			} catch (Exception e) {
				hasData = false;
			}
			if (hasData) {
				// Column positions are looked up by name once, before the row loop.
				int idIndex = cursor.getColumnIndex("_id");
				int typeIndex = cursor.getColumnIndex("data_type");
				int contentIndex = cursor.getColumnIndex("data_content");
				do {
					StoredData storedData = new StoredData();
					storedData.setId(cursor.getInt(idIndex));
					storedData.setType(cursor.getString(typeIndex));
					storedData.setContent(cursor.getString(contentIndex));
					result.add(storedData);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return result;
	}
}
