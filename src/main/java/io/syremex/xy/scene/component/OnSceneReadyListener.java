package io.syremex.xy.scene.component;

/**
 * Extended by SceneMainClass, so every scene main class must implement this callback.
 */
public interface OnSceneReadyListener {
    /**
     * When scene tree is build and loaded into memory
     */
    void onSceneReady();
}
