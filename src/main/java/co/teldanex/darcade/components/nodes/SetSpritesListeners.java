/*
 * Connects one node's sprite animation events to actions on other nodes. Once the scene is ready,
 * it looks up the nodes named by the hash strings in node, onStart, onChange and onFinish. The
 * target node must have a sprite, and each other node's component must be an ActionableComponent,
 * whose performAction becomes the sprite's start, change or end callback. With no sprite found, it
 * logs and removes its own node. onDestroyed clears only the callbacks it installed.
 */
package co.teldanex.darcade.components.nodes;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.lang.interfaces.Callback;
import io.syremex.log.Logger;
import io.syremex.xy.scene.SceneNodeSprite;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class SetSpritesListeners extends ComponentAdapterExtended implements OnSceneReadyListener {

  public String node;
  public String onStart;
  public String onChange;
  public String onFinish;

  private SceneNodeSprite sprite;

  private Runnable onSpriteStart;
  private Callback<Integer> onSpriteChange;
  private Runnable onSpriteFinish;

  @Override
  public void onSceneReady() {
    findByHashString(scene().root(), node, node -> {
      if (!node.hasSprite()) return;
      sprite = node.sprite();
    });
    findByHashString(scene().root(), onStart, node -> {
      // The start and finish handlers bind to the component found now.
      if (node.component() instanceof ActionableComponent)
        onSpriteStart = ((ActionableComponent) node.component())::performAction;
    });
    findByHashString(scene().root(), onChange, node -> {
      // The change handler reads node.component() again on each call and ignores the value passed
      // in.
      if (node.component() instanceof ActionableComponent)
        onSpriteChange = (v) -> ((ActionableComponent) node.component()).performAction();
    });
    findByHashString(scene().root(), onFinish, node -> {
      if (node.component() instanceof ActionableComponent)
        onSpriteFinish = ((ActionableComponent) node.component())::performAction;
    });

    // Actions that were not found stay null and are skipped below, so only a missing sprite stops
    // the setup.
    if (sprite == null) {
      Logger.log(this.getClassName() + ": Node '" + node + "' has no sprite.");
      node().removeFromScene();
      return;
    }

    if (onSpriteStart != null) sprite.setOnSpriteStartCallback(onSpriteStart);
    if (onSpriteChange != null) sprite.setOnSpriteChangeCallback(onSpriteChange);
    if (onSpriteFinish != null) sprite.setOnSpriteEndCallback(onSpriteFinish);
  }

  @Override
  public void onDestroyed() {
    if (sprite == null) return;

    // Only the callbacks this component installed are reset to null, and the others on the sprite
    // are left as they are.
    if (onSpriteStart != null) sprite.setOnSpriteStartCallback(null);
    if (onSpriteChange != null) sprite.setOnSpriteChangeCallback(null);
    if (onSpriteFinish != null) sprite.setOnSpriteEndCallback(null);
  }
}
