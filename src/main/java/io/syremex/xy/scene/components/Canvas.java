package io.syremex.xy.scene.components;

import io.syremex.xy.scene.component.OnScreenSizeChangeListener;

/**
 * Scales the node so that its sprite region fills the current screen size.
 * Child nodes are kept in place relative to the grid anchors (see SnapGrid).
 */
public class Canvas extends SnapGrid implements OnScreenSizeChangeListener {

    @Override
    public void onScreenSizeChange(int width, int height) {
        if (!node().sprite().drawable())
            return;

        // Scale is window size over region size, e.g. a 640-wide region in a 1280-wide window
        // gives scaleX 2.
        float scaleX = width  / node().sprite().region().size().width();
        float scaleY = height / node().sprite().region().size().height();

        node().setScale(scaleX, scaleY);
        node().sprite().reset();
    }
}
