/*
 * Keeps the scene matrix in step with an orthographic camera that spans the screen canvas from the
 * origin.
 */
package io.syremex.xy.scene.components;

import io.syremex.math.Matrix;
import io.syremex.math.dimension.Size;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.component.OnScreenSizeChangeListener;
import io.syremex.xy.utils.OrthoCamera;

public class OrthoCam extends ComponentAdapter implements OnScreenSizeChangeListener {

    private OrthoCamera camera;

    @Override
    public void onInit() {
        Size size = screen().canvas().size();
        camera = new OrthoCamera(0, 0, size.width, size.height);
        // Runs the resize path once at init, so the scene matrix is set before any real size
        // change arrives.
        onScreenSizeChange(size.width, size.height);
    }

    @Override
    public void onScreenSizeChange(int width, int height) {
        // The camera bounds are updated in place on each resize instead of creating a new camera.
        camera.set(0, 0, width, height);
        camera.set();
        Matrix.copy(camera.matrix(), scene().matrix()); // set scene matrix to camera matrix
    }

    public OrthoCamera camera() {
        return camera;
    }

    @Override
    public void onDestroyed() {
        camera = null;
    }
}
