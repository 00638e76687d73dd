package com.fenvorio.fraudsdk

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/** Creates the SDK's native module "RNFDsdk" for React Native. */
class RNFDsdkPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(RNWrapper(reactContext))
}
