/*
 * Contract for a database handler that takes part in mail routing. It runs raw SQL, creates or
 * checks a table from a field list and key field, and returns query results either as a list
 * mapped to a class or as a count.
 */
package com.velrotro.spocket.drive.inter;

import com.velrotro.spocket.global.IHandle;

import java.util.List;

public interface IDBDrive extends IHandle {

	public boolean execSQL(String sql);

	public boolean createTable(String tableName, String[] fields, String keyField);

	public boolean checkTable(String tablename, String[] fields, String keyField);

	@SuppressWarnings("rawtypes")
	public List query(Class<?> clazz, String sql);
	
	public Long queryCount( String sql);

}
