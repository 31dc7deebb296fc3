/*
 * Turns pointer input into press and release actions for a node's sprite. onInit registers the
 * button as a screen pointer listener. When no action was set through onPress or onRelease, it
 * builds one that emits the configured event name, either through the component's own emit or
 * through the screen channel, chosen by gameChannel. A pointer down inside the sprite sets down
 * and shows region 1. Moves switch regions while held, and pointer up or release returns to region
 * 0 and runs the release action. onSceneReset releases without running it.
 */
package io.syremex.xy.scene.components;

import io.syremex.app.pointer.Pointer;
import io.syremex.app.pointer.PointerListener;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.component.OnSceneResetListener;

/**
 * Button appearance is taken from sprite regions:
 * first region is the default look,
 * second region is the look while the button is pressed.
 *
 * The pointer listener is attached on init and removed when the component is destroyed.
 */
public class Button extends ComponentAdapter implements PointerListener, OnSceneResetListener {

    public String onPressEventName;
    public String onReleaseEventName;
    public boolean gameChannel = false;

    private Runnable onPress;
    private Runnable onRelease;
    /**
     * True between an accepted pointer down and the next up or release; it blocks a second press
     * and gates move and up handling.
     */
    private boolean down = false;

    @Override
    public void onInit() {
        screen().addPointerListener(this);
        // Actions set before init through onPress or onRelease take precedence; event-based
        // actions are built only when the slot is still null and a name is set.
        if (gameChannel) {
            if (onPress == null && onPressEventName != null)
                onPress = () -> emit(onPressEventName);

            if (onRelease == null && onReleaseEventName != null)
                onRelease = () -> emit(onReleaseEventName);
        } else {
            if (onPress == null && onPressEventName != null)
                onPress = () -> screen().channel().emit(onPressEventName);

            if (onRelease == null && onReleaseEventName != null)
                onRelease = () -> screen().channel().emit(onReleaseEventName);
        }
    }

    @Override
    public void onDestroyed() {
        screen().removePointerListener(this);
    }

    public void firePressEvent() {
        if (onPress != null) {
            onPress.run();
        }
    }

    public void fireReleaseEvent() {
        if (onRelease != null)
            onRelease.run();
    }

    public void release(boolean fireEvent) {
        node().sprite().setRegion(0);
        down = false;
        if (fireEvent) {
            fireReleaseEvent();
        }
    }

    public void onPress(Runnable action) {
        this.onPress = action;
    }

    public void onRelease(Runnable action) {
        this.onRelease = action;
    }

    @Override
    public void onSceneReset() {
        release(false);
    }

    @Override
    public boolean onPointerDown(Pointer pointer) {
        // A press is accepted only when not already held, the node is enabled and the pointer
        // falls inside the sprite under its global transform; returning true reports the event as
        // handled.
        if (
                !down &&
                !node().isDisabled() &&
                node().sprite().inside(pointer, node().globalTransform())
        ) {
            down = true;

            // Sprites with a single frame stay on region 0, so they show no pressed look.
            if (node().sprite().animator().animation().frames > 1) {
                node().sprite().setRegion(1); // second frame shows the pressed look
            }

            firePressEvent();
            return true;
        }
        return false;
    }

    @Override
    public boolean onPointerMove(Pointer pointer) {
        if (down) {
            if (node().sprite().inside(pointer, node().globalTransform())) {
                if (node().sprite().animator().animation().frames > 1) {
                    node().sprite().setRegion(1); // second frame shows the pressed look
                }
            } else {
                // Dragging off the sprite while held restores the default look but keeps down set,
                // so lifting the pointer outside still runs the release action.
                node().sprite().setRegion(0);
            }
        }
        return down;
    }

    @Override
    public boolean onPointerUp(Pointer pointer) {
        if (down) {
            node().sprite().setRegion(0);
            fireReleaseEvent();
            down = false;
            return true;
        }
        return false;
    }
}
