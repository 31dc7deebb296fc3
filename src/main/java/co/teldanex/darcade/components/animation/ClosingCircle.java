package co.teldanex.darcade.components.animation;

import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.components.ActionableComponent;

/**
 * Scales the node's circle from `from` to `to` over `duration` seconds of loop time, then runs the
 * actionable given to setOnFinishActionable once.
 */
public class ClosingCircle extends ComponentAdapter {

  public float from = 0f;
  public float to = 1f;
  public float duration = 0.5f;

  private ActionableComponent onFinish;
  private float steps;
  private boolean finished = false;

  @Override
  public void onInit() {
    scale(from);
  }

  public void setOnFinishActionable(ActionableComponent action) {
    this.onFinish = action;
  }

  /**
   * Counts fixed steps scaled like the scene, so a paused scene (scale 0) holds the circle.
   */
  @Override
  public void fixedStep() {
    if (finished) return;
    steps += scene().fixedStepScale();
    float t = Math.min(1f, steps / (duration * game().loop().ups()));
    scale(from + (to - from) * t);
    if (t < 1f) return;
    finished = true;
    if (onFinish != null) onFinish.performAction(this);
  }

  private void scale(float s) {
    node().setScale(s, s);
  }
}
