/*
 * SQLite helper over the file sqlite.db that fills plain objects from query rows by reflection. It
 * records each managed table's column layout in a bookkeeping table named tableInfo. onCreate
 * first makes tableInfo, and both onCreate and onUpgrade then hand this helper to the listener's
 * initTable. createTable compares a table with its tableInfo record through checkTable, and drops
 * and rebuilds the table only when the recorded layout differs.
 */
package com.velrotro.spocket.drive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velrotro.spocket.drive.inter.IDBDrive;
import com.velrotro.spocket.xmessage.XAddress;
import com.velrotro.spocket.xmessage.XMailer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBDrive extends SQLiteOpenHelper implements IDBDrive {
	private static final String LOG = "DBDrive";

	public interface DBListener {
		void initTable(DBDrive db);

		int getDBVersion();
	}

	private Context ctx;

	private SQLiteDatabase db;
	private DBListener dbListener;

	/**
	 * Opens and caches the writable database lazily. onCreate and onUpgrade store the database
	 * they receive first, so calls made from initTable reuse it rather than reopening it while it
	 * is still being opened.
	 */
	private SQLiteDatabase getDataBase() {
		if (db == null) {
			db = getWritableDatabase();
		}
		return db;
	}

	public DBDrive(Context ctx, DBListener dbListener) {
		super(ctx, "sqlite.db", null, dbListener.getDBVersion());
		this.dbListener = dbListener;
	}

	@Override
	public boolean execSQL(String sql) {
		getDataBase().execSQL(sql);
		return true;
	}

	@Override
	public Long queryCount(String sql) {
		// On an empty result, moveToFirst returns false and getLong throws; the finally block
		// still closes the cursor.
		Cursor rs = getDataBase().rawQuery(sql, null);
		try {
			rs.moveToFirst();
			return rs.getLong(0);
		} finally {
			rs.close();
		}
	}

	@Override
	public List<Object> query(Class<?> clazz, String sql) {
		try (Cursor cursor = getDataBase().rawQuery(sql, null)) {
			List<Object> list = new ArrayList<Object>();
			while (cursor.moveToNext()) {
				// Needs a no-argument constructor. Any reflection or parse failure is caught
				// below, so the whole call returns null instead of a partial list.
				Object object = clazz.newInstance();
				Field[] fields = clazz.getDeclaredFields();
				for (int i = 0; i < fields.length; i++) {
					fields[i].setAccessible(true);
					String fieldType = fields[i].getType().toString();
					int index = cursor.getColumnIndex(fields[i].getName());
					// A field keeps its default value when it has no same-named column, or when
					// the column text is null, empty or "null".
					if (index == -1) {
						continue;
					}
					String fieldValue = cursor.getString(index);
					if (fieldValue == null || "".equals(fieldValue)
							|| "null".equals(fieldValue)) {
						continue;
					}
					// The type's toString gives, for example, "class java.lang.Integer" or "int",
					// so suffix matching covers both boxed and primitive forms. Fields of any
					// other type stay unset.
					if (fieldType.endsWith("String")) {
						fields[i].set(object, fieldValue);
					} else if (fieldType.endsWith("int")
							|| fieldType.endsWith("Integer")) {
						fields[i].set(object, Integer.parseInt(fieldValue));
					} else if (fieldType.endsWith("float")
							|| fieldType.endsWith("Float")) {
						fields[i].set(object, Float.parseFloat(fieldValue));
					} else if (fieldType.endsWith("Date")) {
						// Removes that fixed zone label so Date.parse can read the rest of the
						// text.
						fieldValue = fieldValue.replace("格林尼治标准时间+0800 ", "");
						fields[i].set(object,
								new Date(Date.parse(fieldValue)));
					} else if (fieldType.endsWith("double")
							|| fieldType.endsWith("Double")) {
						fields[i].set(object, Double.parseDouble(fieldValue));
					} else if (fieldType.endsWith("long")
							|| fieldType.endsWith("Long")) {
						fields[i].set(object, Long.parseLong(fieldValue));
					} else if (fieldType.endsWith("short")
							|| fieldType.endsWith("Short")) {
						fields[i].set(object, Short.parseShort(fieldValue));
					} else if (fieldType.endsWith("boolean")
							|| fieldType.endsWith("Boolean")) {
						fields[i].set(object, Boolean.parseBoolean(fieldValue));
					}
				}
				list.add(object);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public boolean createTable(String table, String[] cols, String primaryCol) {
		// If the layout matches, the method returns true without touching the table, so its rows
		// are kept. Any mismatch drops the table together with its data.
		if (!checkTable(table, cols, primaryCol)) {
			// delete old table
			getDataBase().execSQL("drop table if exists " + table);

			// create new table
			StringBuffer sqlbf = new StringBuffer("create table " + table + "(");
			// Example: table user, cols {id, name, age} and primary id give "create table user(id
			// integer primary key, name, age)" once the last ", " is cut, and "name:age" is
			// recorded.
			sqlbf.append(primaryCol + " integer primary key, ");
			StringBuffer columnbf = new StringBuffer();
			for (String col : cols) {
				if (!col.equals(primaryCol)) {
					sqlbf.append(col + ", ");
					columnbf.append(col + ":");
				}
			}
			String sql = sqlbf.substring(0, sqlbf.length() - 2) + ")";
			columnbf.deleteCharAt(columnbf.length() - 1);
			Log.i(LOG, "created table sql: " + sql);
			getDataBase().execSQL(sql);

			// add table columns key "table info"
			ContentValues values = new ContentValues();
			values.put("name", table);
			values.put("column", columnbf.toString());
			values.put("primaryColumn", primaryCol);
			// Removing the old row first keeps a single layout record per table for checkTable to
			// read.
			getDataBase().delete("tableInfo", "name=?", new String[] { table });
			getDataBase().insert("tableInfo", null, values);
			return true;
		}
		return true;
	}

	/**
	 * Returns true only if tableInfo has a row for the table and its primary column matches, a
	 * check skipped when primaryCol is null. The recorded column count must also equal the count
	 * of cols minus the primary, and every recorded column must appear among them.
	 */
	@Override
	public boolean checkTable(String table, String[] cols, String primaryCol) {
		try (Cursor ti = getDataBase().query("tableInfo", null, "name=?",
				new String[] { table }, null, null, null)) {
			if (ti.moveToNext()) {
				String primary = ti.getString(ti.getColumnIndex("primaryColumn"));
				if (primaryCol != null && !primaryCol.equals(primary)) {
					return false;
				}
				String recorded = ti.getString(ti.getColumnIndex("column"));
				String[] recordedCols = recorded.split(":");
				List<String> otherCols = new ArrayList<String>();
				for (int i = 0; i < cols.length; i++) {
					if (!cols[i].equals(primaryCol)) {
						otherCols.add(cols[i]);
					}
				}
				// Example: recorded "name:age" with cols {id, age, name} and primary id matches.
				// Adding email gives 2 against 3, so the result is false.
				if (recordedCols.length != otherCols.size()) {
					return false;
				}

				for (int i = 0; i < recordedCols.length; i++) {
					if (!otherCols.contains(recordedCols[i])) {
						return false;
					}
				}
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table tableInfo(name, column, primaryColumn)");
		this.db = db;
		dbListener.initTable(this);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		this.db = db;
		dbListener.initTable(this);
	}

	@Override
	public void receivedMail(XMailer message) {
	}

	@Override
	public XAddress getXAddress() {
		return null;
	}

}
