package com.fenralin.poker.helper;

import android.os.Build;

public class Constants {
    /** This device's preferred ABI: the folder of the zip that holds its .so files. */
    public static final String DEVICE_ARCHITECTURE = Build.SUPPORTED_ABIS[0];
    /** The zip of .so files that the app downloads into its files dir. */
    public static final String SO_LIBS_ZIP_FILE_NAME = "so_libs.zip";
}
