/*
 * Wraps the Google Play services SMS Retriever API for JavaScript under the name
 * SmsRetrieverModule. getHash returns the app signature hashes computed by AppSignatureHelper.
 * getOtp starts the retriever and resolves with true once listening has begun; its promise never
 * carries message content. SMS_RETRIEVED broadcasts go to an RNSmsRetrieverBroadcastReceiver
 * registered on the current activity and tracked by isReceiverRegistered. The receiver is
 * unregistered when the host pauses or is destroyed, and registered again on resume.
 */
package com.fenralin.poker.modules;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableArray;
import com.fenralin.poker.helper.AppSignatureHelper;
import com.fenralin.poker.receiver.RNSmsRetrieverBroadcastReceiver;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;

public class SmsRetrieverModule extends ReactContextBaseJavaModule implements LifecycleEventListener {
    private static final String TAG = "SmsRetrieverModule";

    private BroadcastReceiver mReceiver;
    /**
     * Prevents registering the same receiver twice or unregistering one that is not registered. It
     * is set only after registerReceiver succeeds and cleared only after unregisterReceiver
     * succeeds.
     */
    private boolean isReceiverRegistered = false;
    private ReactApplicationContext reactApplicationContext;
    Promise verifyDeviceCallback;

    public SmsRetrieverModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
        reactApplicationContext = reactContext;
        mReceiver = new RNSmsRetrieverBroadcastReceiver(reactApplicationContext);
        reactApplicationContext.addLifecycleEventListener(this);
        // If no activity is current when the module is built, this returns without registering,
        // and onHostResume registers the receiver later.
        this.registerReceiverIfNecessary(mReceiver);
        Log.d("ALEX ---", "Instantiating SmsRetrieverModule");
    }

    @NonNull
    @Override
    public String getName() {
        return "SmsRetrieverModule";
    }

    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }

    @ReactMethod
    private void getHash(Promise promise) {
        try {

            // The helper yields hash strings that an SMS must contain for the SMS Retriever to
            // deliver it. Each hash is pushed into a JavaScript array, and any exception rejects
            // the promise.
            AppSignatureHelper s = new AppSignatureHelper(reactApplicationContext);
            ArrayList<String> signatures = s.getAppSignatures();
            WritableArray hashArray = Arguments.createArray();

            for(String signature : signatures) {
                Log.d("ALEX ---", "Hash = " + signature);
                hashArray.pushString(signature);
            }

            promise.resolve(hashArray);

        } catch (Exception ex) {
            promise.reject(ex);
        }
    }

    @ReactMethod
    private void getOtp(Promise promise) {
        // The promise is kept in a field so the listeners below can settle it. A later call
        // replaces it, and the listeners settle whichever promise is stored when the task
        // completes.
        verifyDeviceCallback = promise;
        Task<Void> task = SmsRetriever.getClient(reactApplicationContext).startSmsRetriever();
        System.out.println("ALEX: ---- " + task);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.e(TAG, "Started SMS Listner");
                // Resolves true only to signal that listening has started. The message itself
                // arrives later as an SMS_RETRIEVED broadcast to the registered receiver.
                verifyDeviceCallback.resolve(true);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
                verifyDeviceCallback.reject(e);
            }
        });
    }

    private void registerReceiverIfNecessary(BroadcastReceiver mReceiver) {
        Log.d("ALEX ---", "Registering SMS Broadcast receiver ..");

            if(getCurrentActivity() == null || this.isReceiverRegistered) {
                return;
            }
            try {
                // Requiring the SEND permission means only broadcasters holding that permission
                // can deliver SMS_RETRIEVED here. The null handler makes onReceive run on the main
                // thread.
                getCurrentActivity().registerReceiver(
                        mReceiver,
                        new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED"),
                        "com.google.android.gms.auth.api.phone.permission.SEND",
                        null
                );
                Log.d(TAG, "Receiver Registered");
                this.isReceiverRegistered = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    private void unregisterReceiver(BroadcastReceiver receiver) {
        // All three conditions must hold. With no current activity, nothing is unregistered and
        // the flag stays true.
        if (this.isReceiverRegistered && (getCurrentActivity() != null) && (receiver != null)) {
            try {
                getCurrentActivity().unregisterReceiver(receiver);
                Log.d(TAG, "Receiver Unregistered");
                this.isReceiverRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHostDestroy() {
        this.unregisterReceiver(mReceiver);
    }

    @Override
    public void onHostPause() {
        // Unregistering on pause means broadcasts are not received while the host is paused.
        // onHostResume restores the receiver.
        this.unregisterReceiver(mReceiver);
    }

    @Override
    public void onHostResume() {
        this.registerReceiverIfNecessary(mReceiver);
    }

}
