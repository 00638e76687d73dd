package com.fenralin.poker.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.fenralin.poker.helper.Utility;

import java.lang.ref.WeakReference;
import java.util.List;

public class InstalledAppRetrieverRNModule extends ReactContextBaseJavaModule {
    /**
     * Holds the pending promise for fetchUserInstalledApps. It is static so the static nested task
     * can reach it, and the task sets it back to null after settling it.
     */
    private static Promise callback;
    private Context context;

    public InstalledAppRetrieverRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.context = reactContext;
    }

    @Override
    public String getName() {
        return "InstalledAppRetriever";
    }

    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }

    @ReactMethod
    public void fetchUserInstalledApps(Promise promise) {
        this.callback = promise;
        // The task holds the current activity only through a weak reference. If no activity is
        // current, the scan is skipped and the promise resolves with an empty array rather than
        // rejecting.
        new FetchInstalledAPKsAsync(getCurrentActivity()).execute();
    }

    @ReactMethod
    public void fetchInstalledUPIApps(Promise promise) {
        WritableNativeArray mApps = new WritableNativeArray();
        if (this.context != null) {
            Intent intent = new Intent();
            intent.setData(Uri.parse("upi://pay"));
            PackageManager pm = this.context.getPackageManager();
            List<ResolveInfo> packs = pm.queryIntentActivities(intent, 0);
            for (ResolveInfo packageInfo : packs) {
                // Each entry carries three keys: packageName, appName (the label, trimmed) and
                // icon (the string Utility.convert produces from the app's icon drawable).
                WritableMap app = new WritableNativeMap();
                app.putString("packageName", packageInfo.activityInfo.applicationInfo.packageName);
                String appName = (String) packageInfo.activityInfo.applicationInfo.loadLabel(pm);
                app.putString("appName", appName.trim());
                Drawable icon = pm.getApplicationIcon(packageInfo.activityInfo.applicationInfo);
                app.putString("icon", Utility.convert(icon));
                mApps.pushMap(app);
            }
        }
        // An empty result rejects with FAILED_TO_FETCH_APK. So both "no matching apps" and a null
        // context reach JavaScript as a rejection, not as an empty array.
        if (mApps.size() > 0 && promise != null) {
            promise.resolve(mApps);
        } else if (promise != null) {
            promise.reject("FAILED_TO_FETCH_APK", "something went wrong while fetching upi apks");
        }
    }

    /**
     * Does the package scan in onPreExecute, which runs on the thread that called execute, before
     * the background step. The promise is then settled in doInBackground.
     */
    private static class FetchInstalledAPKsAsync extends AsyncTask<Void, Void, Void> {

        WeakReference<Activity> activity;
        /**
         * Filled during onPreExecute and passed to the promise. It starts empty, so a missing
         * activity or package manager yields an empty array.
         */
        WritableNativeArray installedPackages = new WritableNativeArray();

        FetchInstalledAPKsAsync(Activity mActivity) {
            this.activity = new WeakReference<>(mActivity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (this.activity != null && this.activity.get() != null) {
                PackageManager pm = this.activity.get().getPackageManager();
                if (pm != null) {
                    List<ApplicationInfo> packages =
                            pm.getInstalledApplications(PackageManager.GET_META_DATA);
                    for (ApplicationInfo packageInfo : packages) {
                        // An app is kept only when its FLAG_SYSTEM bit is clear. For example,
                        // flags 0x1 (system) are skipped while flags 0x0 are kept.
                        if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                installedPackages.pushString(packageInfo.packageName);
                        }
                    }
                }
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Resolves with the names gathered in onPreExecute. Exceptions thrown while
                // settling are only logged.
                if (callback != null) {
                    callback.resolve(installedPackages);
                } else {
                    if (callback != null) {
                        callback.reject("FAILED_TO_FETCH_APK",
                                "something went wrong while fetching apks");
                    }
                }
            } catch (Exception exc) {
                Log.e("Error", exc.getMessage());
            }
            // Drops the reference so the static field does not keep an already-settled promise
            // alive.
            callback = null;
            return null;
        }
    }
}
