package com.telsavio.pushnotification.adm;

import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Checksum of an ADM message's data, as ADM computes adm_message_md5: the key:value pairs sorted
 * by key and joined with commas, MD5 of the UTF-8 bytes, Base64 encoded.
 */
public class ADMSampleMD5ChecksumCalculator {

	public String calculateChecksum(Map<String, String> input) {
		StringBuilder data = new StringBuilder();
		// TreeMap sorts by key, so insertion order never changes the result: {b=2, a=1} becomes
		// "a:1,b:2".
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(input).entrySet()) {
			if (data.length() > 0) {
				data.append(',');
			}
			data.append(entry.getKey()).append(':').append(entry.getValue());
		}
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(data.toString().getBytes("UTF-8"));
			return Base64.encodeToString(md5, Base64.NO_WRAP);
		} catch (Exception e) {
			Log.d("D", "NotificationDebug ADM checksum could not be calculated " + e);
			// On failure an empty string comes back, and it differs from every 24-character Base64
			// MD5.
			return "";
		}
	}
}
