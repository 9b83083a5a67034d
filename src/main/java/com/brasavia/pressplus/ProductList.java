/*
 * Declares a PPActivity subclass with no members of its own.
 */
package com.brasavia.pressplus;

public class ProductList extends PPActivity {
	
}
