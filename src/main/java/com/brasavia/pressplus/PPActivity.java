/*
 * Declares an empty abstract base class that the classes extending PPActivity share.
 */
package com.brasavia.pressplus;

public abstract class PPActivity {
	
}
