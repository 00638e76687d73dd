// Stand-in for React Native's WritableNativeArray: a plain Java list (its native half cannot load
// on a JVM); it prints as JSON-like text.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class WritableNativeArray extends ArrayList<Object> implements WritableArray {
    @Override
    public void pushString(String value) {
        add(value);
    }

    @Override
    public void pushMap(WritableMap map) {
        add(map);
    }
}
