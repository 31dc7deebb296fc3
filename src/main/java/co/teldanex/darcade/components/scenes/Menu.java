/*
 * Registers a "tap" callable that loads the roomScene scene and makes it the game screen; the
 * string argument is ignored.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.xy.scene.file.SceneFileUtils;

public class Menu extends ComponentAdapterExtended {

    public String roomScene = "room";

    @Override
    public void onInit() {
        registerCallable("tap", this::onTap);
    }

    private void onTap(final String ignored) {
        SceneFileUtils.loadAndSet(game(), roomScene, true, true);
    }

}
