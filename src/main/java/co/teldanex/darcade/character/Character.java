package co.teldanex.darcade.character;

import co.teldanex.darcade.components.gameplay.Checkpoint;
import co.teldanex.darcade.components.gameplay.Portal;
import co.teldanex.darcade.components.gameplay.RagDoll;
import co.teldanex.darcade.framework.Item;
import co.teldanex.darcade.framework.PhysicsUtils;
import co.teldanex.darcade.framework.Player;

import io.syremex.app.pointer.Pointer;
import io.syremex.app.pointer.PointerListener;
import io.syremex.collections.Array;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeBody;

import org.jbox2d.collision.WorldManifold;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;

/**
 * The runner. It runs right at speed and jumps jumpHeight high on a press while it stands on a
 * body. Touching an item collects it, touching the trigger under a checkpoint reaches that
 * checkpoint, and touching a node named hazard or falling below fallLimit kills it. World y grows
 * downwards.
 * <p>
 * Contacts are only recorded during the physics step and are handled in fixedStep, after it,
 * because bodies cannot be changed while the world steps.
 */
public class Character extends Player implements PointerListener {

	/**
	 * Node units per second; with the default pixel ratio of 1/32, 160 is 5 physics units.
	 */
	public float speed = 160f;
	public float jumpHeight = 96f;
	public String hazard = "Hazard";
	/**
	 * World y below which (y greater than which) the character dies.
	 */
	public float fallLimit = 2000f;

	private CharacterEventsListener listener;
	private boolean devMode;
	private boolean dead;
	private RagDoll ragDoll;

	private final Array<SceneNode> touched = new Array<>(4);
	private final Array<Contact> groundContacts = new Array<>(4);
	private final Array<SceneNode> collected = new Array<>(8);
	private final Array<SceneNode> committed = new Array<>(8);
	/** Every item taken in this session; each counts as a view once. */
	private final Array<SceneNode> taken = new Array<>(8);

	private final WorldManifold manifold = new WorldManifold();
	private final Vector velocity = new Vector();
	private final Vector position = new Vector();

	public interface CharacterEventsListener {

		void onCheckPointReached(SceneNode sceneNode);

		void onViewCollected();

		void onDie();

		void onItemCollected(Item item);
	}

	public void setDevMode(boolean devMode) {
		this.devMode = devMode;
	}

	public void setListener(CharacterEventsListener listener) {
		this.listener = listener;
	}

	@Override
	public void safeInit() {
		node().bodyDef().receiveCollisions = true;
		screen().addPointerListener(this);
	}

	@Override
	public void onReady() {
		ragDoll = scene().root().findComponentByClass(RagDoll.class, true);
	}

	@Override
	public void onDestroyed() {
		screen().removePointerListener(this);
	}

	/**
	 * Puts the character at the position, still and shown, hides the rag doll, and brings back
	 * the items collected since the last commit.
	 */
	public void reset(Vector position) {
		SceneNodeBody body = node().body();
		node().enable();
		body.setActive(true);
		body.setTransform(position.x, position.y, 0f);
		body.setLinearVelocity(0f, 0f);
		node().last();
		dead = false;
		touched.clear();

		if (ragDoll != null) ragDoll.hide();

		// The scene reset may have shown every item again, so the committed ones are hidden anew.
		for (int i = 0; i < collected.size(); i++) collected.get(i).enable();
		collected.clear();
		for (int i = 0; i < committed.size(); i++) committed.get(i).disable();
	}

	/**
	 * Keeps the items collected so far, so reset no longer brings them back.
	 */
	public void commit() {
		for (int i = 0; i < collected.size(); i++) committed.add(collected.get(i));
		collected.clear();
	}

	@Override
	public void onCollisionEnter(SceneNode other, int otherId, int thisId, Contact contact, Fixture thisFixture, Fixture otherFixture) {
		if (dead) return;
		touched.add(other);

		if (otherFixture.isSensor()) return;
		if (other.component() instanceof Portal && !((Portal) other.component()).allowJumping) return;

		// The normal points from fixture A to fixture B. Ground lies below this fixture, at
		// positive y.
		contact.getWorldManifold(manifold);
		float normalY = contact.getFixtureA() == thisFixture ? manifold.normal.y : -manifold.normal.y;
		if (normalY > 0.5f) groundContacts.add(contact);
	}

	@Override
	public void onCollisionExits(SceneNode other, int otherId, int thisId, Contact contact, Fixture thisFixture, Fixture otherFixture) {
		groundContacts.remove(contact);
	}

	@Override
	public void fixedStep() {
		if (dead) return;

		for (int i = 0; i < touched.size() && !dead; i++) {
			SceneNode node = touched.get(i);
			if (node.component() instanceof Item) {
				collect(node);
			} else if (node.parent() != null && node.parent().component() instanceof Checkpoint) {
				if (listener != null) listener.onCheckPointReached(node);
			} else if (hazard != null && hazard.equals(node.name())) {
				die();
			}
		}
		touched.clear();
		if (dead) return;

		SceneNodeBody body = node().body();
		if (body.getY() > fallLimit) {
			die();
			return;
		}

		readVelocity(body);
		body.setLinearVelocity(speed, velocity.y);
	}

	@Override
	public boolean onPointerDown(Pointer pointer) {
		if (dead || scene().fixedStepScale() == 0 || !isGrounded()) return false;

		SceneNodeBody body = node().body();
		float gravity = scene().world().gravity().y * body.getGravityScale();
		float jumpSpeed = PhysicsUtils.getSpeedForHeight(-gravity, scene().world().step(), jumpHeight);
		body.setLinearVelocity(speed, -jumpSpeed);
		return true;
	}

	@Override
	public boolean onPointerMove(Pointer pointer) {
		return false;
	}

	@Override
	public boolean onPointerUp(Pointer pointer) {
		return false;
	}

	/**
	 * Standing on a body: a contact from below that is still enabled (one-way platforms disable
	 * the ones they let through).
	 */
	private boolean isGrounded() {
		for (int i = 0; i < groundContacts.size(); i++) {
			if (groundContacts.get(i).isEnabled()) return true;
		}
		return false;
	}

	private void collect(SceneNode node) {
		if (collected.contains(node) || committed.contains(node)) return;
		collected.add(node);
		node.disable();
		boolean first = !taken.contains(node);
		if (first) taken.add(node);
		if (listener != null) {
			listener.onItemCollected((Item) node.component());
			if (first) listener.onViewCollected();
		}
	}

	/**
	 * Hides the character and shows the rag doll where it is, unless in dev mode.
	 */
	private void die() {
		if (devMode) return;
		dead = true;

		SceneNodeBody body = node().body();
		readVelocity(body);
		body.setActive(false);
		node().disable();

		if (ragDoll != null) ragDoll.show(position, velocity, false);
		if (listener != null) listener.onDie();
	}

	/**
	 * Puts the body's position in position and its velocity in velocity.
	 */
	private void readVelocity(SceneNodeBody body) {
		position.to(body.getX(), body.getY());
		body.getLinearVelocityToOut(velocity);
	}
}
