/*
 * Gives React Native a new instance of each of the app's five modules on each call, all bound to
 * the given context.
 */
package com.fenralin.poker.modules;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/** Creates the app's native modules for React Native. */
public class AppModulesPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // JS finds each module by the name the module reports, not by its place in this list.
        return Arrays.asList(
                new LoadAppLibModule(reactContext),
                new DistributeModule(reactContext),
                new SmsRetrieverModule(reactContext),
                new PhoneNumberHintPickerModule(reactContext),
                new InstalledAppRetrieverRNModule(reactContext));
    }
}
