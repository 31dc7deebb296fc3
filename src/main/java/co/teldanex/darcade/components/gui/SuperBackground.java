/*
 * Tints the node's sprite with black, or with a random pick from the enabled subset of four fixed
 * RGB entries, at the given alpha, and repeats the pick on each scene reset. When adjustToBuffer
 * is true, the sprite's scale follows the canvas buffer size at init and the new screen size on
 * each size change. onInit fills colors and sprite, which the two listeners then read.
 */
package co.teldanex.darcade.components.gui;

import io.syremex.colors.RGB;
import io.syremex.colors.RGBA;
import io.syremex.math.MathUtils;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNodeSprite;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.component.OnScreenSizeChangeListener;

public class SuperBackground extends ComponentAdapter implements OnSceneResetListener, OnScreenSizeChangeListener {

  private static final RGB[] RGBY = new RGB[]{
      new RGB(248, 35, 62),
      new RGB(81, 236, 40),
      new RGB(0, 169, 255),
      new RGB(255, 232, 0)
  };

  public float alpha = 1f;
  public boolean black = false;
  public boolean adjustToBuffer = true;
  public boolean red = true;
  public boolean green = false;
  public boolean blue = true;
  public boolean yellow = true;

  private RGB[] colors;
  private SceneNodeSprite sprite;

  @Override
  public void onInit() {
    // Without a sprite the component is destroyed before colors or sprite are set, which is why
    // onScreenSizeChange checks sprite for null.
    if (!node().hasSprite()) {
      node().destroyComponent();
      return;
    }

    // i counts the enabled flags and j is the write index, so tmp keeps the fixed order red,
    // green, blue, yellow; for example, red, blue and yellow give three entries in that order.
    byte i = 0, j = 0;
    RGB[] tmp = null;

    if (red) i++;
    if (green) i++;
    if (blue) i++;
    if (yellow) i++;

    if (i > 0) {
      tmp = new RGB[i];
      if (red) tmp[j++] = RGBY[0];
      if (green) tmp[j++] = RGBY[1];
      if (blue) tmp[j++] = RGBY[2];
      if (yellow) tmp[j++] = RGBY[3];

    } else black = true;

    // colors is null only when no flag is set, and black is then true, so the color choice never
    // reads it.
    colors = tmp;

    sprite = node().sprite();

    if (adjustToBuffer) {
      sprite.transform.s.to(game().canvas().buffer().width, game().canvas().buffer().height);
    }

    RGBA color = sprite.color;
    color.to(black ? new RGB(0, 0, 0) : colors[MathUtils.random(0, colors.length)], alpha);
  }

  @Override
  public void onSceneReset() {
    RGBA color = sprite.color;
    color.to(black ? new RGB(0, 0, 0) : colors[MathUtils.random(0, colors.length)], alpha);
  }

  @Override
  public void onScreenSizeChange(int width, int height) {
    if (!adjustToBuffer) return;

    if (sprite == null) return;

    sprite.transform.s.x = width;
    sprite.transform.s.y = height;
  }
}
