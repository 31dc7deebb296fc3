/*
 * Runs this node's actionable children in child order as a single action, with the list built once
 * the scene is ready. At least two children are needed and the first two must be actionable, while
 * later non-actionable children are skipped.
 */
package co.teldanex.darcade.components.actions;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.collections.Array;
import io.syremex.log.Logger;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.components.ActionableComponent;

public class ActionSequence2 extends ComponentAdapterExtended implements ActionableComponent {

  /**
   * Defaults to false here, so the first action that returns false ends the run and the actions
   * after it are not called.
   */
  public boolean forcePropagation = false;
  private Array<ActionableComponent> sequence;


  @Override
  public void onInit() {}


  @Override
  public void onReady() {
    // Too few children removes the node from the scene. A failed setup leaves sequence null, and
    // performAction then does nothing and returns true.
    if (!node().hasChildren()
        || node().children().size() < 2) {
      Logger.error(node() + ": no children or not enough.");
      node().removeFromScene();
      return;
    }

    SceneNode child1 = node().children().get(0);
    SceneNode child2 = node().children().get(1);
    boolean nullFirst = !(child1.component() instanceof ActionableComponent);
    boolean nullSecond = !(child2.component() instanceof ActionableComponent);
    if (nullFirst || nullSecond) {
      Logger.error(node() + ": no children is actionable.");
      node().destroyComponent();
      return;
    }

    sequence = new Array<>(5);
    sequence.add((ActionableComponent)child1.component());
    sequence.add((ActionableComponent)child2.component());

    for (int i=2, len=node().children().size(); i<len; i++) {
      SceneNode child = node().children().get(i);
      if (child.component() instanceof ActionableComponent)
        sequence.add((ActionableComponent)child.component());
    }

    sequence.shrink();
  }


  @Override
  public final void stopAction() {
    performAction();
  }

  @Override
  public final boolean performAction(Object initiator) {
    if (sequence == null) return true;
    for (ActionableComponent action : sequence)
      if (!action.performAction(initiator) && !forcePropagation) return true;

    return true;
  }

}
