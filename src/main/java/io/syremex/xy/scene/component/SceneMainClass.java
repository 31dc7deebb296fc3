package io.syremex.xy.scene.component;

/**
 * This interface is implemented by the scene Main class
 */
public interface SceneMainClass extends  OnSceneReadyListener {
    /**
     * Implementers also inherit onSceneReady from OnSceneReadyListener alongside these reload
     * hooks.
     */
    void onSceneReloadInit();

    void onSceneReloadReady();
}
