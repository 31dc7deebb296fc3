/*
 * Launches whatever body is inside a named area child toward a target point when the action is
 * performed. Collisions on the area fixture record the current body, and performAction computes a
 * launch velocity from the target offset, the world's step and its gravity. That velocity goes
 * through Player when the body's component is one. The target is looked up again on each scene
 * change, and a scene reset forgets the recorded body.
 */
package co.teldanex.darcade.components.gameplay;

import co.teldanex.darcade.framework.PhysicsUtils;
import co.teldanex.darcade.framework.Player;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.graphics.drawing.Shaper;
import io.syremex.math.geometry.Vector;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class Bouncer extends ComponentAdapterExtended implements ActionableComponent, OnSceneResetListener {

  public String targetNode;
  public String areaNodeName = "Area";

  private final Vector target = new Vector();
  private final Vector velocity = new Vector();
  private float gravity, step;
  private SceneNode bounced;
  /**
   * Holds the area node's hashCode, which the collision callbacks compare with fixtureId.
   */
  private int areaFixture = -1;


  @Override
  public void onInit() {
    if (!node().hasChildren()) return;

    step = scene().world().step();
    gravity = -scene().world().gravity().y;

    findTarget();

    SceneNode area = node().findByName(areaNodeName);
    if (area == null) {
      node().destroyComponent();
      return;
    }
    node().bodyDef().receiveCollisions = true;
    areaFixture = area.hashCode();
  }


  @Override
  public void onSceneReset() {
    bounced = null;
  }


  private void trigger() {
    velocity.to(target);
    // Aims half the sprite height higher. The y value is negated when applied to the body.
    velocity.y += bounced.spriteHeight() * .5f;
    setBounceVelocity(step, gravity * bounced.body().getGravityScale(), velocity);
    if (bounced.component() instanceof Player) {
      ((Player)bounced.component()).setLinearVelocity(velocity.x, -velocity.y);
    } else {
      bounced.body().setLinearVelocity(velocity.x, -velocity.y);
    }
  }

  @Override
  public void onCollisionEnter(SceneNode collided, int collidedIndex, int fixtureId,
                               Contact contact, Fixture thisFixture, Fixture otherFixture) {
    if (fixtureId != areaFixture) return;
    bounced = collided;
  }

  @Override
  public void onCollisionExits(SceneNode collided, int collidedIndex, int fixtureId,
                               Contact contact, Fixture thisFixture, Fixture otherFixture) {
    // Only an exit from the area fixture clears bounced, as only an entry into it sets it.
    if (fixtureId != areaFixture) return;
    bounced = null;
  }


  private void setBounceVelocity(float step, float gravity, Vector velocity) {
    velocity.y = PhysicsUtils.getSpeedForHeight(gravity, step, velocity.y);
    // This equals -vy / (gravity * step) - 1 steps of travel. For example, step 1/60, gravity 10
    // and vy -5 give 30 - 1 = 29, so an x offset of 29 becomes 29 / 29 * 60 = 60 units per second.
    float timeSteps = -(velocity.y * step) / (gravity * step * step) - 1f;
    velocity.x = velocity.x / timeSteps * (1f / step);
  }


  @Override
  public void onSceneChange() {
    findTarget();
  }

  private void findTarget() {
    findByHashString(scene().root(), targetNode,
        t -> target.to(t.globalTransform().p),
        t -> target.to(node().children().first().globalTransform().p));
    // Makes the target an offset from this node, with y forced to be non-negative.
    target.sub(node().globalTransform().p);
    if (target.y <= 0) target.y *= -1;
  }

  @Override
  public void draw(Shaper shape, float[] transform, SceneNode node) {
    shape.color(200, 20, 0, .2f);
    shape.line(node().globalTransform().p, target);
    shape.draw(transform);
  }


  @Override
  public boolean performAction(Object initiator) {
    if (bounced == null) return false;
    trigger();
    // Always reports false, even after launching.
    return false;
  }

  @Override
  public void stopAction() {}

}
