/*
 * Scene component of a loading screen. Its scene data names the next scene, and it gives the
 * ClosingCircle on the "Closing" node a finish action that loads that scene file and makes it the
 * game screen. While the component is active it takes all pointer events, so taps don't reach
 * anything beneath.
 */
package co.teldanex.darcade.components.scenes;

import co.teldanex.darcade.components.animation.ClosingCircle;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.app.pointer.Pointer;
import io.syremex.app.pointer.PointerListener;
import io.syremex.util.Strings;
import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.components.ActionableComponent;

public class Loading extends ComponentAdapterExtended implements PointerListener {

    @Override
    public void onReady() {
        final String nextScene = (String) scene().getData();

        // With no next scene name, no finish action is set and no pointer listener is added.
        if (Strings.isEmpty(nextScene)) return;

        findByName(scene().root(), "Closing", (node) -> {
            getComponent(node, ClosingCircle.class, (component) -> {
                component.setOnFinishActionable(new ActionableComponent() {
                    @Override
                    public boolean performAction(Object data) {
                        files().sceneFile(nextScene, sceneFile -> {
                            game().setScreen(new SceneScreen(sceneFile), true, true);
                        });
                        return true;
                    }

                    @Override
                    public void stopAction() {

                    }
                });
            });
        });

        // Added here and removed in onDestroyed, so input is blocked only while this component is
        // alive.
        screen().addPointerListener(this);
    }

    @Override
    public void onDestroyed() {
        screen().removePointerListener(this);
    }

    @Override
    public boolean onPointerDown(Pointer pointer) {
        // Returning true consumes the event.
        return true;
    }

    @Override
    public boolean onPointerMove(Pointer pointer) {
        return true;
    }

    @Override
    public boolean onPointerUp(Pointer pointer) {
        return true;
    }

}
