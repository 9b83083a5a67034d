/*
 * Defines two custom permission names, each prefixed with the app's package, as string constants
 * that code can reference.
 */
package com.telsavio.gridview.app;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "com.telsavio.gridview.app.permission.C2D_MESSAGE";
		public static final String RECEIVE_ADM_MESSAGE = "com.telsavio.gridview.app.permission.RECEIVE_ADM_MESSAGE";
	}
}
