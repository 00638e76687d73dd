package app.fraud

import android.content.Context
import android.os.Build

class InstallerSourceReader {

    fun getInstallerPackage(context:Context): String? {
        return try {
            // Above Q this returns the installing package of the install source info. Older levels
            // return the installer name. Either may be null.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) context.packageManager.getInstallSourceInfo(
                context.packageName
            ).installingPackageName else context.packageManager.getInstallerPackageName(context.packageName)
        } catch (ex: Exception) {
            throw Exception(ex)
        }
    }


}
