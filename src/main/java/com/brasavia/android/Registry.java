/*
 * Process-wide key/value store behind one eagerly created instance, with every access synchronized
 * on the map.
 */
package com.brasavia.android;

import java.util.HashMap;

public class Registry {
    private HashMap<String, Object> registryMap = new HashMap<String, Object>();
    private static final Registry instance = new Registry();

    private Registry() {
    }

    public static Registry getInstance() {
        return instance;
    }

    public Registry put(String key, Object value) {
        synchronized (registryMap) {
            registryMap.put(key, value);
        }
        // Returns the singleton so puts can be chained.
        return instance;
    }

    public Object get(String key) {
        synchronized (registryMap) {
            // A missing key yields Boolean false, not null, so a stored false and an absent key
            // look alike; has() tells them apart.
            return registryMap.containsKey(key) ? registryMap.get(key) : false;
        }
    }

    public boolean has(String key) {
        synchronized (registryMap) {
            return registryMap.containsKey(key);
        }
    }
}
