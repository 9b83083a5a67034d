/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.brasavia.pressplus;

public class BrasaViaPressPlus {
	
}
