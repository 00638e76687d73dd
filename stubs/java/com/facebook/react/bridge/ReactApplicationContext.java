// Stand-in for React Native's ReactApplicationContext: the app's Context, the current Activity,
// the host's lifecycle and activity results handed to the listeners that modules register, and the
// events that modules emit to JavaScript handed to the host's emitter.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactApplicationContext extends ContextWrapper {
    private final List<LifecycleEventListener> lifecycleListeners = new CopyOnWriteArrayList<>();
    private final List<ActivityEventListener> activityListeners = new CopyOnWriteArrayList<>();
    private Activity currentActivity;
    private RCTDeviceEventEmitter eventEmitter = (eventName, data) -> { };

    public ReactApplicationContext(Context context) {
        super(context);
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Where the events that modules emit go: JavaScript's side of the bridge. */
    public void setEventEmitter(RCTDeviceEventEmitter emitter) {
        eventEmitter = emitter;
    }

    public <T> T getJSModule(Class<T> type) {
        return type.cast(eventEmitter);
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        lifecycleListeners.add(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityListeners.add(listener);
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
        for (LifecycleEventListener listener : lifecycleListeners) listener.onHostResume();
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : lifecycleListeners) listener.onHostPause();
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : lifecycleListeners) listener.onHostDestroy();
        currentActivity = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : activityListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
