/*
 * Registers six handlers on the rewarded video ad channel when constructed and removes the same
 * six in onDestroy, so the two lists must stay paired. Only the network-state query gives back
 * data, by filling the Bucket it receives. The lifecycle methods have no effect.
 */
package io.syremex.firebase;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import io.syremex.app.AppActivity;
import io.syremex.events.BlockingChannel;
import io.syremex.events.Bucket;
import io.syremex.events.Event;
import io.syremex.lang.interfaces.Callback;

/**
 * Serves the rewarded video ad channel. The network query answers from the activity's
 * ConnectivityManager; every other handler does nothing.
 */
class FirebaseRewardedVideoAd {

    private static final String PUBLIC_CHANNEL_NAME = "firebase:rewardedVideoAd";

    private static final String CHECK_NETWORK_STATE = "checkIC";
    private static final String GET_NETWORK_STATE = "getIC";
    private static final String INIT_EVENT_NAME = "init";

    private static final String LOAD_EVENT_NAME = "load";
    private static final String SHOW_EVENT_NAME = "show";
    private static final String CLEAR_EVENT_NAME = "clear";

    private final SyremexFirebase firebase;
    /**
     * Opened under a fixed name, so other code reaches these handlers through that channel name
     * plus an event name.
     */
    private final BlockingChannel publicFirebaseAdsChannel = BlockingChannel.open(PUBLIC_CHANNEL_NAME);

    /**
     * The empty handlers are still registered so their events find a listener. Each is a field so
     * onDestroy can remove that same instance.
     */
    private final Callback<Event> onInit = event -> {};
    private final Callback<Event> onCheckNetworkState = event -> {};
    /**
     * Writes into the caller's Bucket whether the device has a connection now.
     */
    private final Callback<Event> onGetNetworkState = event -> {((Bucket) event.getData()).setData(isConnected());};
    private final Callback<Event> onLoad = event -> {};
    private final Callback<Event> onShow = event -> {};
    private final Callback<Event> onClear = event -> {};

    FirebaseRewardedVideoAd(SyremexFirebase firebase) {
        this.firebase = firebase;
        publicFirebaseAdsChannel.listen(CHECK_NETWORK_STATE, onCheckNetworkState);
        publicFirebaseAdsChannel.listen(GET_NETWORK_STATE, onGetNetworkState);
        publicFirebaseAdsChannel.listen(INIT_EVENT_NAME, onInit);
        publicFirebaseAdsChannel.listen(LOAD_EVENT_NAME, onLoad);
        publicFirebaseAdsChannel.listen(SHOW_EVENT_NAME, onShow);
        publicFirebaseAdsChannel.listen(CLEAR_EVENT_NAME, onClear);
    }

    private boolean isConnected() {
        // getActiveNetworkInfo gives null when no network is active, and the null check turns that
        // case into false.
        NetworkInfo network = ((ConnectivityManager) firebase.activity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * Undoes every registration made in the constructor; if a handler is added there, it must also
     * be removed here.
     */
    void onDestroy(AppActivity activity) {
        publicFirebaseAdsChannel.stopListen(CHECK_NETWORK_STATE, onCheckNetworkState);
        publicFirebaseAdsChannel.stopListen(GET_NETWORK_STATE, onGetNetworkState);
        publicFirebaseAdsChannel.stopListen(INIT_EVENT_NAME, onInit);
        publicFirebaseAdsChannel.stopListen(LOAD_EVENT_NAME, onLoad);
        publicFirebaseAdsChannel.stopListen(SHOW_EVENT_NAME, onShow);
        publicFirebaseAdsChannel.stopListen(CLEAR_EVENT_NAME, onClear);
    }

    public void onBackPressed() {

    }

    void onPause(AppActivity activity) {

    }

    void onResume(AppActivity activity) {

    }

    public void onStart(AppActivity activity) {

    }

    public void onStop(AppActivity activity) {

    }
}
