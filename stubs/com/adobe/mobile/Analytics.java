// Stand-in for Adobe Mobile analytics (com.adobe.mobile.Analytics): records each action tracked
// with a copy of its context data.
package com.adobe.mobile;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Analytics {

    private static final List<Map.Entry<String, Map<String, Object>>> actions = new ArrayList<>();

    private Analytics() {
    }

    /**
     * This only records the action, whereas Adobe's trackAction sends a hit.
     */
    public static synchronized void trackAction(String action, Map<String, Object> contextData) {
        Map<String, Object> data = contextData != null ? new HashMap<>(contextData) : new HashMap<String, Object>();
        actions.add(new AbstractMap.SimpleImmutableEntry<>(action, data));
    }

    /** Not in the real API: the actions tracked so far, each with its context data. */
    public static synchronized List<Map.Entry<String, Map<String, Object>>> getTrackedActions() {
        return new ArrayList<>(actions);
    }
}
