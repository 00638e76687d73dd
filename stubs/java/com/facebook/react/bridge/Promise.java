// Stand-in for React Native's Promise (its native bridge cannot load on a JVM): settles a JS call.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, String message, Throwable throwable);

    void reject(Throwable throwable);

    void reject(String message);
}
