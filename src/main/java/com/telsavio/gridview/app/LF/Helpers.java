package com.telsavio.gridview.app.LF;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Helpers {
	
/**
 * 	Helpers : This class contains methods that 
 * 			  can be used to help with various 
 * 			  tasks. 
 */

	public static String generateBase64String(String input) throws UnsupportedEncodingException {
		byte[] data;
		// UTF-8 bytes of the input, to be encoded
		
		data = input.getBytes("UTF-8");
		// NO_WRAP keeps the result on one line with no line breaks, so it can be placed into a
		// header or URL as is; for example "abc" encodes to "YWJj".
		String encodedString = Base64.encodeToString(data, Base64.NO_WRAP);
		return encodedString;
		}
}
