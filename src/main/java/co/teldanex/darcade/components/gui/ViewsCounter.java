/*
 * Shows collected views and total views as two rows of three digit nodes. onReady finds the digits
 * under "Collected" and "Total", removes the node if any digit is missing, and otherwise draws the
 * total. setTotalViews, set(int) and add update the stored count and redraw the matching row.
 * onSceneReset redraws both rows from the stored values without clearing them. The numbers array
 * is scratch space shared by every redraw.
 */
package co.teldanex.darcade.components.gui;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.log.Logger;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneResetListener;

public class ViewsCounter extends ComponentAdapterExtended implements OnSceneResetListener {

  private final int DIGITS = 3;
  private final SceneNode[] collectedNodes = new SceneNode[DIGITS];
  private final SceneNode[] totalNodes = new SceneNode[DIGITS];
  private final int[] numbers = new int[DIGITS];

  public int views = 100;
  private int collectedViews = 0;

  @Override
  public void onReady() {
    findByName(node(), "Collected", node -> {
      collectedNodes[0] = node.findByName("0");
      collectedNodes[1] = node.findByName("1");
      collectedNodes[2] = node.findByName("2");
    }, Logger::error);

    findByName(node(), "Total", node -> {
      totalNodes[0] = node.findByName("0");
      totalNodes[1] = node.findByName("1");
      totalNodes[2] = node.findByName("2");
    }, Logger::error);

    // ok ends up true only if all six digit nodes were found.
    boolean ok = true;
    ok &= collectedNodes[0] != null && collectedNodes[1] != null && collectedNodes[2] != null;
    ok &= totalNodes[0] != null && totalNodes[1] != null && totalNodes[2] != null;

    if (!ok) {
      node().removeFromScene();
      return;
    }

    set(totalNodes, views);
  }

  @Override
  public void onSceneReset() {
    set(totalNodes, views);
    set(collectedNodes, collectedViews);
  }

  public void setTotalViews(int views) {
    this.views = views;
    set(totalNodes, views);
  }

  public void set(int views) {
    this.collectedViews = views;
    set(collectedNodes, views);
  }

  /**
   * The pre-increment stores the new count before drawing it, so 4 becomes 5 and shows as 005.
   */
  public void add() {
    set(collectedNodes, ++collectedViews);
  }

  /**
   * Splits into digits from the right, for example 305 -> 3,0,5. Zero or negative shows 000, and
   * values above 999 show 999.
   */
  public void set(SceneNode[] frames, int i) {
    numbers[0] = 0;
    numbers[1] = 0;
    numbers[2] = 0;

    if (i > 0) {
      i = Math.min(i, 999);
      // The cap above means at most three digits are written, so j never drops below 0.
      for (int j = numbers.length - 1; i > 0; i /= 10) numbers[j--] = i % 10;
    }

    for (int j = 0; j < numbers.length; j++) {
      // The digit value itself selects the sprite region, so each digit sprite needs regions 0 to
      // 9.
      frames[j].sprite().setRegion(numbers[j]);
    }
  }
}
