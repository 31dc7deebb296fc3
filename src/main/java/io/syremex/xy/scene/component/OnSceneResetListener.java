/*
 * Callback for components that restore their state on scene reset.
 */
package io.syremex.xy.scene.component;

public interface OnSceneResetListener {
    void onSceneReset();
}
