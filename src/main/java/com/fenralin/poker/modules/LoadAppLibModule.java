/*
 * Lets JavaScript drive native .so library setup through the LibManager singleton under the name
 * LoadAppLibModule. It can check whether the required files exist, unzip them from the archive
 * named by Constants.SO_LIBS_ZIP_FILE_NAME, load them, and apply an API-level-30 adjustment. Most
 * methods resolve with LibManager's result and turn any Throwable into a rejection with an empty
 * code; unzipSOLibsFile instead rejects when LibManager returns false. No order between these
 * calls is enforced here, so the JavaScript side decides it.
 */
package com.fenralin.poker.modules;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.fenralin.poker.MainApplication;
import com.fenralin.poker.helper.Constants;
import com.fenralin.poker.helper.LibManager;

import java.io.File;

public class LoadAppLibModule extends ReactContextBaseJavaModule {

    static final String TAG = "LoadAppLibModule";
    /**
     * Read from MainApplication.instance when this class is initialized, so it holds whatever that
     * field contains at that moment.
     */
    public static  Application application = MainApplication.instance;
    LibManager libManager = new LibManager(application);
    public LoadAppLibModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @NonNull
    @Override
    public String getName() {
        return "LoadAppLibModule";
    }

    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(Integer count) {
    }
    /**
     * Returns three locations: the app files directory, its subdirectory named by
     * Constants.DEVICE_ARCHITECTURE, and the private "lib" directory. getDir creates the last one
     * if it does not exist.
     */
    private File[] getAppFiles() {
        return new File[]{
                application.getFilesDir(),
                new File(application.getFilesDir() + File.separator + Constants.DEVICE_ARCHITECTURE),
                application.getDir("lib", Context.MODE_PRIVATE)
        };
    }

    @ReactMethod
    public void applyAndroidAPILevel30Fix(Promise promise) {
        try{
            LibManager.getInstance().applyAndroidAPILevel30Fix();
        promise.resolve(true);
        }
        catch (Throwable e){
            promise.reject("", "Something wrong while applyAndroidAPILevel30Fix", e);
        }
    }

    @ReactMethod
    public void getSOLibsZIPFileName(Promise promise) {
        // Resolves with a constant, so JavaScript and native code agree on the archive file name.
        promise.resolve(Constants.SO_LIBS_ZIP_FILE_NAME);
    }

    @ReactMethod
    public void hasAllRequiredSOFiles(Promise promise) {
        try{
            promise.resolve(LibManager.getInstance().hasAllRequiredSOFiles());
        }
            catch (Throwable e){
                promise.reject("", "Something wrong while checking files", e);
            }
    }

    @ReactMethod
    public void loadSOLibs(Promise promise) { try{
        LibManager.getInstance().loadSoFiles();
        promise.resolve(true);
    }
    catch (Throwable e){
        Log.e(TAG, "Something wrong while loading files", e);
        promise.reject("", "Something wrong while loading files", e);
    }  }

    @ReactMethod
    public void unzipSOLibsFile(Promise promise) {
        // Unlike the other methods, this call has no try block, so only a false return becomes a
        // rejection.
        boolean result = LibManager.getInstance().unzipSOFiles();
        if(result) promise.resolve(result);
        else promise.reject("","unzip failed");

    }
}
