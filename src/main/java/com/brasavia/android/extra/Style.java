/*
 * Empty class with no fields or methods.
 */
package com.brasavia.android.extra;

public class Style {

}
