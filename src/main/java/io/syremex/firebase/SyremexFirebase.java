package io.syremex.firebase;

import io.syremex.app.App;
import io.syremex.app.AppActivity;
import io.syremex.app.Plugin;

/**
 * Firebase plugin: creates Crashlytics, Remote Config and the rewarded video ad channel when it gets
 * the activity, hands them the activity's lifecycle and frees them when the activity is destroyed.
 */
public class SyremexFirebase implements Plugin {

    private AppActivity activity;
    private FirebaseCrashlytics crashlytics;
    private SyremexFirebaseRemoteConfig remoteConfig;
    private FirebaseRewardedVideoAd rewardedVideoAd;

    @Override
    public void setActivity(AppActivity activity) {
        this.activity = activity;
        crashlytics = new FirebaseCrashlytics(this);
        remoteConfig = new SyremexFirebaseRemoteConfig(this);
        rewardedVideoAd = new FirebaseRewardedVideoAd(this);
        activity.addLifecycleListener(this);
    }

    /**
     * The services need only the activity.
     */
    @Override
    public void setApp(App app) {
    }

    AppActivity activity() {
        return activity;
    }

    @Override
    public void onStart() {
        rewardedVideoAd.onStart(activity);
    }

    @Override
    public void onResume() {
        rewardedVideoAd.onResume(activity);
    }

    @Override
    public void onPause() {
        rewardedVideoAd.onPause(activity);
    }

    @Override
    public void onStop() {
        rewardedVideoAd.onStop(activity);
    }

    @Override
    public void onBackPressed() {
        rewardedVideoAd.onBackPressed();
    }

    /**
     * Unregisters every channel handler the services hold.
     */
    @Override
    public void onDestroy() {
        rewardedVideoAd.onDestroy(activity);
        crashlytics.free();
        remoteConfig.free();
    }
}
