/*
 * Starts the fraud SDK's work from the app lifecycle and keeps its state as one JSON string in
 * private SharedPreferences. invokeFraudSdk loads the stored FD_DATA_TYPE and merges in the
 * caller's settings. It then either only records the session while an earlier run is in progress,
 * or goes to the analytics path, or fills release and config data, saves status CALLED and starts
 * RunningStateTracker. After onStop, the next onResume calls invokeFraudSdk again with the stored
 * session ids. Failures are written back as status FAILED, and markExecutedSuccessfully sets a
 * separate flag that later invocations read.
 */
package com.fenvorio.fraudsdk

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.core.content.edit
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.fenvorio.fraudsdk.Profiling.AnalyticsHelper
import com.fenvorio.fraudsdk.Profiling.MEM_DUMP_OUTPUT
import com.fenvorio.fraudsdk.features.LocationHandler.CurrentLocation
import com.fenvorio.fraudsdk.helpers.HttpRequestHandler
import com.fenvorio.fraudsdk.workmanager.RunningStateTracker
import com.google.gson.GsonBuilder
import config.ConfigReader
import session.SessionSentinel
import app.quariria.FraudErrorReporter
import app.security.Hashing
import app.security.SessionIdStore

class FraudDetectionBootup(context: Context) : DefaultLifecycleObserver {

    private val preferenceKey: String = "FD_PRERENCE_KEY"
    private val executedSuccessfullyKey: String = "FD_EXECUTED_SUCCESSFULLY_KEY"
    private val dataKey: String = "FD_PREFERENCE_DATA"
    /**
     * Set only by onStop and cleared by onResume, so only a resume that follows a stop calls the
     * SDK again.
     */
    private var wasStopped = false
    private var appContext: Context
    private lateinit var sharedPreference: SharedPreferences

    init {
        appContext = context
        sharedPreference = appContext.getSharedPreferences(preferenceKey, Context.MODE_PRIVATE)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)

        if (wasStopped) {
            wasStopped = false
            println("FSDK: APP RESUMED AGAIN")
            val cachedData = loadStoredData()
            // With no stored ids, the SDK is called once with the sentinel's id. Otherwise it is
            // called once per id, in order; each call reloads and may resave the stored data.
            if (cachedData.appSessionIds.isEmpty()) {
                invokeFraudSdk(
                    userId = cachedData.userId,
                    SessionSentinel.sessionId(),
                    cachedData.build_env,
                    cachedData.print_logs
                )
            } else {
                // If the first call reaches the normal path it stores status CALLED. While the
                // success flag is unset, each later id in this loop is then only added to
                // SessionIdStore; no new run starts.
                cachedData.appSessionIds.forEach { id ->
                    invokeFraudSdk(
                        userId = cachedData.userId,
                        id,
                        cachedData.build_env,
                        cachedData.print_logs
                    )
                }
            }
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        wasStopped = true
        println("FSDK: APP STOPED")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    /**
     * appSessionIds is copied into a new mutable list, so changes to the result do not reach
     * fdData.
     */
    private fun toReturnType(fdData: FD_DATA_TYPE) = FD_DATA_RETURN_TYPE(
        userId = fdData.userId,
        installationId = fdData.installationId,
        appSessionIds = fdData.appSessionIds.toMutableList(),
        appSessionId = fdData.appSessionId,
        workManagerStatus = fdData.workManagerStatus,
        workManagerError = fdData.workManagerError
    )

    /**
     * Fills the stored record with this call's settings. installationId is created only once and
     * then kept, because the record is saved later.
     */
    private fun applyInvocationData(
        fdData: FD_DATA_TYPE,
        userId: String?,
        build_env: String,
        print_logs: Boolean
    ): FD_DATA_TYPE {
        // The caller's fdData is changed in place; no copy is made.

        if (fdData.installationId == null) {
            fdData.installationId = Hashing.generateRandomString()
        }

        if (print_logs != fdData.print_logs) {
            fdData.print_logs = print_logs
        }

        // Any value other than dev is stored as prod. For example, a stored "prod" with a passed
        // "staging" differs, so "prod" is stored.
        if (fdData.build_env == ENVIRONMENT_MODE.UNKNOWN.toString() || fdData.build_env != build_env) {
            fdData.build_env = if (build_env == ENVIRONMENT_MODE.dev.toString()) {
                ENVIRONMENT_MODE.dev.toString()
            } else {
                ENVIRONMENT_MODE.prod.toString()
            }
        }

        if (fdData.print_logs) println("FSDK build env:- " + fdData.build_env)
        if (fdData.print_logs) println("FSDK print logs:- " + fdData.print_logs)
        // Overwritten on every call, even with null.
        fdData.userId = userId
        // Version fields come from a fresh FD_DATA_TYPE's defaults, so they follow the class
        // defaults and not what was stored.
        fdData.sdkVersion =
            if (FD_DATA_TYPE().sdkVersion == null) "1.0" else FD_DATA_TYPE().sdkVersion
        fdData.serverApiVerssion = FD_DATA_TYPE().serverApiVerssion
        fdData.packageName = appContext.packageName
        return fdData
    }

    /**
     * Reads four keys for the stored environment. If any is missing, its name goes into the
     * message, the failure is stored and an exception is thrown.
     */
    private fun loadConfig(fdData: FD_DATA_TYPE): FD_DATA_TYPE {
        val baseUrl = ConfigReader(appContext, fdData.build_env).read("baseurl")
        val hMacPath = ConfigReader(appContext, fdData.build_env).read("hMacPath")
        val accessKey = ConfigReader(appContext, fdData.build_env).read("accessKey")
        val brand = ConfigReader(appContext, fdData.build_env).read("brand")

        var suffixError: String? = ""
        if (baseUrl == null) suffixError = "baseurl" + "FD system properties not set properly"
        if (hMacPath == null) suffixError += " hMacPath" + "FD system properties not set properly"
        if (brand == null) suffixError += " brand" + "FD system properties not set properly"
        if (accessKey == null) suffixError += " accessKey" + "FD system properties not set properly"

        if (baseUrl == null || hMacPath == null || brand == null || accessKey == null) {
            val error = suffixError ?: "CONFIG ERROR"
            // reportWorkManagerError loads and saves the stored record, not this fdData. The throw
            // then reaches invokeFraudSdk's catch, which also calls onFailed.
            this.reportWorkManagerError(error)
            throw Exception(error)
        }

        fdData.brand = brand
        fdData.accessKey = accessKey
        return fdData
    }

    private fun fillReleaseInfo(fdData: FD_DATA_TYPE): FD_DATA_TYPE {
        val packageInfo = appContext.packageManager.getPackageInfo(appContext.packageName, 0)
        val version = packageInfo.versionName
        // Above API 27 the long version code is used; older releases only have the int field.
        val versionCode = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            packageInfo.longVersionCode
        } else {
            packageInfo.versionCode
        }
        fdData.releaseName = version ?: BOOL_STATUS.UNKNOWN.toString()
        fdData.releaseVersion = versionCode.toString()
        // A new id is made for each run and later serves as the request id for memory dumps and
        // error reports.
        fdData.workerSessionId = Hashing.generateRandomString()
        return fdData
    }

    /**
     * invokeFraudSdk calls this only while successCounter is below 3. At 0 or 1 it starts tracking
     * and returns null, so the normal run goes on. At 2 it schedules a memory dump, raises the
     * counter to 3, saves the record and returns it, so the caller skips the workers.
     */
    private fun startAnalytics(fdData: FD_DATA_TYPE): FD_DATA_TYPE? {
        if (fdData.successCounter < 3) {
            AnalyticsHelper.startTracking(
                appContext,
                fdData.installationId,
            )
        }

        when (fdData.successCounter) {
            0, 1 -> Unit
            2 -> {
                // On the third run the workers are skipped and a memory dump is sent after the configured delay
                val memDumpDuration = fdData.memDumpDuration
                // Needs a Looper on the calling thread. Without one, the !! throws, and the
                // caller's catch turns that into a stored failure.
                Handler(Looper.myLooper()!!).postDelayed({
                    scheduleMemDump(fdData, this)
                }, memDumpDuration)

                fdData.successCounter = fdData.successCounter + 1

                if (fdData.print_logs) println("FSDK (fun startAnalytics) successCounter incremented counter: ${fdData.successCounter}")
                if (fdData.print_logs) println("FSDK All workers are stopped to execute for analytic purpose ")
                saveData(fdData)
                return fdData
            }
        }
        return null
    }

    /**
     * Sends the collected memory dump to baseurl plus memDumpPath. On the analytics path
     * loadConfig has not run in this call, so accessKey comes from a record saved by an earlier
     * run.
     */
    private fun scheduleMemDump(fdDataLocal: FD_DATA_TYPE, bootup: FraudDetectionBootup) {
        val memDumpData: MEM_DUMP_OUTPUT = AnalyticsHelper.collectMemDump()
        val memDumpDataSend = MEM_DUMP_DATA()
        memDumpDataSend.no_workers = memDumpData
        memDumpDataSend.installationId = memDumpData.installationId
        val httpRequestHandler = HttpRequestHandler()
        val requestId = fdDataLocal.workerSessionId
        val accessKey = fdDataLocal.accessKey
        var baseUrl = ConfigReader(bootup.appContext, fdDataLocal.build_env).read("baseurl")
        baseUrl +=
            ConfigReader(bootup.appContext, fdDataLocal.build_env).read("memDumpPath")
        // Nothing is sent without an access key.
        accessKey?.let {
            // The network call runs on its own thread, because Android does not allow network
            // calls on the main thread. Its errors are only printed.
            Thread {
                try {
                    httpRequestHandler.postMemDump(
                        baseUrl,
                        memDumpDataSend,
                        requestId,
                        it,
                        fdDataLocal.print_logs
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }.start()
        }
    }


    /**
     * commit = true writes synchronously, so a loadStoredData right after this call sees the new
     * value.
     */
    fun saveData(data: FD_DATA_TYPE) {
        val serializedData = toJson(data)
        if (serializedData != null) {
            sharedPreference.edit(commit = true) {
                putString(dataKey, serializedData)
            }
        }
    }

    /**
     * Location errors are printed and swallowed so they do not fail the run.
     */
    private fun updateLocation() {
        try {
            CurrentLocation(appContext).startLocationUpdates(true)
        } catch (e: Exception) {
            println("FSDK location update error: $e")
        }
    }

    /**
     * serializeNulls writes null fields explicitly into the stored JSON.
     */
    fun toJson(data: FD_DATA_TYPE?): String? {
        if (data != null) {
            return GsonBuilder().serializeNulls().create().toJson(data)
        }
        return null
    }

    fun fromJson(str: String): FD_DATA_TYPE {
        return GsonBuilder().serializeNulls().create().fromJson(
            str,
            FD_DATA_TYPE::class.java
        )
    }

    /**
     * Each call returns a new object, so callers change their own copy. With nothing stored, the
     * defaults of FD_DATA_TYPE are used.
     */
    fun loadStoredData(): FD_DATA_TYPE {
        val data = sharedPreference.getString(dataKey, null)
        if (data != null) {
            val parsedData = fromJson(data)
            if (parsedData != null) {
                return parsedData
            }
        }

        return FD_DATA_TYPE()
    }

    /**
     * Leaves the stored status as it is and reports with the flag true, unlike onFailed.
     */
    fun onCpFailed(errorData: String?) {
        println("FSDK onCPFailed called with error: $errorData")
        val fdData = loadStoredData()
        val requestId = fdData.workerSessionId
        val serializedData = toJson(fdData)
        FraudErrorReporter(appContext, serializedData, errorData, requestId).sendReport(true, fdData.build_env)
    }

    /**
     * Stores status FAILED before reporting, so the next invokeFraudSdk treats the run as finished
     * and starts a new one.
     */
    fun onFailed(errorData: String?) {
        println("FSDK onFailed called with error: $errorData")
        val fdData = loadStoredData()
        fdData.workManagerStatus = WORKER_MANAGER_STATUS.FAILED
        saveData(fdData)
        val requestId = fdData.workerSessionId
        val serializedData = toJson(fdData)
        FraudErrorReporter(appContext, serializedData, errorData, requestId).sendReport(false, fdData.build_env)
    }

    /**
     * Once this flag is true, invokeFraudSdk no longer stops early for CALLED, RUNNING or PAUSED.
     */
    fun markExecutedSuccessfully() {
        sharedPreference.edit(commit = true) { putBoolean(executedSuccessfullyKey, true) }
        FraudErrorReporter(appContext, null, null, null).clearError()
    }

    fun reportWorkManagerError(error: String) {
        println("FSDK setWorkManagerError called with error: $error")
        val fdData = loadStoredData()
        fdData.workManagerError = error
        fdData.workManagerStatus = WORKER_MANAGER_STATUS.FAILED
        saveData(fdData)
    }

    fun invokeFraudSdk(
        userId: String? = SessionSentinel.sessionId(),
        sessionId: String? = SessionSentinel.sessionId(),
        build_env: String,
        print_logs: Boolean
    ): FD_DATA_RETURN_TYPE {

        try {
            if (print_logs) println("FSDK invocked")
            // Read before any changes, and set only by markExecutedSuccessfully.
            val didSucceed = sharedPreference.getBoolean(executedSuccessfullyKey, false)
            var fdData = loadStoredData()
            // Persisted only if this call reaches a later saveData.
            fdData.executionData.invokeTimestamp = System.currentTimeMillis()
            fdData = applyInvocationData(fdData, userId, build_env, print_logs)
            fdData.appSessionId = sessionId
            val baseExecutionState = fdData.workManagerStatus

            // A finished earlier run (FAILED or SUCCESS) lets a new run start after the state is
            // restored.
            if (baseExecutionState == WORKER_MANAGER_STATUS.FAILED || baseExecutionState == WORKER_MANAGER_STATUS.SUCCESS) {
                FraudErrorReporter(appContext, null, null, null).restoreState(fdData.build_env)
            } else if (!didSucceed) {
                // A run is already in progress: only register the session and return the current state
                if (baseExecutionState == WORKER_MANAGER_STATUS.CALLED || baseExecutionState == WORKER_MANAGER_STATUS.RUNNING || baseExecutionState == WORKER_MANAGER_STATUS.PAUSED) {
                    if (sessionId != null) {
                        SessionIdStore(appContext).addSessionId(sessionId)
                    }
                    FraudErrorReporter(appContext, null, null, null).restoreState(fdData.build_env)
                    return toReturnType(fdData)
                }
            }
            // The session list is reset to just this call's id before a new run.
            SessionIdStore(appContext).clearSessionIds()
            if (sessionId != null) {
                SessionIdStore(appContext).addSessionId(sessionId)
            }

            val analyticsStatusString =
                ConfigReader(appContext, fdData.build_env).read("memDump")
            // Runs only when the config value is exactly "ON". A non-null result ends the call
            // there.
            if (analyticsStatusString == "ON" && fdData.successCounter < 3) {
                val analytics = startAnalytics(fdData)
                if (print_logs) println("FSDK analytics started on counter: ${fdData.successCounter}")
                analytics?.let {
                    val response = toReturnType(it)
                    return response
                }
            }
            if (print_logs) println("FSDK called")
            // CALLED is saved, but RUNNING is set only on the returned copy, so the stored status
            // stays CALLED.
            fdData.workManagerStatus = WORKER_MANAGER_STATUS.CALLED
            fdData = fillReleaseInfo(fdData)
            // Runs before saveData. If config is missing, it throws before the record is saved
            // here.
            fdData = loadConfig(fdData)
            updateLocation()
            saveData(fdData)
            fdData.workManagerStatus = WORKER_MANAGER_STATUS.RUNNING
            RunningStateTracker(appContext).start()

            return toReturnType(fdData)
        } catch (exception: Throwable) {
            onFailed(exception.toString())
            if (sessionId != null && sessionId != SessionSentinel.sessionId()) {
                return toReturnType(
                    FD_DATA_TYPE(
                        userId = userId,
                        workManagerStatus = WORKER_MANAGER_STATUS.FAILED,
                        workManagerError = exception.toString(),
                        appSessionIds = mutableListOf(
                            sessionId
                        ), appSessionId = sessionId
                    )
                )
            } else {
                return toReturnType(
                    FD_DATA_TYPE(
                        userId = userId,
                        workManagerStatus = WORKER_MANAGER_STATUS.FAILED,
                        workManagerError = exception.toString(),
                        appSessionIds = mutableListOf(), appSessionId = sessionId
                    )
                )
            }

        }
    }
}
