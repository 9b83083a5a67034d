/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.telsavio.gridview.app;

public class OrientationEventListener {
}
