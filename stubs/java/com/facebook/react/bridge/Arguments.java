// Stand-in for React Native's Arguments: factory of the arrays and maps handed to JavaScript.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableArray createArray() {
        return new WritableNativeArray();
    }
}
