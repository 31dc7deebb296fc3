package co.teldanex.darcade.components.gui;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.graphics.textures.TextureRegion;
import io.syremex.math.MathUtils;
import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.scene.SceneNodeSprite;

/**
 * Reads the node's sprite region at init and then hides the parent node.
 */
public class Rosa extends ComponentAdapterExtended {

  private SceneNodeSprite sprite;
  private TextureRegion region;
  private Size textureSize;
  private Vector origin;
  private Size regionSize;
  private Vector center;

  public int filled = 100;
  public int padding = 1;

  @Override
  public void onInit() {
    // Clamped so set() always gets a fraction from 0 to 1; for example 150 becomes 100 and is
    // passed as 1.0.
    filled = MathUtils.clamp(filled, 0, 100);

    center = new Vector(node().localTransform().p);

    sprite = node().sprite();
    region = sprite.region();
    // These are new objects, so they keep the region's values as they were at init.
    textureSize = new Size(region.textureWidth(), region.textureHeight());
    origin = new Vector(region.origin());
    regionSize = new Size(region.size());

    set(filled / 100f);

    node().parent().disable();
  }

  /**
   * Shows the bottom rows of the region: the padding rows under the rose always, and percent of
   * the rows above them. Origin y counts from the top of the texture, v.y is the top v and v.x the
   * bottom v, which stays. The node moves so that the bottom edge stays where it was at init; under
   * a camera whose y grows downwards (negative y scale in the scene matrix) that edge is at larger y.
   */
  public void set(float percent) {
    int height = Math.round(padding + (regionSize.height - padding) * percent);
    float top = origin.y + regionSize.height - height;

    region.origin().to(origin.x, top);
    region.size().set(regionSize.width, height);
    region.v.y = top / textureSize.height;

    float shift = (regionSize.height - height) / 2f * sprite.transform.s.y * node().localTransform().s.y
        * (scene().matrix()[5] < 0 ? -1 : 1);
    node().localTransform().p.to(center.x, center.y - shift);
  }

}
