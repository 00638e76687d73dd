/*
 * Builds a list of user-installed packages with their first-install times and detects whether that
 * list changed since it was last saved. collectPackages filters out system, manufacturer and
 * android-named packages. checkPackagesChanged encrypts a concatenation of the list and compares
 * it with the value stored in SharedPreferences. Unless the returned string is passed to
 * storeEncryptedHash, later comparisons keep reporting the same change.
 */
package app.fraud

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import app.security.AesEncryptor
import com.fenvorio.fraudsdk.FD_DATA_TYPE
import com.fenvorio.fraudsdk.PACKAGE
import com.fenvorio.fraudsdk.PACKAGE_FETCHED_LIST
import java.util.Locale

class PackageScanner {
    private fun getFirstInstallTime(context: Context, packageName: String): Long {
        val pkgInfo: PackageInfo = context.packageManager.getPackageInfo(packageName, 0)
        return pkgInfo.firstInstallTime
    }

    private fun isSystemOrVendorApp(pkg: ApplicationInfo): Boolean {
        val isSystemApp: Boolean =
            if (pkg.flags and ApplicationInfo.FLAG_SYSTEM != 0) true else pkg.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP != 0
        // Any one test excludes a package: system flags, the lowercased manufacturer in the name
        // (manufacturer "Samsung" excludes com.samsung.x), or "android" anywhere, e.g.
        // com.android.chrome.
        val isAppofMakeAppPkgName: Boolean = pkg.packageName.contains(Build.MANUFACTURER.lowercase(Locale.getDefault()))
        val isAppofAndroid = (pkg.packageName.contains("android"))
        return (isSystemApp or isAppofMakeAppPkgName or isAppofAndroid)
    }

    fun collectPackages(context: Context, fdData: FD_DATA_TYPE): PACKAGE_FETCHED_LIST {
        val printLogs = fdData.print_logs
        val pkgManager = context.packageManager
        // MATCH_UNINSTALLED_PACKAGES also returns packages that were removed but kept their data.
        val installedPackages = pkgManager.getInstalledApplications(PackageManager.MATCH_UNINSTALLED_PACKAGES)
        val packageFetchedList = mutableListOf<PACKAGE>()

        for (pkg: ApplicationInfo in installedPackages) {
            try {
                if (isSystemOrVendorApp(pkg)) {
                    continue;
                }
                val packageName = pkg.packageName
                val firstInstallTime = getFirstInstallTime(context, packageName)
                packageFetchedList.add(PACKAGE(packageName, firstInstallTime))
            } catch (e: Exception) {
                if (printLogs) {
                    println("FSDK skipping package")
                }
            }
        }
        return PACKAGE_FETCHED_LIST(packageFetchedList)
    }

    fun checkPackagesChanged(
        packageInstallationList: PACKAGE_FETCHED_LIST,
        sharedPreference: SharedPreferences
    ): Pair<Boolean, String> {
        //loop through PACKAGE_FETCHED_LIST and create a string of packageInstalled and installationTime
        val sb = StringBuilder()
        // Concatenated in list order with no separator, so a reordered list or a changed install
        // time gives a different string.
        packageInstallationList.packagesInstalled?.forEach {
            sb.append(it.packageInstalled).append(it.installationTime)
        }
        val key_string = sb.toString()
        val packagesNow: String = AesEncryptor.encrypt(key_string, "abcd") ?: ""
        val packagesBefore = sharedPreference.getString(
            "packageInstalledEncrypted",
            ""
        )

        // The stored value defaults to empty; on a difference the new encrypted string is returned
        // for storing, otherwise an empty string.
        if (packagesBefore != packagesNow) {
            return Pair(true, packagesNow)
        }
        return Pair(false, "")
    }

    fun storeEncryptedHash(encryptedString: String, sharedPreference: SharedPreferences) {
        val editor = sharedPreference.edit()
        editor.putString("packageInstalledEncrypted", encryptedString)
        // commit writes synchronously, and its boolean result is ignored.
        editor.commit()
    }

}
