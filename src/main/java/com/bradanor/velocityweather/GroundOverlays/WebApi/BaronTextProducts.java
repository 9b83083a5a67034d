/*
 * Defines the JSON shapes of weather report responses and requests, plus one shared Gson instance
 * that reads and writes them. Most classes are plain public fields that Gson maps by reflection,
 * taking field names as JSON keys; most responses wrap their payload in a named key whose "data"
 * member holds the report. Four types get custom adapters registered in initGson. XmlDate and
 * DateTimeRange strings are parsed and printed through Util.EvenSimplerDateFormat. TemperatureVal
 * drops missing readings on output and fills them with MISSING_TEMPERATURE_VALUE on input. The
 * adapters apply only when callers go through the static gson field.
 */
package com.bradanor.velocityweather.GroundOverlays.WebApi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.TimeZone;
import java.util.TreeMap;

public class BaronTextProducts
{
    /**
     * Built while the class loads, before xmlDateTimeFormat and MISSING_TEMPERATURE_VALUE are
     * assigned below. That order works because the adapters created here read those fields only
     * when they run, after class initialization has finished.
     */
    public static Gson gson = initGson();
    /**
     * Marks a temperature reading that the JSON left out. The serializer treats any value at or
     * below -1000 as missing, so this marker never reaches the output.
     */
    public static final Float MISSING_TEMPERATURE_VALUE = -9999.0f;

    /**
     * Gson matches these adapters by exact class. Val and CloudCoverVal, which are not
     * TemperatureVal, still go through plain reflection and get no missing-value filling.
     */
    private static void registerTypeAdapters(GsonBuilder gsonBuilder)
    {
        // Dates and time ranges are sent as strings in the JSON
        gsonBuilder.registerTypeAdapter(DateTimeRange.class, new DateTimeRangeSerializer());
        gsonBuilder.registerTypeAdapter(DateTimeRange.class, new DateTimeRangeDeserializer());
        gsonBuilder.registerTypeAdapter(XmlDate.class, new XmlDateSerializer());
        gsonBuilder.registerTypeAdapter(XmlDate.class, new XmlDateDeserializer());
        // Temperatures omit missing values when written and fill them in with
        // MISSING_TEMPERATURE_VALUE when read
        gsonBuilder.registerTypeAdapter(TemperatureVal.class, new TemperatureSerializer());
        gsonBuilder.registerTypeAdapter(TemperatureVal.class, new TemperatureDeserializer());
    }

    private static Gson initGson()
    {
        GsonBuilder gsonBuilder = new GsonBuilder();
        registerTypeAdapters(gsonBuilder);
        return gsonBuilder.create();
    }

    /**
     * Writes only members that hold a reading: units when non-null, and each float only when it is
     * above -1000. For example, value 21.5 with dew_point -9999 yields {"value":21.5} plus units
     * if set. Reading that back through TemperatureDeserializer restores -9999 for the dropped
     * dew_point, so the round trip keeps the marker.
     */
    private static class TemperatureSerializer implements JsonSerializer<TemperatureVal>
    {
        @Override
        public JsonElement serialize(TemperatureVal tv, Type typeOfT, JsonSerializationContext context)
        {
            final JsonObject obj = new JsonObject();

            if (tv.units != null)
                obj.addProperty("units", tv.units);
            if (tv.value > -1000.0f)
                obj.addProperty("value", tv.value);
            if (tv.dew_point > -1000.0f)
                obj.addProperty("dew_point", tv.dew_point);
            if (tv.heat_index > -1000.0f)
                obj.addProperty("heat_index", tv.heat_index);
            if (tv.wind_chill > -1000.0f)
                obj.addProperty("wind_chill", tv.wind_chill);

            return obj;
        }
    }

    /**
     * Reads a temperature object key by key instead of by reflection, so each absent numeric key
     * becomes MISSING_TEMPERATURE_VALUE rather than Java's default 0. Units stays null when
     * absent. Only a ClassCastException is rewrapped here as JsonParseException, and its cause is
     * kept.
     */
    private static class TemperatureDeserializer implements JsonDeserializer<TemperatureVal>
    {
        @Override
        public TemperatureVal deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            try
            {
                final TemperatureVal tv = new TemperatureVal();
                final JsonObject obj = json.getAsJsonObject();
                JsonElement elem;

                elem = obj.get("units");
                if (elem != null)
                    tv.units = elem.getAsString();

                elem = obj.get("value");
                if (elem != null)
                    tv.value = elem.getAsFloat();
                else
                    tv.value = MISSING_TEMPERATURE_VALUE;

                elem = obj.get("dew_point");
                if (elem != null)
                    tv.dew_point = elem.getAsFloat();
                else
                    tv.dew_point = MISSING_TEMPERATURE_VALUE;

                elem = obj.get("heat_index");
                if (elem != null)
                    tv.heat_index = elem.getAsFloat();
                else
                    tv.heat_index = MISSING_TEMPERATURE_VALUE;

                elem =obj.get("wind_chill");
                if (elem != null)
                    tv.wind_chill = elem.getAsFloat();
                else
                    tv.wind_chill = MISSING_TEMPERATURE_VALUE;

                return tv;
            }
            catch (ClassCastException err)
            {
                throw new JsonParseException("Cannot parse temperature", err);
            }
        }
    }

    // An XSD datetime string with representation yyyy-MM-DDTHH:mm:ssZ
    public static final Util.EvenSimplerDateFormat xmlDateTimeFormat = new Util.EvenSimplerDateFormat("yyyy-MM-DDTHH:mm:ssZ", TimeZone.getTimeZone("UTC"));

    /**
     * A Date parsed from and printed in xmlDateTimeFormat, in UTC. The format reads digits at
     * offsets 0, 5, 8, 11, 14 and 17 and never checks the '-', 'T', ':' or 'Z' characters between
     * them. Any separators are therefore accepted on input, while output always carries the
     * pattern's own literals.
     */
    public static class XmlDate extends Date
    {
        /**
         * Throws DateParseException when the text is too short for a field or a field is not an
         * integer. Characters past offset 18 are ignored.
         */
        public XmlDate(String s) throws Util.EvenSimplerDateFormat.DateParseException
        {
            super(xmlDateTimeFormat.parse(s).getTime());
        }
        /**
         * Overrides Date.toString so that any string conversion, including XmlDateSerializer,
         * emits the pattern the constructor parses. Parsing always leaves milliseconds at zero, so
         * parse and format round-trip exactly.
         */
        public String toString()
        {
            return BaronTextProducts.xmlDateTimeFormat.format(this);
        }
    }

    private static class XmlDateSerializer implements JsonSerializer<XmlDate>
    {
        public JsonElement serialize(XmlDate src, Type typeOfSrc, JsonSerializationContext context)
        {
            return new JsonPrimitive(src.toString());
        }
    }

    /**
     * Expects a JSON string primitive. A date parse failure is rethrown as JsonParseException that
     * keeps only the message text of the original exception.
     */
    private static class XmlDateDeserializer implements JsonDeserializer<XmlDate>
    {
        public XmlDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            try
            {
                return new XmlDate(json.getAsJsonPrimitive().getAsString());
            }
            catch (Util.EvenSimplerDateFormat.DateParseException error)
            {
                throw new JsonParseException(error.toString());
            }
        }
    }

    // Two underscore-separated datetimes of the form yyyy-MM-DD HH:mm
    // Represents a time range
    public static class DateTimeRange implements Comparable<DateTimeRange>
    {
        /**
         * compareTo looks only at start. In the TreeMap fields of NDFDExt.Report, two ranges that
         * share a start are therefore the same key, and a later put replaces the earlier value.
         */
        public Date start, end;

        public DateTimeRange(Date s, Date e) { start = s; end = e; }

        /**
         * Field offsets in this pattern are yyyy at 0, MM at 5, DD at 8, HH at 11 and mm at 14.
         * Seconds are never read, so they come out as zero. A full range string is 33 characters:
         * 16 for each end with the '_' at index 16.
         */
        private static final Util.EvenSimplerDateFormat myDateTimeFormat = new Util.EvenSimplerDateFormat("yyyy-MM-DD HH:mm", TimeZone.getTimeZone("UTC"));

        /**
         * Parses the start from offset 0 and the end from just past the first '_'. Only the end is
         * located through the divider, so the string must begin with the start date. Without any
         * '_' it throws DateParseException with offset -1.
         */
        public DateTimeRange(String s) throws Util.EvenSimplerDateFormat.DateParseException
        {
            int divider = s.indexOf('_');
            if (divider != -1)
            {
                start = myDateTimeFormat.parse(s, 0);
                end = myDateTimeFormat.parse(s, divider + 1);
            }
            else
            {
                throw new Util.EvenSimplerDateFormat.DateParseException(s, -1);
            }
        }

        /**
         * Inverse of the string constructor: both ends are formatted in UTC and joined with '_'.
         * The serializer writes this form, and Gson uses it for NDFDExt map keys too, because it
         * turns keys into names with String.valueOf.
         */
        public String toString() { return myDateTimeFormat.format(start) + "_" + myDateTimeFormat.format(end); }

        public int compareTo(DateTimeRange arg0) { return start.compareTo(arg0.start); }
    }

    private static class DateTimeRangeSerializer implements JsonSerializer<DateTimeRange>
    {
        public JsonElement serialize(DateTimeRange src, Type typeOfSrc, JsonSerializationContext context)
        {
            return new JsonPrimitive(src.toString());
        }
    }

    /**
     * Also decodes the member names of NDFDExt maps, since Gson reads map keys through the key
     * type's adapter. A malformed key therefore fails the whole map with JsonParseException.
     */
    private static class DateTimeRangeDeserializer implements JsonDeserializer<DateTimeRange>
    {
        public DateTimeRange deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
        {
            try
            {
                return new DateTimeRange(json.getAsJsonPrimitive().getAsString());
            }
            catch (Util.EvenSimplerDateFormat.DateParseException error)
            {
                throw new JsonParseException(error.toString());
            }
        }
    }

    /**
     * Extended forecast nested as {"ndfd_extended":{"data":{...}}}. Each member maps a time range
     * to one value, and TreeMap keeps entries sorted by range start, so iteration runs from the
     * earliest period.
     */
    public static class NDFDExt
    {
        public static class Report
        {
            public TreeMap<DateTimeRange, CloudCoverVal> cloud_cover;
            public TreeMap<DateTimeRange, Val> dew_point;
            public TreeMap<DateTimeRange, Val> gust;
            public TreeMap<DateTimeRange, Val> max_temp;
            public TreeMap<DateTimeRange, Val> precip_probability;
            public TreeMap<DateTimeRange, Val> precipitation;
            public TreeMap<DateTimeRange, Val> relative_humidity;
            public SunInfo sun;
            public TreeMap<DateTimeRange, Val> temperature;
            public TreeMap<DateTimeRange, WeatherCode> weather_code;
            public TreeMap<DateTimeRange, Val> wind_dir;
            public TreeMap<DateTimeRange, Val> wind_speed;
        }
        public static class ReportGroup
        {
            public Report data;
        }
        public ReportGroup ndfd_extended;
    }

    /**
     * One hourly period bounded by valid_begin and valid_end. Its temperature goes through the
     * TemperatureVal adapter, so absent readings arrive as MISSING_TEMPERATURE_VALUE.
     */
    public static class NDFDHourly
    {
        public static class Report
        {
            public CloudCoverVal cloud_cover;
            public boolean daylight;
            public PrecipChanceVal precipitation;
            public Val relative_humidity;
            public TemperatureVal temperature;
            public XmlDate valid_begin;
            public XmlDate valid_end;
            public WeatherCode weather_code;
            public WindVal wind;
        }
        public static class ReportGroup
        {
            public Report data;
        }
        public ReportGroup ndfd_hourly;
    }

    /**
     * Day and night halves of a basic forecast. SubReport.temperature is a plain Val, so an absent
     * value there reads as 0. The per-day TemperatureLimits instead default min and max to
     * MISSING_TEMPERATURE_VALUE.
     */
    public static class NDFDBasic
    {
        public static class PrecipData
        {
            public AccumVal accumulation;
            public Val probability;
        }
        public static class SubReport
        {
            public CloudCoverVal cloud_cover;
            public PrecipData precipitation;
            public Val relative_humidity;
            public Val temperature;
            public WeatherCode weather_code;
            public WindVal wind;
        }
        public static class Report
        {
            public SubReport daytime;
            public SubReport nighttime;
            public SunInfo sun;
            public TemperatureLimits temperature;
        }
        public static class ReportGroup
        {
            public Report data;
        }
        public ReportGroup ndfd_basic;
    }

    /**
     * A single observation under {"metars":{"data":{...}}}. MetarList reuses the same Report type
     * when data holds an array.
     */
    public static class Metar
    {
        public static class Report
        {
            public boolean daylight;
            public XmlDate issuetime;
            public Val pressure;
            public String raw_metar;
            public Val relative_humidity;
            public StationDetails station;
            public TemperatureVal temperature;
            public Val visibility;
            public WeatherCode weather_code;
            public WindVal wind;
        }
        public static class ReportGroup
        {
            public Report data;
        }
        public ReportGroup metars;
    }

    public static class MetarList
    {
        public static class ReportGroup
        {
            public Metar.Report[] data;
        }
        public ReportGroup metars;
    }

    /**
     * elev reuses Val, so it carries its own units string. Coordinates and priority are kept
     * exactly as sent.
     */
    public static class StationDetails
    {
        public String id;
        public String name;
        public float[] coordinates;
        public Val elev;
        public int priority;
    }

    public static class AlertPolygon
    {
        public static class Geometry
        {
            public float[][] coordinates;
        }
        public Geometry geometry;
        public String code;
        public String name;
        public XmlDate valid_end;
    }

    /**
     * Shares AlertPolygon items with PolygonAlertInfo but differs in the top key and meta: here it
     * is "polyalert" with page and pages counts, there it is "alert" with a from time.
     */
    public static class PolygonAlertInfoV1
    {
        public static class Meta
        {
            public int page;
            public int pages;
        }
        public static class Report
        {
            public AlertPolygon[] data;
            public Meta meta;
        }
        public Report polyalert;
    }

    public static class PolygonAlertInfo
    {
        public static class Meta { public XmlDate from; }
        public static class Report
        {
            public AlertPolygon[] data;
            public Meta meta;
        }
        public Report alert;
    }

    /**
     * A text alert whose valid_end goes through the XmlDate adapter. NWSAlertInfo holds these as
     * an array under alert.data.
     */
    public static class NWSAlert
    {
        public String text;
        public String type;
        public String code;
        public XmlDate valid_end;
    }
    public static class NWSAlertInfo
    {
        public AlertGroup alert;
        public static class AlertGroup
        {
            public NWSAlert[] data;
        }
    }

    public static class SaftnetStatusFlags
    {
        public int active;
    }

    public static class SaftnetAlertFlags
    {
        public int tw;
        public int sia;
        public int ffw;
        public int ssa;
        public int tsw;
        public int dsa;
    }

    /**
     * Extends SaftnetAlertFlags, so Gson reads and writes the six inherited flag ints as top-level
     * members beside the account fields.
     */
    public static class SaftnetAccountInfo extends SaftnetAlertFlags
    {
        public int saftnetId;
        public String noticeId;
        public int active;
    }

    public static class SaftnetAccountRequest
    {
        public String platform;
        public String pushToken;
        public double lat;
        public double lon;
    }

    public static class SaftnetLocationUpdate
    {
        public double lat;
        public double lon;
    }

    public static class SaftnetLocationEntry
    {
        public String location;
        public double lat;
        public double lon;
    }

    public static class LatLon
    {
        public final double lat, lon;
        public LatLon(double latitude, double longitude) { lat = latitude; lon = longitude; }
        /**
         * True when other is non-null and both coordinates differ by at most 1e-6. The test is
         * written as not-greater-than, so a NaN difference also passes.
         */
        public boolean equalsApproximately(LatLon other)
        {
            double tol = 1e-6;
            return
                other != null
                && !(Math.abs(lat - other.lat) > tol)
                && !(Math.abs(lon - other.lon) > tol);
        }
    }

    public static class GeocodeLookupResult
    {
        public static class Entry
        {
            public String street;
            public String city;
            public String county;
            public String state;
            public String country;
            public String postal;
            public double[] coordinates;
        }
        public static class EntryGroup { public Entry[] data; }
        public EntryGroup geocode;
    }

    public static class UTCOffsetResult
    {
        public static class Report
        {
            public String zoneinfo_name;
            public String timezone;
            /**
             * Kept as the raw string from the response; nothing here converts it to a number.
             */
            public String utc_offset;
            public boolean is_dst;
        }
        public static class ReportGroup { public Report data; }
        public ReportGroup utc_offset;
    }

    public static class SharedKey
    {
        public String parent_access_key;
        public String key;
        public String secret;
        public String app_key;
        public XmlDate created;
        public boolean enabled;
        public String context;
    }

    /**
     * Serialized as a one-member object whose key is the field name, holding the secret passed to
     * the constructor.
     */
    public static class SharedKeyParams
    {
        public String open_shared_key_secret;
        public SharedKeyParams(String secret) { open_shared_key_secret = secret; }
    }

    public static class UploadInfo
    {
        public String name;
        public double[] coordinates;
        public String text;
        public String[] tags;
        public Author author;
        /**
         * The two-argument constructor sets phone to null. Because the builder never enables
         * serializeNulls, Gson leaves a null phone out of the written JSON; the three-argument
         * form sets it after delegating.
         */
        public static class Author
        {
            public String name;
            public String email;
            public String phone;
            public Author(String n, String e, String p) { this(n, e); phone = p; }
            public Author(String n, String e) { name = n; email = e; phone = null; }
        }
    }

    /**
     * Metadata of a stored upload, with the file's url and byte size nested under
     * object.content.original; posted is an XmlDate.
     */
    public static class UploadResult
    {
        public StoredObject object;

        public static class StoredObject
        {
            public Content content;
            public String id;
            public String name;
            public String type;
            public String bucket;
            public XmlDate posted;
        }

        public static class Content
        {
            public OriginalContent original;
        }

        public static class OriginalContent
        {
            public String url;
            public long size;
        }
    }

    public static class AlertLocation
    {
        public String label;
        public String point;
    }

    /**
     * issue_time and expire_time are decoded through the XmlDate adapter. template_values and each
     * location's point stay raw strings.
     */
    public static class Alert
    {
        public String code;
        public String template_values;
        public String type;
        public XmlDate issue_time;
        public XmlDate expire_time;
        public AlertLocation[] location;
    }

    public static class AlertMessage
    {
        public Alert alert;
        public String message;
        public String id;
    }

    /**
     * Each element of valid_times, like time, is decoded separately by the XmlDate adapter.
     */
    public static class ImageTimeSpec
    {
        public XmlDate time;
        public XmlDate[] valid_times;
    }

    /**
     * A number with units mapped by reflection, so an absent value is left at 0.0f.
     */
    public static class Val
    {
        public float value;
        public String units;
    }

    /**
     * Read and written only through the temperature adapters, which cover units, value and these
     * three readings. Any float at or below -1000 counts as missing.
     */
    public static class TemperatureVal extends Val
    {
        public float dew_point;
        public float heat_index;
        public float wind_chill;
    }

    public static class WindVal
    {
        public int dir;
        public float gust;
        public float speed;
        public String dir_units;
        public String speed_units;
    }

    public static class CloudCoverVal extends Val
    {
        public String text;
    }

    public static class DayLength
    {
        public int hour;
        public int minutes;
    }

    public static class SunInfo
    {
        public DayLength day_length;
        public int day_length_diff;
        public XmlDate sunrise;
        public XmlDate sunset;
    }

    public static class WeatherCode
    {
        public String value;
        public String text;
    }

    public static class AccumVal { public String units; public float liquid; }

    public static class PrecipChanceVal { public Val probability; }

    /**
     * The field initializers set the missing marker as the default. Gson builds this class through
     * its implicit no-argument constructor, so a min or max absent from the JSON stays at -9999.
     */
    public static class TemperatureLimits
    {
        public String units = null;
        public float min = MISSING_TEMPERATURE_VALUE;
        public float max = MISSING_TEMPERATURE_VALUE;
    }

    /**
     * Text forecast under zonefc. Each forecast entry carries a raw date string and an array of
     * period and text pairs, while expires goes through XmlDate.
     */
    public static class ZoneForecast
    {
        public static class Weather { public String period; public String text; }
        public static class Forecast { public String date; public Weather[] weather; }
        public static class Report { public XmlDate expires; public Forecast[] forecast; }
        public static class ReportGroup { public Report data; }
        public ReportGroup zonefc;
    }
}
