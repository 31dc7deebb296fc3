/*
 * Runs a list of other actionable components in order as a single action. When the scene is ready
 * it builds the list either from this node's children or from up to five nodes looked up by hash
 * string from the scene root, and the first two entries must be actionable. performAction then
 * calls each collected action with the same initiator, and forcePropagation decides whether a
 * false result ends the run.
 */
package co.teldanex.darcade.components.actions;

import io.syremex.collections.Array;
import io.syremex.log.Logger;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.components.ActionableComponent;

public class ActionSequence extends ComponentAdapter implements ActionableComponent {

  /**
   * Hash strings used only when fromChildren is false: first and second must resolve to actionable
   * nodes, while third to fifth are optional and skipped if missing or not actionable.
   */
  public String first, second, third, fourth, fifth;
  /**
   * With forcePropagation true, every action runs even after one returns false. fromChildren
   * chooses the child-based lookup over the hash-string one.
   */
  public boolean forcePropagation = true, fromChildren = true;
  /**
   * Stays null when setup fails, which makes performAction do nothing and return true.
   */
  private Array<ActionableComponent> sequence;


  @Override
  public void onInit() {}


  @Override
  public void onReady() {
    if (fromChildren) {
      fromChildren();
    } else {
      fromAnywhere();
    }
  }

  private void fromChildren() {
    // Fewer than two children removes the whole node from the scene, while a non-actionable first
    // or second child only destroys this component.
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

    // Children after the second are optional and non-actionable ones are skipped, so the child
    // order sets the run order.
    for (int i=2, len=node().children().size(); i<len; i++) {
      SceneNode child = node().children().get(i);
      if (child.component() instanceof ActionableComponent)
        sequence.add((ActionableComponent)child.component());
    }

    sequence.shrink();
  }

  private void fromAnywhere() {
    SceneNode node1 = scene().root().findByHashString(first);
    SceneNode node2 = scene().root().findByHashString(second);
    boolean nullFirst = (node1 == null || !(node1.component() instanceof ActionableComponent));
    boolean nullSecond = (node2 == null || !(node2.component() instanceof ActionableComponent));
    if (nullFirst || nullSecond) {
      Logger.error(node() + ": no node is actionable.");
      node().destroyComponent();
      return;
    }

    sequence = new Array<>(5);
    sequence.add((ActionableComponent)node1.component());
    sequence.add((ActionableComponent)node2.component());

    node1 = scene().root().findByHashString(third);
    node2 = scene().root().findByHashString(fourth);
    SceneNode node3 = scene().root().findByHashString(fifth);
    if (node1 != null && node1.component() instanceof ActionableComponent)
      sequence.add((ActionableComponent)node1.component());
    if (node2 != null && node2.component() instanceof ActionableComponent)
      sequence.add((ActionableComponent)node2.component());
    if (node3 != null && node3.component() instanceof ActionableComponent)
      sequence.add((ActionableComponent)node3.component());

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
