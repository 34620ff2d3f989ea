// Stand-in for Fabric Answers' CustomEvent (not served by any registry): holds what Answers logs.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {

    final String mName;
    final Map<String, String> mAttributes = new LinkedHashMap<>();

    public CustomEvent(String eventName) {
        mName = eventName;
    }

    public void putCustomAttribute(String key, String value) {
        mAttributes.put(key, value);
    }
}
