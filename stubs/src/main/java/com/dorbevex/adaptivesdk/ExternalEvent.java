/*
 * Stand-in for the Adaptive SDK's ExternalEvent: an event an analytics SDK reported.
 */
package com.dorbevex.adaptivesdk;

import java.util.Collections;
import java.util.Map;

public class ExternalEvent {

    private final String name;
    private final Map<String, Object> details;

    public ExternalEvent(String name, Map<String, Object> details) {
        this.name = name;
        this.details = details == null ? Collections.<String, Object>emptyMap() : details;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getDetails() {
        return details;
    }
}
