/*
 * Exposes app-update actions to JavaScript under the name DistributeRetriever. checkForUpdate
 * returns the update details held by the UpdatePackageDetail singleton. installUpdate opens the
 * system package installer on an APK file that is already on the device. remindLater tells App
 * Center Distribute to postpone the pending update. The module keeps only the React application
 * context, which installUpdate uses to build the file URI and start the installer.
 */
package com.fenralin.poker.modules;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.fenralin.poker.helper.UpdatePackageDetail;
import com.microsoft.appcenter.distribute.Distribute;
import com.microsoft.appcenter.distribute.UpdateAction;

import java.io.File;

public class DistributeModule extends ReactContextBaseJavaModule {

    private Context context;

    public DistributeModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        return "DistributeRetriever";
    }

    /**
     * These do nothing. They exist so JavaScript event-emitter wrappers can call them without
     * error.
     */
    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }

    @ReactMethod
    public void checkForUpdate(Promise promise) {
        try {
            // Resolves with whatever the singleton currently holds. A null value rejects with
            // UPDATE_NOT_AVAILABLE instead.
            if (UpdatePackageDetail.getInstance().getUpdateInfo() != null) {
                promise.resolve(UpdatePackageDetail.getInstance().getUpdateInfo());
            } else {
                promise.reject("UPDATE_NOT_AVAILABLE", "Update details not available");
            }
        } catch (Exception exc) {
            Log.e("Error", exc.getMessage());
        }
    }

    @ReactMethod
    public void installUpdate(String downloadURL, Promise promise) {
        Intent promptInstall;
        promptInstall = new Intent();
        // NEW_TASK is required because the activity is started from an application context rather
        // than from an Activity.
        promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        promptInstall.setAction(Intent.ACTION_VIEW);
        File toInstall = new File(downloadURL);
        try {
            Uri apkUri;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                String packageName = context.getPackageName();
                String authority = new StringBuilder(packageName).append(".provider").toString();
                apkUri = FileProvider.getUriForFile(this.context, authority, toInstall);
            } else {
                apkUri = Uri.fromFile(toInstall);
            }

            promptInstall.setDataAndType(apkUri, "application/vnd.android.package-archive");
            this.context.startActivity(promptInstall);
            // Resolves true as soon as the installer is launched, not when installation finishes.
            // Any exception rejects the promise, such as a file outside the provider's configured
            // paths.
            promise.resolve(true);
        } catch (Exception exc) {
            promise.reject(exc);
        }
    }

    @ReactMethod
    public void remindLater() {
        // POSTPONE asks App Center Distribute to defer the current update prompt.
        Distribute.notifyUpdateAction(UpdateAction.POSTPONE);
    }
}
