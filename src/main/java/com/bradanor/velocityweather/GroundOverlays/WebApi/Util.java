/*
 * Provides a Base64 encoder with standard and URL-safe alphabets, a fixed-width date formatter, a
 * pause and stop gate for worker threads, and a bounded object pool. The encoder first produces
 * unpadded characters and then appends '=' padding, percent-encoded in the URL-safe case.
 * EvenSimplerDateFormat finds its field positions once in the constructor and reuses them on every
 * parse and format, with one calendar per thread. BaronTextProducts relies on it for all of its
 * date strings. Cache hands evicted and flushed items back to its Factory for recycling.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.TimeZone;

public class Util
{
    // Base64 alphabets: standard and URL-safe
    private static final char[] base64chars = new char[64];
    /**
     * Same 64 characters as base64chars except indices 62 and 63. The static block fills indices 0
     * to 61 with A to Z, a to z and 0 to 9, in that order, before copying.
     */
    private static final char[] urlSafeChars;
    static {
        int i = 0;
        for (char c = 'A'; c <= 'Z'; ++i, ++c) base64chars[i] = c;
        for (char c = 'a'; c <= 'z'; ++i, ++c) base64chars[i] = c;
        for (char c = '0'; c <= '9'; ++i, ++c) base64chars[i] = c;
        base64chars[62] = '+';
        base64chars[63] = '/';
        urlSafeChars = Arrays.copyOf(base64chars, 64);
        urlSafeChars[62] = '-';
        urlSafeChars[63] = '_';
    }

    /**
     * Every three input bytes become four 6-bit indices into chars. In a short final group the
     * missing bytes count as zero, and the j < outputLen checks drop the characters they would
     * produce. Example: 4 bytes give (16+2)/3 = 6 characters, four from the first group and two
     * from the last.
     */
    private static char[] base64encode(byte[] in, int offset, int len, char[] chars)
    {
        int outputLen = (len * 4 + 2) / 3; // length without padding characters
        char[] out = new char[outputLen];
        int i, j, end;
        for (i = offset, j = 0, end = offset + len; i < end; i += 3)
        {
            // Masking with the low eight bits turns the signed byte into 0 to 255, so the shifts
            // below see no sign bits.
            int i0 = in[i] & 0b000000_00000000_11111111;
            int i1; if (i + 1 < len) { i1 = in[i + 1] & 0b000000_00000000_11111111; } else { i1 = 0; }
            int i2; if (i + 2 < len) { i2 = in[i + 2] & 0b000000_00000000_11111111; } else { i2 = 0; }

            int o0 = i0 >>> 2;
            int o1 = (i0 & 0b000000_00000000_00000011) << 4 | (i1 >>> 4);
            int o2 = (i1 & 0b000000_00000000_00001111) << 2 | (i2 >>> 6);
            int o3 = (i2 & 0b000000_00000000_00111111);

            out[j++] = chars[o0];
            out[j++] = chars[o1];
            if (j < outputLen)
            {
                out[j++] = chars[o2];
                if (j < outputLen)
                {
                    out[j++] = chars[o3];
                }
            }
        }
        return out;
    }

    /**
     * Pads the length to a multiple of four with %3D, the percent-encoded '=', so the result can
     * sit in a URL query. A 6-character string gains "%3D%3D".
     */
    private static String urlSafeFixPadding(String s)
    {
        // Append the padding, with '=' URL-encoded.
        switch (s.length() % 4)
        {
            case 1: s += "%3D%3D%3D"; break;
            case 2: s += "%3D%3D"; break;
            case 3: s += "%3D"; break;
        }
        return s;
    }

    private static String fixPadding(String s)
    {
        // Append the padding.
        switch (s.length() % 4)
        {
            case 1: s += "==="; break;
            case 2: s += "=="; break;
            case 3: s += "="; break;
        }
        return s;
    }

    /**
     * Encodes the whole array and pads it. A 1-byte input gives 2 characters from the core
     * encoder, and fixPadding adds "==" for 4 in all. An empty array yields an empty string.
     */
    public static String base64encode(byte[] in, boolean urlSafe)
    {
        return urlSafe
                ? urlSafeFixPadding(String.valueOf(base64encode(in, 0, in.length, urlSafeChars)))
                : fixPadding(String.valueOf(base64encode(in, 0, in.length, base64chars)));
    }

    // Minimal fixed-width date format; recognizes the fields yyyy, MM, DD, HH, mm and ss
    // in the pattern and leaves every other character as it is.
    public static class EvenSimplerDateFormat
    {
        /**
         * The message records the input and the start of the field being read when parsing failed.
         * DateTimeRange passes offset -1 for a missing divider.
         */
        public static class DateParseException extends Exception
        {
            private static final long serialVersionUID = 1L;
            private static String formatMsg(String s, int offset) { return String.format("parse failed: %1$s at offset %2$d", s, offset); }
            public DateParseException(String s, int offset, Throwable cause) { super(formatMsg(s, offset), cause); }
            public DateParseException(String s, int offset) { super(formatMsg(s, offset)); }
        }

        /**
         * correction is subtracted when parsing and added back when formatting. Only MM sets it,
         * mapping text months 1 to 12 onto Calendar's 0 to 11.
         */
        private static class FieldToken
        {
            int fieldId;
            int correction;
            public String token;
            public FieldToken(String s, int id, int corr) { token = s; fieldId = id; correction = corr; }
            public FieldToken(String s, int id)           { token = s; fieldId = id; correction = 0; }
        }

        private static class FieldOffset
        {
            public int offset, length, fieldId, correction;
            public FieldOffset(int off, int len, int id, int corr) { offset = off; length = len; fieldId = id; correction = corr; }
        }

        private final String pattern;
        private final TimeZone timeZone;
        private final ArrayList<FieldOffset> fieldOffsets;
        /**
         * The order of this array, not the order in the pattern, decides the order of fieldOffsets
         * and so the order fields are set on the calendar.
         */
        private static final FieldToken[] fieldTokens =
        {
            new FieldToken("yyyy", Calendar.YEAR),
            new FieldToken("MM", Calendar.MONTH, 1),
            new FieldToken("DD", Calendar.DATE),
            new FieldToken("HH", Calendar.HOUR_OF_DAY),
            new FieldToken("mm", Calendar.MINUTE),
            new FieldToken("ss", Calendar.SECOND),
        };

        /**
         * Gives each thread its own GregorianCalendar, since parse and format mutate calendar
         * state between calls. initialValue runs on a thread's first get, after the constructor
         * has assigned timeZone.
         */
        private class MyThreadLocalCalendar extends ThreadLocal<GregorianCalendar>
        {
            @Override
            public GregorianCalendar initialValue() { return new GregorianCalendar(timeZone); }
        }

        private final MyThreadLocalCalendar threadLocalCalendar = new MyThreadLocalCalendar();

        /**
         * Locates each token with indexOf, so only its first occurrence counts and tokens absent
         * from the pattern are skipped. For "yyyy-MM-DD HH:mm" this records yyyy at 0, MM at 5, DD
         * at 8, HH at 11 and mm at 14, and no ss.
         */
        public EvenSimplerDateFormat(String pat, TimeZone tz)
        {
            pattern = pat;
            timeZone = tz;
            fieldOffsets = new ArrayList<FieldOffset>();
            for (FieldToken t : fieldTokens)
            {
                int offset = pat.indexOf(t.token);
                if (offset != -1)
                    fieldOffsets.add(new FieldOffset(offset, t.token.length(), t.fieldId, t.correction));
            }
        }

        /**
         * Reads each recorded field as an integer at offset plus its pattern position, without
         * checking the characters between fields. clear() zeroes every field first, so fields
         * missing from the pattern, and milliseconds, come out as zero. The calendar is lenient by
         * default, so a month of 13 rolls into the next year instead of failing.
         */
        public Date parse(String s, int offset) throws DateParseException
        {
            // Declared outside the try so the catch blocks can report where the failing field
            // began.
            int lastOffset = 0;
            try
            {
                GregorianCalendar cal = threadLocalCalendar.get();
                cal.clear();
                for (FieldOffset fo : fieldOffsets)
                {
                    int start = lastOffset = offset + fo.offset;
                    int val = Integer.parseInt(s.substring(start, start + fo.length)) - fo.correction;
                    cal.set(fo.fieldId, val);
                }
                return cal.getTime();
            }
            catch (NumberFormatException err)          { throw new DateParseException(s, lastOffset); }
            catch (StringIndexOutOfBoundsException err){ throw new DateParseException(s, lastOffset); }
        }

        /**
         * Indexed by field length, so MM gets %02d and yyyy gets %04d.
         */
        private static final String intFmt[] = {"%1$d", "%1$d", "%1$02d", "%1$03d", "%1$04d"};

        public Date parse(String s) throws DateParseException { return parse(s, 0); }

        /**
         * Copies the pattern and overwrites each field position with the calendar value,
         * zero-padded to the field width, leaving literal characters in place. A value longer than
         * its field is cut to its leading characters, so year 12345 would print as 1234.
         */
        public String format(java.util.Date date)
        {
            StringBuilder sb = new StringBuilder(pattern);
            GregorianCalendar cal = threadLocalCalendar.get();
            cal.setTime(date);
            for (FieldOffset fo : fieldOffsets)
            {
                String fieldStr = String.format(intFmt[fo.length], cal.get(fo.fieldId) + fo.correction);
                if (fieldStr.length() != fo.length)
                    fieldStr = fieldStr.substring(0, fo.length);

                sb.replace(fo.offset, fo.offset + fo.length, fieldStr);
            }
            return sb.toString();
        }
    }

    /**
     * Starts paused. sleep waits ms milliseconds, or not at all when ms is 0, then keeps waiting
     * while paused. It returns true to go on, or false once stopped or interrupted, and the
     * interrupt itself is swallowed. isStopped calls sleep(0), so it too blocks while paused.
     */
    public static class ThreadControl
    {
        boolean quit = false, pause = true;
        public synchronized boolean sleep(int ms)
        {
            if (!quit)
            {
                try
                {
                    if (ms != 0) wait(ms);
                    while (pause && !quit) { wait(); }
                    return !quit;
                }
                catch (InterruptedException err) { }
            }
            return false;
        }
        /**
         * notifyAll wakes threads in both the timed and the paused wait, so each sees quit and
         * returns false.
         */
        public synchronized void stop()    { quit = true; notifyAll(); }
        /**
         * Needs no notify: a sleeping thread picks up the flag when its timed wait ends and it
         * enters the while loop.
         */
        public synchronized void pause()   { pause = true; }
        public synchronized void unpause() { if (pause) { pause = false; notifyAll(); } }
        public boolean isStopped() { return !sleep(0); }
    }

    public interface Factory<U>
    {
        public U create();
        public void recycle(U u);
    }

    /**
     * Bounded pool where get reuses the most recently put item or asks the factory for a new one.
     * put keeps at most maxReserve items and recycles the oldest beyond that. Example with
     * maxReserve 2: putting A, B and C leaves C and B cached and recycles A.
     */
    public static class Cache<U>
    {
        boolean flushed = false;
        final LinkedList<U> reserve = new LinkedList<U>();
        final int maxReserve;
        final Factory<U> factory;

        public Cache(int argMaxReserve, Factory<U> argFactory) { maxReserve = argMaxReserve; factory = argFactory; }

        synchronized U getCached() { return reserve.isEmpty() ? null : reserve.removeFirst(); }

        /**
         * Returns the item the caller must recycle: the evicted oldest one, null when there was
         * room, or u itself once flushed.
         */
        synchronized U addCached(U u)
        {
            if (!flushed)
            {
                reserve.addFirst(u);
                if (reserve.size() > maxReserve) { return reserve.removeLast(); }
                else { return null; }
            }
            return u;
        }

        public U get()
        {
            U cached = getCached();
            if (cached == null) { return factory.create(); }
            else { return cached; }
        }

        /**
         * The factory's recycle runs outside the synchronized addCached, so it does not hold the
         * cache's lock.
         */
        public void put(U u)
        {
            U discard = addCached(u);
            if (discard != null) { factory.recycle(discard); }
        }

        // Recycles all cached items. Items put afterwards are recycled
        // right away instead of being cached.
        public void flush()
        {
            flushed = true; // stop caching new elements
            // Drains one item per synchronized getCached call until the reserve is empty.
            for (U discard = getCached(); discard != null; discard = getCached())
            {
                factory.recycle(discard);
            }
        }
    }
}
