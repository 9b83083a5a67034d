package com.brasavia.android.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;

import com.brasavia.android.util.BrasaViaUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;

/**
 * Runs the SQL that the web app sends as local://NAME?query=&lt;urlencoded SQL&gt;&amp;databaseName=&lt;file&gt;&amp;lun=&lt;n&gt;
 * on the JavascriptDatabases (no databaseName: their default database) and builds the answer.
 */
public class SqlHandler {

	private JavascriptDatabases mDatabases;

	public SqlHandler(JavascriptDatabases databases) {
		mDatabases = databases;
	}

	/**
	 * Returns the JavaScript statement that hands the result back:
	 * xc_sqlLite_finished('lun','rows as JSON','affectedRows','lastInsertedId'); or, when the
	 * statement fails, xc_sqlLite_failed('lun','message');. The values contain no raw quote, so
	 * splitting the statement on ' gives the rows at index 3.
	 */
	public String execute(String localUrl) {
		Hashtable<String, String> params = BrasaViaUtil.fetchParams(localUrl);
		String lun = params.get("lun");
		SqlResultSet resultSet = run(params);
		if (resultSet == null || resultSet.getException() != null) {
			String message = resultSet == null ? "SQL failure" : resultSet.getException().getMessage();
			// Both values are escaped so each stays inside its own single-quoted argument, and the
			// statement can still be split on quotes.
			return "xc_sqlLite_failed('" + escape(lun) + "','" + escape(message) + "');";
		}
		JSONArray rows = readRows(resultSet);
		// The id is read only after readRows, because reading the cursor is what runs an INSERT;
		// read earlier, it would predate the statement.
		resultSet.setLastInsertedId(mDatabases.getLastInsertedId(databaseName(params)));
		return "xc_sqlLite_finished('" + escape(lun) + "','" + escape(rows.toString()) + "','"
				+ resultSet.getAffectedRows() + "','" + resultSet.getLastInsertedId() + "');";
	}

	/**
	 * Returns the rows as an array of objects keyed by column name, or null when the statement fails.
	 */
	public JSONArray executeReturningRows(String localUrl) {
		SqlResultSet resultSet = run(BrasaViaUtil.fetchParams(localUrl));
		if (resultSet == null || resultSet.getException() != null) {
			return null;
		}
		return readRows(resultSet);
	}

	private SqlResultSet run(Hashtable<String, String> params) {
		String query = params.get("query");
		// With no query parameter, execute reports "SQL failure" and executeReturningRows returns
		// null.
		if (query == null) {
			return null;
		}
		try {
			// The query arrives URL-encoded and is decoded here before it is run.
			return mDatabases.executeQuery(databaseName(params), URLDecoder.decode(query, "UTF-8"), null);
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	private static String databaseName(Hashtable<String, String> params) {
		String name = params.get("databaseName");
		try {
			// A null name stays null, which selects the default database.
			return name == null ? null : URLDecoder.decode(name, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return name;
		}
	}

	/**
	 * Reading the cursor is what runs an INSERT, UPDATE or DELETE sent through rawQuery.
	 */
	private static JSONArray readRows(SqlResultSet resultSet) {
		JSONArray rows = new JSONArray();
		SQLiteCursor cursor = resultSet.getSqliteCursor();
		if (cursor == null) {
			// With no cursor the result is an empty array "[]", not a failure.
			return rows;
		}
		try {
			while (cursor.moveToNext()) {
				JSONObject row = new JSONObject();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// The column type picks the JSON type; integers go in as long so 64-bit ids
					// keep every digit, and any other type is read as a string.
					switch (cursor.getType(i)) {
					case Cursor.FIELD_TYPE_NULL:
						row.put(cursor.getColumnName(i), JSONObject.NULL);
						break;
					case Cursor.FIELD_TYPE_INTEGER:
						row.put(cursor.getColumnName(i), cursor.getLong(i));
						break;
					case Cursor.FIELD_TYPE_FLOAT:
						row.put(cursor.getColumnName(i), cursor.getDouble(i));
						break;
					default:
						row.put(cursor.getColumnName(i), cursor.getString(i));
					}
				}
				rows.put(row);
			}
		} catch (JSONException e) {
			// Reading stops at the first JSONException, and the rows gathered so far are returned.
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception.
			resultSet.closeSqliteCursor();
		}
		return rows;
	}

	/**
	 * Makes the text safe inside a single-quoted JavaScript string without using a raw quote.
	 */
	private static String escape(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '\\') {
				sb.append("\\\\");
			} else if (c == '\'' || c < 0x20 || c == 0x2028 || c == 0x2029) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
