package com.bradanor.velocityweather.Utilities;

import com.bradanor.velocityweather.GroundOverlays.WebApi.Util;

import java.security.SignatureException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs REST URLs the same way BaronWebConnector signs tile requests: the string "key:ts" is
 * signed with HMAC-SHA1 under the secret, where ts is the current time in seconds floored to the
 * whole minute, and the digest goes into the URL as URL-safe base64.
 */
public class Signature {

    private static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";

    /**
     * Returns url + "?sig=S&ts=T". The result always holds a query, so callers append further
     * parameters after "&".
     */
    public static String signRequest(String url, String key, String secret) throws SignatureException {
        // Floors to the whole minute, then converts to seconds: 1700000123456 ms becomes
        // 1700000100000 ms, so ts is 1700000100.
        long now = System.currentTimeMillis();
        now -= now % (1000 * 60);
        now /= 1000;

        try {
            Mac mac = Mac.getInstance(HMAC_SHA1_ALGORITHM);
            // Both the secret and the signed string are turned into bytes with the platform
            // default charset.
            mac.init(new SecretKeySpec(secret.getBytes(), HMAC_SHA1_ALGORITHM));
            byte[] digest = mac.doFinal(String.format(Locale.US, "%1$s:%2$d", key, now).getBytes());
            return String.format(Locale.US, "%1$s?sig=%2$s&ts=%3$d", url, Util.base64encode(digest, true), now);
        } catch (Exception e) {
            // Any failure, including an unknown algorithm or a null secret, becomes a
            // SignatureException carrying only the cause's message.
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());
        }
    }
}
