package com.bradanor.velocityweather.Core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Query parameters of a request, kept in insertion order. toString() gives "k=v&k2=v2" as the
 * values were given: values are not URL-encoded here, so a caller whose value holds characters
 * that are not allowed in a query (such as the city shape) encodes it before putting it.
 */
public class RequestParams {

    /**
     * LinkedHashMap keeps first-insertion order; replacing a key's values with put keeps the key
     * in its original position.
     */
    private final Map<String, List<String>> params = new LinkedHashMap<>();

    public RequestParams() {
    }

    /**
     * Sets the value of key, replacing any values it had.
     */
    public void put(String key, String value) {
        // A null key or value is dropped without error.
        if (key != null && value != null) {
            List<String> values = new ArrayList<>();
            values.add(value);
            params.put(key, values);
        }
    }

    /**
     * Sets the value of key to String.valueOf(value), e.g. a Float radius.
     */
    public void put(String key, Object value) {
        // A String argument resolves to put(String, String); this overload serves other types,
        // e.g. a Float 2.5 gives "2.5".
        if (value != null) {
            put(key, String.valueOf(value));
        }
    }

    /**
     * Adds one more value for key, keeping the values it has.
     */
    public void add(String key, String value) {
        if (key != null && value != null) {
            List<String> values = params.get(key);
            if (values == null) {
                values = new ArrayList<>();
                params.put(key, values);
            }
            values.add(value);
        }
    }

    /**
     * A copy of these parameters, so a batch request can add its page without touching the
     * caller's object.
     */
    RequestParams copy() {
        RequestParams copy = new RequestParams();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            // Each value list is copied, so adding to the copy's lists never changes this object.
            copy.params.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            // A key with several values repeats, e.g. "k=a&k=b"; with no parameters the result is
            // "".
            for (String value : entry.getValue()) {
                if (result.length() > 0) {
                    result.append("&");
                }
                result.append(entry.getKey()).append("=").append(value);
            }
        }
        return result.toString();
    }
}
