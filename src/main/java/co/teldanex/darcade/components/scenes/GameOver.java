package co.teldanex.darcade.components.scenes;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.lang.interfaces.Callback;
import io.syremex.lang.interfaces.Event;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.SceneMainClass;
import io.syremex.xy.scene.components.Button;

/**
 * Main class of the "gameover" overlay: its "Restart" and "Continue" buttons. Continue is offered
 * while continues are left.
 */
public class GameOver extends ComponentAdapterExtended implements SceneMainClass {

    @Override
    public void onSceneReady() {
    }

    @Override
    public void onSceneReloadInit() {
    }

    @Override
    public void onSceneReloadReady() {
    }

    public void onRestartPressed(Callback<Event> listener) {
        onPress("Restart", listener);
    }

    public void onContinuePressed(Callback<Event> listener) {
        onPress("Continue", listener);
    }

    public void onGameOver(int continues) {
        SceneNode node = scene().root().findByName("Continue");
        if (node == null) return;
        if (continues > 0) node.enable();
        else node.disable();
    }

    public void hideContinue() {
        SceneNode node = scene().root().findByName("Continue");
        if (node != null) node.disable();
    }

    /** Released at once: the loading overlay a restart shows takes the pointer up. */
    private void onPress(String name, Callback<Event> listener) {
        findByName(scene().root(), name, node -> getComponent(node, Button.class, button ->
            button.onPress(() -> { button.release(false); listener.run(new io.syremex.events.Event(name, null)); })));
    }
}
