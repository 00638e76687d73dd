/*
 * Turns SMS retriever broadcasts into JS events. A success status emits the message text as
 * onSmsReceived, and a timeout emits onSmsTimeout with the text TIMEOUT. It needs a React context
 * that can reach the JS event emitter when a broadcast arrives.
 */
package com.fenralin.poker.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Sends the SMS that the SMS retriever delivers (or its timeout) to JS as an event.
 */
public class RNSmsRetrieverBroadcastReceiver extends BroadcastReceiver {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    private final ReactApplicationContext reactContext;

    public RNSmsRetrieverBroadcastReceiver(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        // Other actions, and intents without extras, are dropped silently.
        if (!SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null) return;
        Status status = extras.getParcelable(EXTRA_STATUS);
        // Without a Status parcel, nothing is emitted.
        if (status == null) return;
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter =
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class);
        if (status.getStatusCode() == CommonStatusCodes.SUCCESS) {
            // The message is sent as it is, and it may be null if the extra is absent.
            emitter.emit("onSmsReceived", extras.getString(EXTRA_SMS_MESSAGE));
        } else if (status.getStatusCode() == CommonStatusCodes.TIMEOUT) {
            // Any other status code emits nothing.
            emitter.emit("onSmsTimeout", "TIMEOUT");
        }
    }
}
