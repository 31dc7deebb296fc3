package io.syremex.xy.scene.component;

/**
 * Use to get differences between scene bounding box size and window size
 * If window size is not same as scene size you can adjust nodes position, scale and etc.
 *
 * Useful in situations when you draw your scene in world coordinates instead of
 * screen coordinates
 */
public interface OnScreenSizeChangeListener {
    /**
     * @param width of window
     * @param height of window
     */
    void onScreenSizeChange(int width,  int height);
}
