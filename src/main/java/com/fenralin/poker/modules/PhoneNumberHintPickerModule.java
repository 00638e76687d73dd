/*
 * Shows the Google Play services phone-number hint picker and returns the chosen number to
 * JavaScript under the name PhoneNumberHintPickerModule. requestPhoneNumberHint stores its promise
 * in a field and starts the picker for a result with the RESOLVE_HINT request code. The
 * constructor registers the module as an activity-event listener, so onActivityResult can later
 * settle the stored promise. Only one request is tracked at a time, since each call overwrites the
 * field.
 */
package com.fenralin.poker.modules;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.HintRequest;

public class PhoneNumberHintPickerModule extends ReactContextBaseJavaModule implements ActivityEventListener {

    Promise promise;
    private ReactApplicationContext reactApplicationContext;
    /**
     * Request code that links the picker's result back to this module. Results with any other
     * request code are ignored in onActivityResult.
     */
    private static int RESOLVE_HINT = 781;
    /**
     * Result code that onActivityResult reports with the message NONE_OF_THE_ABOVE.
     */
    private static int NONE_OF_THE_ABOVE_ERROR_CODE  = 1001;

    public PhoneNumberHintPickerModule(@NonNull ReactApplicationContext reactContext) {
        super(reactContext);
        reactApplicationContext = reactContext;
        // Without this registration, onActivityResult would never be called for this module.
        reactApplicationContext.addActivityEventListener(this);
    }

    @NonNull
    @Override
    public String getName() {
        return "PhoneNumberHintPickerModule";
    }

    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        if (requestCode == RESOLVE_HINT) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // The picked Credential arrives as a parcelable extra, and its id is the phone
                    // number that resolves the promise. Any exception here is only logged.
                    Credential credential = intent.getParcelableExtra("com.google.android.gms.credentials.Credential");
                    promise.resolve(credential.getId());
                } catch (Exception exc) {
                    Log.e("Error", exc.getMessage());
                }
            } else {
                try {

                    // Both cases reject with code ERROR. For example, resultCode 1001 gives the
                    // message NONE_OF_THE_ABOVE, while 0 (RESULT_CANCELED) gives
                    // MOBILE_PICKER_MODAL_CLOSED.
                    promise.reject("ERROR", resultCode == NONE_OF_THE_ABOVE_ERROR_CODE ? "NONE_OF_THE_ABOVE" : "MOBILE_PICKER_MODAL_CLOSED");
                } catch (Exception exc) {
                    Log.e("Error", exc.getMessage());
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @ReactMethod
    public void requestPhoneNumberHint(Promise mPromise) {
            promise = mPromise;
            // Asking for phone-number identifiers makes the picker offer the device's phone
            // numbers.
            HintRequest hintRequest = new HintRequest.Builder().setPhoneNumberIdentifierSupported(true).build();
            PendingIntent intent = Credentials.getClient(reactApplicationContext).getHintPickerIntent(hintRequest);
            // The pending intent can only be started from an Activity, so when none is current the
            // promise is rejected with ACTIVITY_NOT_AVAILABLE.
            if (this.reactApplicationContext.getCurrentActivity() == null) {
                promise.reject("ERROR", "ACTIVITY_NOT_AVAILABLE");
                return;
            }
            try {
                // Flags and options are zero and null. The result comes back through
                // onActivityResult with RESOLVE_HINT, so this method never resolves the promise
                // itself.
                this.reactApplicationContext.getCurrentActivity().startIntentSenderForResult(intent.getIntentSender(), RESOLVE_HINT, null, 0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                Log.d("SendIntentException", e.getMessage());
                promise.reject(e);
            } catch (ActivityNotFoundException activityNotFoundException) {
                Log.d("ActivityNotFoundE", activityNotFoundException.getMessage());
                promise.reject(activityNotFoundException);
            }
    }
}
