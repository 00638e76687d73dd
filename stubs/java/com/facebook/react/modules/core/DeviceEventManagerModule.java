// Stand-in for React Native's DeviceEventManagerModule: its emitter sends a named event to
// JavaScript; here the ReactApplicationContext hands each event to its listener.
package com.facebook.react.modules.core;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
