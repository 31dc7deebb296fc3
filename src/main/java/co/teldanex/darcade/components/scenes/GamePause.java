/*
 * Forwards presses of the pause overlay's "Resume" button to a callback the caller supplies; the
 * three scene lifecycle hooks are empty and the class has no fields, so the overlay keeps no state
 * of its own.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.lang.interfaces.Callback;
import io.syremex.lang.interfaces.Event;
import io.syremex.xy.scene.component.SceneMainClass;
import io.syremex.xy.scene.components.Button;

/**
 * Main class of the "pause" overlay: its "Resume" button.
 */
public class GamePause extends ComponentAdapterExtended implements SceneMainClass {

    @Override
    public void onSceneReady() {
    }

    @Override
    public void onSceneReloadInit() {
    }

    @Override
    public void onSceneReloadReady() {
    }

    public void onResumePressed(Callback<Event> listener) {
        // Each press hands the listener a new Event named "Resume" with null data.
        findByName(scene().root(), "Resume", node -> getComponent(node, Button.class, button ->
            button.onPress(() -> listener.run(new io.syremex.events.Event("Resume", null)))));
    }
}
