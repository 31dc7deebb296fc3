package io.syremex.xy.scene;

import io.syremex.math.geometry.Vector;
import io.syremex.xy.scene.file.WorldDefinition;
import org.jbox2d.callbacks.ContactImpulse;
import org.jbox2d.callbacks.ContactListener;
import org.jbox2d.collision.Manifold;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.World;
import org.jbox2d.dynamics.contacts.Contact;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Physics world of a scene: owns the JBox2d World built by the world definition and hands its
 * contacts to the components. Node units become physics units through the definition's pixel
 * ratio, so a node 32 units away is 1 physics unit away with the default ratio of 1/32.
 */
public class SceneWorld implements ContactListener {

	final WorldDefinition definition;
	final World world;
	/** Physics units per node unit. */
	final float ratio;
	private final Vector gravity = new Vector();
	/** Contacts a component disabled when they began; Box2D enables them again at every step. */
	private final HashSet<Contact> disabledContacts = new HashSet<>();
	/** Changes asked for while the world was locked in a step, applied right after it. */
	private final ArrayList<Runnable> afterStep = new ArrayList<>();

	SceneWorld(WorldDefinition definition) {
		this.definition = definition;
		this.world = definition.getInstance();
		this.ratio = definition.pixelRatio();
		world.setAllowSleep(definition.allowSleep());
		world.setWarmStarting(definition.warmStart());
		world.setSubStepping(definition.subStepping());
		world.setContinuousPhysics(definition.continuousPhysics());
		world.setAutoClearForces(definition.autoClearForces());
		world.setContactListener(this);
		gravity.to(definition.gravityX() / ratio, definition.gravityY() / ratio);
	}

	/**
	 * Seconds per physics step, 1 / timeStep.
	 */
	public float step() {
		return 1f / definition.timeStep();
	}

	/**
	 * Gravity in node units per second squared.
	 */
	public Vector gravity() {
		return gravity;
	}

	/**
	 * One physics step scaled by scale.
	 */
	void step(float scale) {
		world.step(step() * scale, definition.velocityIterations(), definition.positionIterations());
		// Actions may queue further actions while they run, so the list is read by index.
		for (int i = 0; i < afterStep.size(); i++) afterStep.get(i).run();
		afterStep.clear();
	}

	/**
	 * Runs the action now, or right after the current step while the world is locked.
	 */
	void run(Runnable action) {
		if (world.isLocked()) afterStep.add(action);
		else action.run();
	}

	@Override
	public void beginContact(Contact contact) {
		Fixture a = contact.getFixtureA(), b = contact.getFixtureB();
		collision(true, contact, a, b);
		collision(true, contact, b, a);
		if (!contact.isEnabled()) disabledContacts.add(contact);
	}

	@Override
	public void endContact(Contact contact) {
		Fixture a = contact.getFixtureA(), b = contact.getFixtureB();
		collision(false, contact, a, b);
		collision(false, contact, b, a);
		disabledContacts.remove(contact);
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
		if (disabledContacts.contains(contact)) contact.setEnabled(false);
	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
	}

	/**
	 * Calls the component of the node owning self's body, when that body receives collisions. The
	 * nodes passed are the fixtures' owners, which may be children without a body of their own.
	 */
	private void collision(boolean enter, Contact contact, Fixture self, Fixture other) {
		SceneNode bodyNode = (SceneNode) self.getBody().getUserData();
		ComponentAdapter component = bodyNode.component();
		if (component == null || bodyNode.scene == null || !bodyNode.bodyDef().receiveCollisions) return;
		SceneNode selfOwner = (SceneNode) self.getUserData();
		SceneNode otherOwner = (SceneNode) other.getUserData();
		if (enter)
			component.onCollisionEnter(otherOwner, otherOwner.hashCode(), selfOwner.hashCode(), contact, self, other);
		else
			component.onCollisionExits(otherOwner, otherOwner.hashCode(), selfOwner.hashCode(), contact, self, other);
	}
}
