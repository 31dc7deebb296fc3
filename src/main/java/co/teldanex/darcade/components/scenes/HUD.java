package co.teldanex.darcade.components.scenes;

import co.teldanex.darcade.components.gui.Rosa;
import co.teldanex.darcade.components.gui.ViewsCounter;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.lang.interfaces.Callback;
import io.syremex.lang.interfaces.Event;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.SceneMainClass;
import io.syremex.xy.scene.components.Button;

/**
 * Main class of the "hud" overlay: lives as the region of node "Lives", views on a ViewsCounter,
 * the rose on a Rosa, and the "Pause" button.
 */
public class HUD extends ComponentAdapterExtended implements SceneMainClass {

    private Button pause;

    @Override
    public void onSceneReady() {
    }

    @Override
    public void onSceneReloadInit() {
    }

    @Override
    public void onSceneReloadReady() {
    }

    /**
     * A Button takes a handler before or after its init, so this may run as soon as the scene exists.
     */
    public void onPausePressed(Callback<Event> listener) {
        findByName(scene().root(), "Pause", node -> getComponent(node, Button.class, button -> {
            pause = button;
            button.onPress(() -> listener.run(new io.syremex.events.Event("Pause", null)));
        }));
    }

    /**
     * Challenges collect no views, so their HUD hides the views counter.
     */
    public void set(int lives, int views, float roseLoading, boolean isChallenge, int chapterIndex) {
        onLivesChange(lives);
        ViewsCounter viewsCounter = viewsCounter();
        if (viewsCounter != null) {
            viewsCounter.setTotalViews(views);
            if (isChallenge) viewsCounter.node().disable();
        }
        setRoseCharge(roseLoading);
    }

    /**
     * The region index of "Lives" is the number of lives it shows.
     */
    public void onLivesChange(int lives) {
        SceneNode livesNode = scene().root().findByName("Lives");
        if (livesNode != null) livesNode.sprite().setRegion(lives);
    }

    /**
     * The charge grows past 1 with every death; the rose shows at most all of itself.
     */
    public void setRoseCharge(float charge) {
        Rosa rosa = rosa();
        if (rosa == null) return;
        rosa.node().parent().enable();
        rosa.set(Math.min(charge, 1f));
    }

    public void onViewsChange(int views) {
        ViewsCounter viewsCounter = viewsCounter();
        if (viewsCounter != null) viewsCounter.set(views);
    }

    /**
     * A press that paused the game may have left the button down.
     */
    public void reset() {
        if (pause != null) pause.release(false);
    }

    /**
     * The new session's rose is unknown until its next charge, so the rose is hidden as at init.
     */
    public void onSceneReloaded() {
        reset();
        Rosa rosa = rosa();
        if (rosa != null) rosa.node().parent().disable();
    }

    private ViewsCounter viewsCounter() {
        return scene().root().findComponentByClass(ViewsCounter.class, true);
    }

    private Rosa rosa() {
        return scene().root().findComponentByClass(Rosa.class, true);
    }
}
