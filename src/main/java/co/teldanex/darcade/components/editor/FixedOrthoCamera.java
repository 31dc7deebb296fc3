/*
 * Builds a fixed orthographic projection over the canvas buffer and rebuilds it on each screen
 * size change, passing the scene's matrix to copy after each build. While drawing, it outlines the
 * camera's width by height area at this node's position.
 */
package co.teldanex.darcade.components.editor;

import co.teldanex.darcade.framework.FixedOrthographicProjection;

import io.syremex.graphics.drawing.Shaper;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnScreenSizeChangeListener;

public class FixedOrthoCamera extends ComponentAdapter implements OnScreenSizeChangeListener {

  private FixedOrthographicProjection camera;
  public int width = 640, height = 360;
  public boolean vertical = true;


  @Override
  public void onInit() {
    // Only one dimension is passed: height when vertical, width otherwise, and the flag is true in
    // the horizontal case.
    camera = new FixedOrthographicProjection(screen().canvas().buffer(),
        (vertical ? height : width), (vertical == false));
    camera.copy(scene().matrix());
  }


  @Override
  public void onScreenSizeChange(int newWidth, int newHeight) {
    camera.reset(screen().canvas().buffer(),
        (vertical ? height : width), (vertical == false));
    camera.copy(scene().matrix());
  }


  @Override
  public void draw(Shaper shape, float[] transform, SceneNode node) {
    float x = node().globalTransform().p.x;
    float y = node().globalTransform().p.y;
    // The outline is yellow when drawing for this node itself and red otherwise, but its position
    // always comes from this node.
    if (node == node()) {
      shape.color(255, 255, 0, .3f);
    } else {
      shape.color(255, 0, 0, .3f);
    }
    shape.borderedRectMiddle(x - width * .5f, y - height * .5f, width, height);
    shape.draw(transform);
  }


  @Override
  public void onDestroyed() {
    camera = null;
  }

}
