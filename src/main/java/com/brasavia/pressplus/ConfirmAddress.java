/*
 * Declares an empty PPActivity subclass; all of its behaviour is inherited.
 */
package com.brasavia.pressplus;

public class ConfirmAddress extends PPActivity {
	
}
