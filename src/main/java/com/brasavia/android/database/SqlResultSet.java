/*
 * Carries the outcome of one JavascriptDatabases.executeQuery call: the cursor, an affected-row
 * count, a last insert id that defaults to 0, and any SQLException. Counts come back as strings,
 * and the exception and id setters return this for chaining.
 */
package com.brasavia.android.database;

import android.database.SQLException;
import android.database.sqlite.SQLiteCursor;

public class SqlResultSet {

	private SQLiteCursor _sqliteCursor;
	private Integer _affectedRows = null;
	private SQLException _exception;
	private Integer _lastInsertedId = 0;
	
	public SqlResultSet(SQLiteCursor sqliteCursor, Integer affectedRows) {
		this.setSqliteCursor(sqliteCursor);
		this.setAffectedRows(affectedRows);
	}
	
	public void closeSqliteCursor()
	{
		// Null-safe because results of execSQL statements and some error results have no cursor.
		if (_sqliteCursor != null) _sqliteCursor.close();
	}
	
	public SQLiteCursor getSqliteCursor() {
		return _sqliteCursor;
	}
	
	protected void setSqliteCursor(SQLiteCursor sqliteCursor) {
		this._sqliteCursor = sqliteCursor;
	}
	
	public String getAffectedRows() {
		return _affectedRows == null ? "(null)" : _affectedRows.toString();
	}
	
	protected void setAffectedRows(Integer resultRow) {
		this._affectedRows = resultRow;
	}
	
	public SQLException getException() {
		return _exception;
	}
	
	public SqlResultSet setException(SQLException sqlException) {
		this._exception = sqlException;
		return this;
	}
	
	public String getLastInsertedId() {
		return _lastInsertedId.toString();
	}
	
	public SqlResultSet setLastInsertedId(Integer lastInsertedId) {
		this._lastInsertedId = lastInsertedId;
		return this;
	}
	
}
