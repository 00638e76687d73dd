/*
 * Holds one process-wide map built from the latest release details. setUpdateInfo replaces that
 * map, and getUpdateInfo returns it as it is: null until a release is set, and null again after a
 * null is passed.
 */
package com.fenralin.poker.helper;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.microsoft.appcenter.distribute.ReleaseDetails;

/** The update that App Center Distribute last reported, as the details handed to JS. */
public class UpdatePackageDetail {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final UpdatePackageDetail instance = new UpdatePackageDetail();
    private WritableMap updateInfo;

    public static UpdatePackageDetail getInstance() {
        return instance;
    }

    public WritableMap getUpdateInfo() {
        return updateInfo;
    }

    /** null when no release is available. */
    public void setUpdateInfo(ReleaseDetails details) {
        if (details == null) {
            updateInfo = null;
            return;
        }
        WritableMap info = new WritableNativeMap();
        info.putInt("version", details.getVersion());
        info.putString("shortVersion", details.getShortVersion());
        info.putString("releaseNotes", details.getReleaseNotes());
        // String.valueOf turns a null URL into the text "null" rather than a null value.
        info.putString("downloadUrl", String.valueOf(details.getDownloadUrl()));
        info.putBoolean("mandatoryUpdate", details.isMandatoryUpdate());
        updateInfo = info;
    }
}
