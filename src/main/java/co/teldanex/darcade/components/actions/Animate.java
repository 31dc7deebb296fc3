package co.teldanex.darcade.components.actions;

import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.components.ActionableComponent;

/**
 * Plays the node's sprite animation on demand: the node stays hidden until performAction shows it
 * and starts the animation from its first frame; stopAction hides it again.
 */
public class Animate extends ComponentAdapter implements ActionableComponent {

  @Override
  public void onInit() {
    node().disable();
  }

  @Override
  public boolean performAction(Object action) {
    node().enable();
    node().sprite().reset();
    return true;
  }

  @Override
  public void stopAction() {
    node().disable();
  }
}
