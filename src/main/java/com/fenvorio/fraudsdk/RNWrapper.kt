/*
 * Exposes a React Native module named RNFDsdk that wraps the fraud SDK, with each method building
 * a fresh FraudDetectionBootup over the app context and answering through a Promise. The start
 * methods turn a null build environment into prod and a null print flag into false, call
 * invokeFraudSdk, then resolve with stored data reloaded as JSON. The user-only and session-only
 * variants fill the other id with a random string and delegate to start.
 */
package com.fenvorio.fraudsdk

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.fenvorio.fraudsdk.workmanager.workers.ApkSignatureWorker
import app.fraud.SignatureChecker
import app.security.Hashing.Companion.generateRandomString
import errors.ExceptionFormatter

internal class RNWrapper(context : ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    private val appContext = context

    /**
     * Reloads persisted data on every call, so the result reflects anything saved just before; the
     * !! throws if toJson returns null.
     */
    private fun getFDdataStr(): String {
        val fd = FraudDetectionBootup(appContext)
        val fdData = fd.loadStoredData()

        return fd.toJson(fdData)!!
    }

    @ReactMethod
    fun get(promise : Promise){
        promise.resolve(getFDdataStr())
    }

    @ReactMethod
    fun getApkSignature(promise : Promise){
        try {
            // Any exception from resolving the signature becomes a Promise rejection with a
            // formatted message instead of escaping the bridge call.
            promise.resolve(ApkSignatureWorker.resolveSignature(FraudDetectionBootup(appContext),SignatureChecker(appContext)))
        }
        catch (e:Exception){
            promise.reject(ExceptionFormatter.format(e))
        }
    }

    @ReactMethod
    fun start(userId : String? = generateRandomString(), initialAppSessionId : String? = generateRandomString(), buildEnvir : String?, printLogs : Boolean?, promise: Promise){
        val fd = FraudDetectionBootup(appContext)
        if(buildEnvir==null){
            println("FSDK !Important: please set the build environment variable")
            println("FSDK : sdk started in prod mode")
        }
        if(printLogs == null){
            println("FSDK !Important: please set the print_logs variable")
            println("FSDK : print_logs disabled")
        }
        // Null and false both give false, so logging stays off unless the caller passes true.
        val printlogsActual = if(printLogs==true) true else false
        // Only an exact match with the dev name selects dev; null, empty or any other text, such
        // as "staging", falls back to prod.
        fd.invokeFraudSdk(userId,initialAppSessionId,if(buildEnvir == ENVIRONMENT_MODE.dev.toString()) ENVIRONMENT_MODE.dev.toString() else ENVIRONMENT_MODE.prod.toString(),printlogsActual)
        promise.resolve(getFDdataStr())
    }

    @ReactMethod
    fun startWithCodePushVersion(userId : String? = generateRandomString(), initialAppSessionId : String? = generateRandomString(), buildEnvir : String?, printLogs : Boolean?, codePushVersion : String? = "default",promise: Promise){
        val fd = FraudDetectionBootup(appContext)
        val fdData = fd.loadStoredData()
        // Saved before invokeFraudSdk so that call and the reload in getFDdataStr both see this
        // version.
        fdData.codePushVersion = codePushVersion
        fd.saveData(fdData)
        if(buildEnvir==null){
            println("FSDK !Important: please set the build environment variable")
            println("FSDK : sdk started in prod mode")
        }
        if(printLogs == null){
            println("FSDK !Important: please set the print_logs variable")
            println("FSDK : print_logs disabled")
        }
        val printlogsActual = if(printLogs==true) true else false

        fd.invokeFraudSdk(userId,initialAppSessionId,if(buildEnvir == ENVIRONMENT_MODE.dev.toString()) ENVIRONMENT_MODE.dev.toString() else ENVIRONMENT_MODE.prod.toString(),printlogsActual)
        promise.resolve(getFDdataStr())
    }

    @ReactMethod
    fun startWithSessionId(appSessionId : String,buildEnvir : String?, printLogs : Boolean?,promise: Promise){
        // A new random user id is generated on each call.
        this.start(generateRandomString(), appSessionId,buildEnvir,printLogs,promise)
    }

    @ReactMethod
    fun startWithUserId(userId : String,buildEnvir : String?, printLogs : Boolean?,promise: Promise){
        this.start(userId, generateRandomString(),buildEnvir,printLogs,promise)
    }

    /**
     * JavaScript code finds this module under this name.
     */
    override fun getName(): String {
        return "RNFDsdk"
    }

}
