package io.syremex.xy.scene;

import io.syremex.math.geometry.Transform;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.physics.ShapeCircle;
import io.syremex.xy.physics.ShapePolygon;
import io.syremex.xy.physics.ShapeRectangle;
import io.syremex.xy.scene.file.node.BodyDefinition;
import io.syremex.xy.scene.file.node.FixtureDefinition;
import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;

/**
 * The physics body of a node. Positions and velocities are in node units; world points are points
 * of the physics world, as contacts report them; impulses are in physics units.
 */
public class SceneNodeBody {

	final SceneNode node;
	final SceneWorld world;
	final Body body;
	private boolean keepAlive;
	private final Vec2 in = new Vec2(), out = new Vec2();

	SceneNodeBody(SceneNode node, SceneWorld world) {
		this.node = node;
		this.world = world;
		BodyDefinition d = node.bodyDef;
		Transform t = node.globalTransform();
		float ratio = world.ratio;

		BodyDef def = new BodyDef();
		def.type = BodyType.values()[d.type];
		def.position.set(t.p.x * ratio, t.p.y * ratio);
		def.angle = t.a;
		def.allowSleep = d.allowSleep;
		def.awake = d.awake;
		def.active = d.active && node.enabledInTree();
		def.bullet = d.bullet;
		def.fixedRotation = d.fixedRotation;
		def.gravityScale = d.gravityScale;
		def.linearVelocity.set(d.linearVelocity.x * ratio, d.linearVelocity.y * ratio);
		def.linearDamping = d.linearDamping;
		def.angularVelocity = d.angularVelocity;
		def.angularDamping = d.angularDamping;
		def.userData = node;
		body = world.world.createBody(def);
	}

	/**
	 * Adds the fixture that owner defines (this node or a descendant without a body of its own),
	 * placed where owner sits relative to this body's node. Shapes of no known kind add nothing.
	 */
	void addFixture(SceneNode owner) {
		FixtureDefinition d = owner.fixtureDef;
		if (d.shape == null) return;
		Transform bt = new Transform(node.globalTransform());
		Transform ot = owner.globalTransform();
		// Owner position and angle in this body's frame, in physics units.
		float cos = (float) Math.cos(-bt.a), sin = (float) Math.sin(-bt.a);
		float dx = ot.p.x - bt.p.x, dy = ot.p.y - bt.p.y;
		float ox = (dx * cos - dy * sin), oy = (dx * sin + dy * cos), oa = ot.a - bt.a;

		Shape shape;
		if (d.shape instanceof ShapeRectangle) {
			ShapeRectangle r = (ShapeRectangle) d.shape;
			PolygonShape box = new PolygonShape();
			box.setAsBox(r.size.x * .5f * world.ratio, r.size.y * .5f * world.ratio,
					point(r.center.x, r.center.y, ox, oy, oa), r.angle + oa);
			shape = box;
		} else if (d.shape instanceof ShapeCircle) {
			ShapeCircle c = (ShapeCircle) d.shape;
			CircleShape circle = new CircleShape();
			circle.m_radius = c.radius * world.ratio;
			circle.m_p.set(point(c.position.x, c.position.y, ox, oy, oa));
			shape = circle;
		} else if (d.shape instanceof ShapePolygon && ((ShapePolygon) d.shape).vertices != null) {
			ShapePolygon p = (ShapePolygon) d.shape;
			Vec2[] vertices = new Vec2[p.vertices.size()];
			for (int i = 0; i < vertices.length; i++) {
				Vector v = p.vertices.get(i);
				vertices[i] = point(v.x, v.y, ox, oy, oa);
			}
			PolygonShape polygon = new PolygonShape();
			polygon.set(vertices, vertices.length);
			shape = polygon;
		} else {
			return;
		}

		FixtureDef def = new FixtureDef();
		def.shape = shape;
		def.density = d.density;
		def.friction = d.friction;
		def.restitution = d.restitution;
		def.isSensor = d.sensor;
		// Zero bits mean the defaults: category 1, colliding with every category.
		def.filter.categoryBits = d.categoryBits == 0 ? 0x0001 : d.categoryBits;
		def.filter.maskBits = d.maskBits == 0 ? 0xFFFF : d.maskBits;
		def.filter.groupIndex = d.groupIndex;
		def.userData = owner;
		body.createFixture(def);
		d.shape.setCachedShape(shape);
	}

	/**
	 * (x, y) of the owner's frame, rotated by oa and moved by (ox, oy), in physics units.
	 */
	private Vec2 point(float x, float y, float ox, float oy, float oa) {
		float cos = (float) Math.cos(oa), sin = (float) Math.sin(oa);
		return new Vec2((ox + x * cos - y * sin) * world.ratio, (oy + x * sin + y * cos) * world.ratio);
	}

	/**
	 * Removes the fixtures that owner defined.
	 */
	void removeFixturesOf(SceneNode owner) {
		world.run(() -> {
			Fixture f = body.getFixtureList();
			while (f != null) {
				Fixture next = f.getNext();
				if (f.getUserData() == owner) body.destroyFixture(f);
				f = next;
			}
		});
	}

	void destroy() {
		world.run(() -> world.world.destroyBody(body));
	}

	/**
	 * Follows the node's enabled state, unless kept alive.
	 */
	void nodeEnabled(boolean enabled) {
		if (!keepAlive) setActive(enabled && node.bodyDef.active);
	}

	/**
	 * Back to the node's transform, still and awake.
	 */
	void reset() {
		Transform t = node.globalTransform();
		float x = t.p.x, y = t.p.y, a = t.a;
		boolean active = node.bodyDef.active && node.enabledInTree();
		world.run(() -> {
			body.setTransform(new Vec2(x * world.ratio, y * world.ratio), a);
			body.setLinearVelocity(new Vec2());
			body.setAngularVelocity(0);
			body.setAwake(true);
			if (!keepAlive) body.setActive(active);
		});
		node.last();
	}

	//-----------------------------------------------------
	public void getLocalPointToOut(Vector worldPoint, Vector out) {
		in.set(worldPoint.x, worldPoint.y);
		body.getLocalPointToOut(in, this.out);
		out.to(this.out.x / world.ratio, this.out.y / world.ratio);
	}

	public void getLinearVelocityFromWorldPointToOut(Vector worldPoint, Vector out) {
		in.set(worldPoint.x, worldPoint.y);
		body.getLinearVelocityFromWorldPointToOut(in, this.out);
		out.to(this.out.x / world.ratio, this.out.y / world.ratio);
	}

	/**
	 * The body's own linear velocity, in node units.
	 */
	public void getLinearVelocityToOut(Vector out) {
		Vec2 v = body.getLinearVelocity();
		out.to(v.x / world.ratio, v.y / world.ratio);
	}

	public float getAngle() {
		return body.getAngle();
	}

	public float getX() {
		return body.getPosition().x / world.ratio;
	}

	public float getY() {
		return body.getPosition().y / world.ratio;
	}

	/**
	 * Moves the body and wakes it; the node follows at the next step, or at once through
	 * applyTransform(). While the world steps, the move waits for the step to end.
	 */
	public void setTransform(float x, float y, float angle) {
		world.run(() -> {
			body.setTransform(new Vec2(x * world.ratio, y * world.ratio), angle);
			body.setAwake(true);
		});
	}

	/**
	 * Moves the node to where its body is now.
	 */
	public void applyTransform() {
		world.run(node::fromBody);
	}

	/**
	 * A kept-alive body keeps its active state when its node is enabled or disabled.
	 */
	public void setKeepAlive(boolean keepAlive) {
		this.keepAlive = keepAlive;
	}

	public void setActive(boolean active) {
		world.run(() -> body.setActive(active));
	}

	public void setLinearVelocity(float vx, float vy) {
		body.setLinearVelocity(in.set(vx * world.ratio, vy * world.ratio));
	}

	public void applyLinearImpulse(Vector impulse, boolean wake) {
		if (wake) body.setAwake(true);
		body.applyLinearImpulse(new Vec2(impulse.x, impulse.y), body.getWorldCenter());
	}

	public float getGravityScale() {
		return body.getGravityScale();
	}
}
