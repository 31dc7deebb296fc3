package co.teldanex.darcade.components.scenes;

import co.teldanex.darcade.components.gui.TimeoutWatch;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.lang.interfaces.Callback;
import io.syremex.lang.interfaces.Event;
import io.syremex.xy.scene.component.SceneMainClass;
import io.syremex.xy.scene.components.Button;

/**
 * Main class of the "skip" overlay: its "Retry" and "Skip" buttons and, if the scene has one, a
 * TimeoutWatch whose countdown ends in a retry. A press stops the countdown.
 */
public class SkipArea extends ComponentAdapterExtended implements SceneMainClass {

    public String tickSound = "tick";

    private Callback<Event> onRetry;

    @Override
    public void onSceneReady() {
    }

    @Override
    public void onSceneReloadInit() {
    }

    @Override
    public void onSceneReloadReady() {
    }

    public void onRetryPressed(Callback<Event> listener) {
        onRetry = listener;
        onPress("Retry", listener);
    }

    public void onSkipPressed(Callback<Event> listener) {
        onPress("Skip", listener);
    }

    /**
     * Starts the countdown; when it runs out, the retry callback runs as if "Retry" was pressed.
     */
    public void show() {
        TimeoutWatch watch = watch();
        if (watch == null) return;
        watch.set(watch.timeout, tickSound, () -> {
            if (onRetry != null) onRetry.run(new io.syremex.events.Event("Retry", null));
        });
    }

    /**
     * The sound pool lives in the gameplay scene, which a reload has rebuilt.
     */
    public void onSceneReloaded() {
        TimeoutWatch watch = watch();
        if (watch != null) watch.setSoundPool();
    }

    private void onPress(String name, Callback<Event> listener) {
        findByName(scene().root(), name, node -> getComponent(node, Button.class, button ->
            button.onPress(() -> {
                TimeoutWatch watch = watch();
                if (watch != null && watch.isRunning()) watch.cancel();
                listener.run(new io.syremex.events.Event(name, null));
            })));
    }

    private TimeoutWatch watch() {
        return scene().root().findComponentByClass(TimeoutWatch.class, true);
    }
}
