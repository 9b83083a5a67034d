package com.brasavia.android.database;

import com.brasavia.android.BrasaVia;

public class Database {

	/**
	 * Forwards the raw string unchanged.
	 */
	public void handleSql(String data) {
		// Pass data to BrasaVia for handling.
		BrasaVia.getInstance().handleLocal(data);
	}

}
