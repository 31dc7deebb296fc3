package io.syremex.xy.scene;

import io.syremex.collections.Array;
import io.syremex.math.geometry.Transform;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.scene.file.NodeDefinition;
import io.syremex.xy.scene.file.node.BodyDefinition;
import io.syremex.xy.scene.file.node.FixtureDefinition;

/**
 * A node of the scene tree: a local transform under its parent, and optionally a sprite, a
 * component and a physics body or fixture. hashCode() is the hash of the node's uuid.
 */
public class SceneNode {

	Scene scene;
	SceneNode parent;
	Array<SceneNode> children;

	String uuid;
	String name;
	int uuidHash;
	int groupId;
	int zIndex;
	boolean keepAfterInit;
	boolean disabled;

	final Transform local;
	private final Transform global = new Transform();
	/** Global transform of the previous physics step, for drawing bodies between steps. */
	Transform previous;
	/** Local transform and disabled flag as init left them, restored by Scene.reset(). */
	Transform initial;
	boolean initialDisabled;

	SceneNodeSprite sprite;
	ComponentAdapter component;
	BodyDefinition bodyDef;
	FixtureDefinition fixtureDef;
	SceneNodeBody body;

	SceneNode(Scene scene, NodeDefinition definition) {
		this.scene = scene;
		this.uuid = definition.uuid;
		this.name = definition.name;
		this.uuidHash = definition.uuidHash;
		this.groupId = definition.groupId;
		this.zIndex = definition.zIndex;
		this.keepAfterInit = definition.shouldKeepAfterInit;
		this.disabled = definition.isDisabled;
		this.local = definition.local == null ? new Transform() : new Transform(definition.local);
		this.bodyDef = definition.bodyDefinition;
		this.fixtureDef = definition.fixtureDefinition;
	}

	//-----------------------------------------------------
	// Tree and lookup
	//-----------------------------------------------------
	public boolean hasChildren() {
		return children != null && children.hasOne();
	}

	/**
	 * Null when the node never had children.
	 */
	public Array<SceneNode> children() {
		return children;
	}

	public SceneNode parent() {
		return parent;
	}

	public String name() {
		return name;
	}

	/**
	 * First descendant (depth first, in child order) with this name, or null.
	 */
	public SceneNode findByName(String name) {
		if (name == null || children == null) return null;
		for (int i = 0; i < children.size(); i++) {
			SceneNode child = children.get(i);
			if (name.equals(child.name)) return child;
			SceneNode found = child.findByName(name);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * First node of this subtree, this one included, whose hashCode() equals s.hashCode(); null for
	 * a null, empty or unknown s.
	 */
	public SceneNode findByHashString(String s) {
		if (s == null || s.isEmpty()) return null;
		return findByHash(s.hashCode());
	}

	private SceneNode findByHash(int hash) {
		if (uuidHash == hash) return this;
		if (children == null) return null;
		for (int i = 0; i < children.size(); i++) {
			SceneNode found = children.get(i).findByHash(hash);
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * The component of this node or of a child that is a type; deep searches the whole subtree.
	 */
	@SuppressWarnings("unchecked")
	public <T> T findComponentByClass(Class<T> type, boolean deep) {
		if (type.isInstance(component)) return (T) component;
		if (children == null) return null;
		for (int i = 0; i < children.size(); i++) {
			SceneNode child = children.get(i);
			T found = deep ? child.findComponentByClass(type, true)
					: type.isInstance(child.component) ? (T) child.component : null;
			if (found != null) return found;
		}
		return null;
	}

	/**
	 * This node and all its descendants, depth first.
	 */
	public Array<SceneNode> getFlattened() {
		Array<SceneNode> nodes = new Array<>(8);
		flatten(nodes);
		return nodes;
	}

	private void flatten(Array<SceneNode> nodes) {
		nodes.add(this);
		if (children == null) return;
		for (int i = 0; i < children.size(); i++) children.get(i).flatten(nodes);
	}

	/**
	 * Takes this node and its subtree out of the scene; their components are destroyed.
	 */
	public void removeFromScene() {
		if (scene != null) scene.removeNode(this);
	}

	//-----------------------------------------------------
	// Component
	//-----------------------------------------------------
	public ComponentAdapter component() {
		return component;
	}

	public boolean hasComponent() {
		return component != null;
	}

	/**
	 * Drops this node's component; the node stays.
	 */
	public void destroyComponent() {
		if (component == null) return;
		ComponentAdapter c = component;
		component = null;
		if (scene != null) scene.components.remove(c);
		c.onDestroyed();
	}

	//-----------------------------------------------------
	// State
	//-----------------------------------------------------
	public void enable() {
		disabled = false;
		updateBodies();
	}

	public void disable() {
		disabled = true;
		updateBodies();
	}

	/**
	 * This node's own flag; a node under a disabled parent is hidden without being disabled itself.
	 */
	public boolean isDisabled() {
		return disabled;
	}

	/**
	 * True when neither this node nor any parent is disabled.
	 */
	boolean enabledInTree() {
		for (SceneNode n = this; n != null; n = n.parent) if (n.disabled) return false;
		return true;
	}

	private void updateBodies() {
		if (scene == null) return;
		Array<SceneNode> nodes = getFlattened();
		for (int i = 0; i < nodes.size(); i++) {
			SceneNode n = nodes.get(i);
			if (n.body != null) n.body.nodeEnabled(n.enabledInTree());
		}
	}

	//-----------------------------------------------------
	// Transform
	//-----------------------------------------------------
	/**
	 * The transform in scene units, the parent's global transform applied to the local one. The
	 * returned object is reused by later calls.
	 */
	public Transform globalTransform() {
		if (parent == null) {
			global.p.to(local.p);
			global.a = local.a;
			global.s.to(local.s);
			return global;
		}
		Transform pt = parent.globalTransform();
		float x = local.p.x * pt.s.x, y = local.p.y * pt.s.y;
		float cos = (float) Math.cos(pt.a), sin = (float) Math.sin(pt.a);
		global.p.to(pt.p.x + x * cos - y * sin, pt.p.y + x * sin + y * cos);
		global.a = pt.a + local.a;
		global.s.to(pt.s.x * local.s.x, pt.s.y * local.s.y);
		return global;
	}

	public Transform localTransform() {
		return local;
	}

	/**
	 * The local position, by reference.
	 */
	public Vector position() {
		return local.p;
	}

	public void setScale(float sx, float sy) {
		local.s.to(sx, sy);
	}

	/**
	 * Takes the current transform as the previous step's one, so drawing does not blend a body's
	 * jump to where it was moved.
	 */
	public void last() {
		Transform t = globalTransform();
		if (previous == null) previous = new Transform();
		previous.p.to(t.p);
		previous.a = t.a;
	}

	/**
	 * Sets the local transform so the global one matches the body (node units).
	 */
	void fromBody() {
		float ratio = body.world.ratio;
		float x = body.body.getPosition().x / ratio, y = body.body.getPosition().y / ratio;
		float a = body.body.getAngle();
		if (parent == null) {
			local.p.to(x, y);
			local.a = a;
			return;
		}
		Transform pt = parent.globalTransform();
		float dx = x - pt.p.x, dy = y - pt.p.y;
		float cos = (float) Math.cos(-pt.a), sin = (float) Math.sin(-pt.a);
		local.p.to((dx * cos - dy * sin) / pt.s.x, (dx * sin + dy * cos) / pt.s.y);
		local.a = a - pt.a;
	}

	//-----------------------------------------------------
	// Physics
	//-----------------------------------------------------
	public boolean hasBody() {
		return body != null;
	}

	public SceneNodeBody body() {
		return body;
	}

	public BodyDefinition bodyDef() {
		return bodyDef;
	}

	public FixtureDefinition fixtureDef() {
		return fixtureDef;
	}

	//-----------------------------------------------------
	// Sprite
	//-----------------------------------------------------
	public boolean hasSprite() {
		return sprite != null;
	}

	public SceneNodeSprite sprite() {
		return sprite;
	}

	/**
	 * Drawn sprite width in scene units, 0 without a sprite.
	 */
	public float spriteWidth() {
		return sprite == null ? 0 : sprite.width() * globalTransform().s.x;
	}

	public float spriteHeight() {
		return sprite == null ? 0 : sprite.height() * globalTransform().s.y;
	}

	@Override
	public int hashCode() {
		return uuidHash;
	}
}
