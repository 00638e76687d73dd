/*
 * The SDK's native library "fraudsdk" behind StoreLoader.Store: signs the app's signing
 * certificate (APK validation) or its code, the dex entries of its APK (SDK validation), with
 * Encrypt.createHmacSha256 and the hmac key, and posts the signature with
 * HttpRequestHandler.postCpp to the url it is given. Each returns what postCpp returned.
 */
#include <jni.h>

#define STR "Ljava/lang/String;"
#define GET_SIGNATURES 64

static jobject fail(JNIEnv *env, const char *message) {
    if (!(*env)->ExceptionCheck(env)) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/Exception"), message);
    }
    return NULL;
}

static jobject sign_and_post(JNIEnv *env, jbyteArray data, jstring releaseVersion,
                             jstring sdkVersion, jstring workerSessionId, jstring brand,
                             jstring url, jstring hmacKey, jstring accessKey) {
    jclass encrypt = (*env)->FindClass(env, "com/fenvorio/fraudsdk/helpers/Encrypt");
    if (encrypt == NULL) return NULL;
    jmethodID hmac = (*env)->GetStaticMethodID(env, encrypt, "createHmacSha256", "([B" STR ")" STR);
    if (hmac == NULL) return NULL;
    jobject signature = (*env)->CallStaticObjectMethod(env, encrypt, hmac, data, hmacKey);
    if ((*env)->ExceptionCheck(env)) return NULL;

    jclass handlerClass = (*env)->FindClass(env, "com/fenvorio/fraudsdk/helpers/HttpRequestHandler");
    if (handlerClass == NULL) return NULL;
    jmethodID init = (*env)->GetMethodID(env, handlerClass, "<init>", "()V");
    jmethodID postCpp = (*env)->GetMethodID(env, handlerClass, "postCpp",
                                            "(" STR STR STR STR STR STR STR ")" STR);
    if (init == NULL || postCpp == NULL) return NULL;
    jobject handler = (*env)->NewObject(env, handlerClass, init);
    if (handler == NULL) return NULL;
    return (*env)->CallObjectMethod(env, handler, postCpp, releaseVersion, sdkVersion,
                                    workerSessionId, brand, url, signature, accessKey);
}

/* The bytes of the app's first signing certificate. */
static jbyteArray certificate_bytes(JNIEnv *env, jobject store) {
    jclass storeClass = (*env)->GetObjectClass(env, store);
    jmethodID getPackgeManager = (*env)->GetMethodID(env, storeClass, "getPackgeManager",
                                                     "()Landroid/content/pm/PackageManager;");
    jmethodID getPackgeName = (*env)->GetMethodID(env, storeClass, "getPackgeName", "()" STR);
    if (getPackgeManager == NULL || getPackgeName == NULL) return NULL;
    jobject packageManager = (*env)->CallObjectMethod(env, store, getPackgeManager);
    jobject packageName = (*env)->CallObjectMethod(env, store, getPackgeName);
    if ((*env)->ExceptionCheck(env)) return NULL;
    if (packageManager == NULL || packageName == NULL) return fail(env, "no package manager");

    jclass pmClass = (*env)->GetObjectClass(env, packageManager);
    jmethodID getPackageInfo = (*env)->GetMethodID(env, pmClass, "getPackageInfo",
                                                   "(" STR "I)Landroid/content/pm/PackageInfo;");
    if (getPackageInfo == NULL) return NULL;
    jobject info = (*env)->CallObjectMethod(env, packageManager, getPackageInfo, packageName,
                                            GET_SIGNATURES);
    if ((*env)->ExceptionCheck(env)) return NULL;

    jfieldID signaturesField = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info),
                                                  "signatures", "[Landroid/content/pm/Signature;");
    if (signaturesField == NULL) return NULL;
    jobjectArray signatures = (*env)->GetObjectField(env, info, signaturesField);
    if (signatures == NULL || (*env)->GetArrayLength(env, signatures) == 0) {
        return fail(env, "no signing certificate");
    }
    jobject first = (*env)->GetObjectArrayElement(env, signatures, 0);
    jmethodID toByteArray = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, first),
                                                "toByteArray", "()[B");
    if (toByteArray == NULL) return NULL;
    return (*env)->CallObjectMethod(env, first, toByteArray);
}

/* The dex entries of the app's APK, as ApkDexReader reads them. */
static jbyteArray code_bytes(JNIEnv *env, jobject store) {
    jclass storeClass = (*env)->GetObjectClass(env, store);
    jmethodID getApplicationInfo = (*env)->GetMethodID(env, storeClass, "getApplicationInfo",
                                                       "()Landroid/content/pm/ApplicationInfo;");
    if (getApplicationInfo == NULL) return NULL;
    jobject info = (*env)->CallObjectMethod(env, store, getApplicationInfo);
    if ((*env)->ExceptionCheck(env)) return NULL;
    jfieldID sourceDirField = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, info),
                                                 "sourceDir", STR);
    if (sourceDirField == NULL) return NULL;
    jobject sourceDir = (*env)->GetObjectField(env, info, sourceDirField);

    jclass readerClass = (*env)->FindClass(env, "app/fraud/ApkDexReader");
    if (readerClass == NULL) return NULL;
    jmethodID init = (*env)->GetMethodID(env, readerClass, "<init>", "(Landroid/content/Context;)V");
    jmethodID extract = (*env)->GetMethodID(env, readerClass, "extractDexBytes", "([B" STR ")[B");
    if (init == NULL || extract == NULL) return NULL;
    jobject reader = (*env)->NewObject(env, readerClass, init, store);
    if (reader == NULL) return NULL;
    jobject bytes = (*env)->CallObjectMethod(env, reader, extract, NULL, sourceDir);
    if ((*env)->ExceptionCheck(env)) return NULL;
    return bytes != NULL ? bytes : fail(env, "app code not readable");
}

JNIEXPORT jobject JNICALL
Java_com_fenvorio_fraudsdk_StoreLoader_Store_startAPKvalidation(
        JNIEnv *env, jobject store, jstring releaseVersion, jstring sdkVersion,
        jstring workerSessionId, jstring brand, jstring url, jstring hmacKey, jstring accessKey) {
    jbyteArray data = certificate_bytes(env, store);
    if (data == NULL) return NULL;
    return sign_and_post(env, data, releaseVersion, sdkVersion, workerSessionId, brand, url,
                         hmacKey, accessKey);
}

JNIEXPORT jobject JNICALL
Java_com_fenvorio_fraudsdk_StoreLoader_Store_startSDKvalidation(
        JNIEnv *env, jobject store, jstring releaseVersion, jstring sdkVersion,
        jstring workerSessionId, jstring brand, jstring url, jstring hmacKey, jstring accessKey) {
    jbyteArray data = code_bytes(env, store);
    if (data == NULL) return NULL;
    return sign_and_post(env, data, releaseVersion, sdkVersion, workerSessionId, brand, url,
                         hmacKey, accessKey);
}
