// Stand-in for React Native's WritableNativeMap: a plain Java map that keeps insertion order.
package com.facebook.react.bridge;

import java.util.LinkedHashMap;

public class WritableNativeMap extends LinkedHashMap<String, Object> implements WritableMap {
    @Override
    public void putString(String key, String value) {
        put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        put(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        put(key, value);
    }
}
