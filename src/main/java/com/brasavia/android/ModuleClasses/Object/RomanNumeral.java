package com.brasavia.android.ModuleClasses.Object;

/**
 * A number from 1 to 3999 written as a Roman numeral (page labels such as "iv").
 */
public class RomanNumeral {

	private static final int[] VALUES = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
	private static final String[] LETTERS = {"M", "CM", "D", "CD", "C", "XC", "L", "XL", "X", "IX", "V", "IV", "I"};

	private final int num;

	public RomanNumeral(int value) {
		// Zero and negatives have no numeral, and 4000 would need four M.
		if (value < 1 || value > 3999) {
			throw new NumberFormatException("Value out of range for a Roman numeral: " + value);
		}
		num = value;
	}

	/** Reads a numeral in either case; throws NumberFormatException when it is not one. */
	public RomanNumeral(String roman) {
		// Locale.ROOT keeps a lower-case i from turning into a dotted capital in Turkish locales.
		String s = roman.trim().toUpperCase(java.util.Locale.ROOT);
		if (s.length() == 0) {
			throw new NumberFormatException("An empty string is not a Roman numeral.");
		}
		int value = 0;
		int i = 0;
		for (int k = 0; k < VALUES.length; k++) {
			// Greedy from the largest value: "XIV" takes X, then IV, giving 10 + 4 = 14.
			while (s.startsWith(LETTERS[k], i)) {
				value += VALUES[k];
				i += LETTERS[k].length();
			}
		}
		// Only the standard spelling of the value counts (no "IIII", "VX" ...).
		if (i < s.length() || value > 3999 || !new RomanNumeral(value).toString().equals(s)) {
			throw new NumberFormatException("Not a Roman numeral: " + roman);
		}
		num = value;
	}

	public int toInt() {
		return num;
	}

	@Override
	public String toString() {
		StringBuilder roman = new StringBuilder();
		int n = num;
		for (int k = 0; k < VALUES.length; k++) {
			// 1994 gives M, CM, XC, IV, which is "MCMXCIV".
			while (n >= VALUES[k]) {
				roman.append(LETTERS[k]);
				n -= VALUES[k];
			}
		}
		return roman.toString();
	}
}
