/*
 * Scene shown on a lost connection through show(). Its "checkConnection" callable runs at most
 * once per two seconds. Each run vibrates and, on Android, asks for the network state. Half a
 * second later it moves to onConnectedScene, except on Android while no connection is reported.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.darcade.firebase.AdMob;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.xy.GameInstance;
import io.syremex.xy.scene.file.SceneFileUtils;

public class NetworkError extends ComponentAdapterExtended {

    public String onConnectedScene = "menu";

    /**
     * Set at construction, so a check within two seconds of the scene's creation is ignored too.
     */
    private long lastCheck = System.currentTimeMillis();

    public static void show(GameInstance game, String sceneName) {
        SceneFileUtils.loadAndSet(game, sceneName);
    }

    @Override
    public void onInit() {
        registerCallable("checkConnection", this::checkConnection);
    }

    private void checkConnection(String ignored) {
        long now = System.currentTimeMillis();
        // A call 1500 ms after the last accepted one returns here; one at 2000 ms or later goes on
        // and resets the timer.
        if (now - lastCheck < 2000)
            return;

        lastCheck = now;

        game().input().vibrate(500);

        if (device().isAndroid()) {
            AdMob.checkNetworkState();
        }

        game().queue(() -> {
            // on Android, stay on this scene until a connection is reported
            if (device().isAndroid() && !AdMob.isConnected()) return;

            SceneFileUtils.loadAndSet(game(), onConnectedScene);
        }, 500);
    }

}
