package com.fenralin.poker;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.facebook.react.ReactPackage;
import com.fenralin.poker.helper.UpdatePackageDetail;
import com.fenralin.poker.modules.AppModulesPackage;
import com.fenvorio.fraudsdk.FraudDetectionBootup;
import com.fenvorio.fraudsdk.RNFDsdkPackage;
import com.microsoft.appcenter.distribute.Distribute;
import com.microsoft.appcenter.distribute.DistributeListener;
import com.microsoft.appcenter.distribute.ReleaseDetails;

import java.util.Arrays;
import java.util.List;

/**
 * The app's start: observes the process lifecycle for the fraud SDK and keeps the release details
 * that App Center Distribute reports for the DistributeRetriever module.
 */
public class MainApplication extends Application implements DistributeListener {
    public static MainApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new FraudDetectionBootup(this));
        Distribute.setListener(this);
    }

    /** The packages whose native modules the React Native host creates. */
    public List<ReactPackage> getPackages() {
        return Arrays.asList(new AppModulesPackage(), new RNFDsdkPackage());
    }

    /** The app shows its own update prompt from the details, so Distribute shows none. */
    @Override
    public boolean onReleaseAvailable(Activity activity, ReleaseDetails releaseDetails) {
        UpdatePackageDetail.getInstance().setUpdateInfo(releaseDetails);
        return true;
    }

    @Override
    public void onNoReleaseAvailable(Activity activity) {
        UpdatePackageDetail.getInstance().setUpdateInfo(null);
    }
}
