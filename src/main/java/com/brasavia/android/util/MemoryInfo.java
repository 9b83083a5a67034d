package com.brasavia.android.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigInteger;

/**
 * Reads the device memory figures from /proc/meminfo, e.g. the line "MemTotal:  1843072 kB".
 */
public class MemoryInfo {

	/**
	 * The number of the line named key (in kB for the memory lines), or null when there is none.
	 */
	public static String getValue(String key) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line;
			while ((line = reader.readLine()) != null) {
				// The line is split at its first colon only, so "MemTotal:  1843072 kB" gives the
				// key MemTotal and the value 1843072, with the unit dropped.
				String[] parts = line.split(":", 2);
				if (parts.length == 2 && parts[0].trim().equals(key)) {
					// The first line with a matching key wins.
					return parts[1].trim().split("\\s+")[0];
				}
			}
		} catch (IOException e) {
			DebugLog.log("D", "MemoryInfo cannot read /proc/meminfo: " + e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return null;
	}

	/**
	 * Same as getValue, as a number; 0 when the value is missing.
	 */
	public static BigInteger getBigIntegerValue(String key) {
		String value = getValue(key);
		// A value that is not a whole number throws NumberFormatException.
		return value == null ? BigInteger.ZERO : new BigInteger(value);
	}
}
