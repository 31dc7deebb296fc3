package io.syremex.xy.scene;

import io.syremex.collections.Array;
import io.syremex.collections.Map;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.log.Logger;
import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Transform;
import io.syremex.util.Classes;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.component.OnScreenSizeChangeListener;
import io.syremex.xy.scene.component.SceneMainClass;
import io.syremex.xy.scene.file.NodeDefinition;
import io.syremex.xy.scene.file.SceneAssets;
import io.syremex.xy.scene.file.SceneFile;
import io.syremex.xy.scene.file.WorldDefinition;
import io.syremex.xy.scene.file.node.ComponentDefinition;
import io.syremex.xy.scene.file.node.SpriteDefinition;
import io.syremex.xy.sprites.Sprites;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * A scene tree built from its scene file, with its physics world and projection matrix. The
 * components are initialised by the screen that shows the scene (see SceneScreen).
 */
public class Scene {

	final SceneFile file;
	final boolean loadSprites;
	final boolean buildBodies;
	SceneScreen screen;
	SceneNode root;
	WorldDefinition worldDefinition;
	SceneWorld world;
	/** Projection matrix, column major; cameras copy theirs into it. */
	final float[] matrix = new float[16];
	/** Components in tree order. */
	final ArrayList<ComponentAdapter> components = new ArrayList<>();
	/** Nodes that have a body. */
	final ArrayList<SceneNode> bodies = new ArrayList<>();
	private SceneMainClass mainClass;
	/** Main class instance a soft reload builds the new tree around. */
	private SceneMainClass reusedMainClass;
	private float fixedStepScale = 1f;
	private float variableStepScale = 1f;
	/** Whether nodes were removed while the components were initialised. */
	private boolean changed;
	boolean ready;

	/**
	 * Builds the tree of the file, whose assets must be set and their textures loaded, and sets
	 * the file's scene to this one.
	 */
	public Scene(SceneFile file) {
		this(file, true, true);
		file.scene = this;
		build(file.sceneTreeDefinition().root);
	}

	Scene(SceneFile file, boolean loadSprites, boolean buildBodies) {
		this.file = file;
		this.loadSprites = loadSprites;
		this.buildBodies = buildBodies;
		if (file != null) {
			worldDefinition = file.settings().worldDefinition;
			Size size = file.settings().size;
			ortho(size.width, size.height);
		}
		if (worldDefinition == null) worldDefinition = new WorldDefinition();
	}

	/**
	 * Orthographic projection of 0..width by 0..height, the default before a camera sets its own.
	 */
	private void ortho(float width, float height) {
		matrix[0] = 2f / width;
		matrix[5] = 2f / height;
		matrix[10] = -1f;
		matrix[12] = -1f;
		matrix[13] = -1f;
		matrix[15] = 1f;
	}

	//-----------------------------------------------------
	// Building
	//-----------------------------------------------------
	void build(NodeDefinition rootDefinition) {
		root = buildNode(rootDefinition, null);
		if (!buildBodies) return;
		world = new SceneWorld(worldDefinition);
		Array<SceneNode> nodes = root.getFlattened();
		for (int i = 0; i < nodes.size(); i++) {
			SceneNode node = nodes.get(i);
			if (node.bodyDef == null) continue;
			node.body = new SceneNodeBody(node, world);
			bodies.add(node);
		}
		// A fixture goes to the body of its node, or else of the nearest parent with one.
		for (int i = 0; i < nodes.size(); i++) {
			SceneNode node = nodes.get(i);
			if (node.fixtureDef == null) continue;
			SceneNode owner = node;
			while (owner != null && owner.body == null) owner = owner.parent;
			if (owner != null) owner.body.addFixture(node);
		}
	}

	SceneNode newNode(NodeDefinition definition) {
		return new SceneNode(this, definition);
	}

	private SceneNode buildNode(NodeDefinition definition, SceneNode parent) {
		SceneNode node = newNode(definition);
		node.parent = parent;
		SceneAssets assets = file == null ? null : file.assets();

		SpriteDefinition sd = definition.spriteDefinition;
		if (loadSprites && sd != null && sd.spriteNameReference >= 0) {
			Sprites sprites = assets.sprites(assets.spritesNames.get(sd.spriteNameReference));
			node.sprite = new SceneNodeSprite(node, sprites,
					assets.texture(sprites.getDefinition().textureName()), sd);
		}

		ComponentDefinition cd = definition.componentDefinition;
		if (cd != null && cd.classNameReference >= 0) {
			ComponentAdapter component = newComponent(assets.classesNames.get(cd.classNameReference), cd.fields);
			if (component != null) {
				component.node = node;
				component.scene = this;
				node.component = component;
				components.add(component);
				if (mainClass == null && component instanceof SceneMainClass) mainClass = (SceneMainClass) component;
			}
		}

		if (definition.children != null) {
			node.children = new Array<>(definition.children.size());
			for (int i = 0; i < definition.children.size(); i++) {
				node.children.add(buildNode(definition.children.get(i), node));
			}
		}
		return node;
	}

	/**
	 * Makes the component by class name and sets its public fields by name. A soft reload hands
	 * back the main class instance instead of a new one.
	 */
	ComponentAdapter newComponent(String className, Map<String, Object> fields) {
		if (reusedMainClass != null && reusedMainClass.getClass().getName().equals(className)) {
			ComponentAdapter component = (ComponentAdapter) reusedMainClass;
			reusedMainClass = null;
			return component;
		}
		ComponentAdapter component = Classes.instanceOf(className);
		if (component == null) {
			Logger.error("Scene: no component class " + className);
			return null;
		}
		if (fields != null) fields.forEach((name, value) -> {
			setField(component, name, value);
			return true;
		});
		return component;
	}

	private static void setField(Object component, String name, Object value) {
		try {
			Field field = component.getClass().getField(name);
			// File values are String, Float, Integer or Boolean; set() widens an Integer for a
			// float field, and a Float for an int field is cut here.
			if (value instanceof Number && field.getType() == int.class) value = ((Number) value).intValue();
			field.set(component, value);
		} catch (Exception e) {
			Logger.error(component.getClass().getName() + ": field " + name + " not set, " + e);
		}
	}

	//-----------------------------------------------------
	// Life cycle, run by SceneScreen
	//-----------------------------------------------------
	/**
	 * onInit, onReady and onSceneReady of every component, nodes not kept after init removed, then
	 * onSceneChange when the tree changed meanwhile and onScreenSizeChange with the canvas size.
	 * skip (the main class on a soft reload) gets none of the first three.
	 */
	void init(SceneScreen screen, ComponentAdapter skip) {
		this.screen = screen;
		changed = false;
		for (ComponentAdapter c : snapshot()) if (c != skip && alive(c)) c.onInit();
		for (ComponentAdapter c : snapshot()) if (c != skip && alive(c)) c.onReady();
		for (ComponentAdapter c : snapshot())
			if (c != skip && alive(c) && c instanceof OnSceneReadyListener) ((OnSceneReadyListener) c).onSceneReady();

		Array<SceneNode> nodes = root.getFlattened();
		for (int i = 0; i < nodes.size(); i++) {
			SceneNode node = nodes.get(i);
			if (!node.keepAfterInit && node.scene == this) removeNode(node);
		}
		if (changed) for (ComponentAdapter c : snapshot()) if (alive(c)) c.onSceneChange();

		Size size = screen.canvas().size();
		resize(size.width, size.height);

		nodes = root.getFlattened();
		for (int i = 0; i < nodes.size(); i++) {
			SceneNode node = nodes.get(i);
			node.initial = new Transform(node.local);
			node.initialDisabled = node.disabled;
		}
		ready = true;
	}

	void resize(int width, int height) {
		for (ComponentAdapter c : snapshot())
			if (alive(c) && c instanceof OnScreenSizeChangeListener)
				((OnScreenSizeChangeListener) c).onScreenSizeChange(width, height);
	}

	/**
	 * Physics (unless the fixed step scale is 0), then each enabled component's fixedStep().
	 */
	void fixedStep() {
		if (fixedStepScale <= 0) return;
		if (world != null) {
			for (int i = 0; i < bodies.size(); i++) {
				SceneNode node = bodies.get(i);
				if (node.body.body.getType() != org.jbox2d.dynamics.BodyType.STATIC) node.last();
			}
			world.step(fixedStepScale);
			for (int i = 0; i < bodies.size(); i++) {
				SceneNode node = bodies.get(i);
				if (node.body.body.getType() != org.jbox2d.dynamics.BodyType.STATIC) node.fromBody();
			}
		}
		for (ComponentAdapter c : snapshot()) if (alive(c) && c.node.enabledInTree()) c.fixedStep();
	}

	/**
	 * Each enabled component's step and the sprite animations, with delta scaled.
	 */
	void step(float delta) {
		if (variableStepScale <= 0) return;
		delta *= variableStepScale;
		for (ComponentAdapter c : snapshot()) if (alive(c) && c.node.enabledInTree()) c.step(delta);
		step(root, delta);
	}

	private void step(SceneNode node, float delta) {
		if (node.disabled) return;
		if (node.sprite != null) node.sprite.animator().step(delta);
		if (node.children == null) return;
		for (int i = 0; i < node.children.size(); i++) step(node.children.get(i), delta);
	}

	/**
	 * Every enabled node's sprite as a quad, lower zIndex first; bodies are drawn alpha of the way
	 * from their previous step, then what components render themselves. Components draw too while
	 * debugDraw is on.
	 */
	void draw(SceneRender render, Shaper shaper, double alpha) {
		ArrayList<SceneNode> nodes = new ArrayList<>();
		collectDrawn(root, nodes);
		// A stable sort, so equal zIndex keeps the tree order.
		nodes.sort((a, b) -> Integer.compare(a.zIndex, b.zIndex));
		render.begin(matrix);
		float t = (float) alpha;
		for (SceneNode node : nodes) {
			SceneNodeSprite sprite = node.sprite;
			if (!sprite.drawable()) continue;
			Transform g = node.globalTransform();
			float x = g.p.x, y = g.p.y, a = g.a;
			if (node.body != null && node.previous != null) {
				x = node.previous.p.x + (x - node.previous.p.x) * t;
				y = node.previous.p.y + (y - node.previous.p.y) * t;
				a = node.previous.a + (a - node.previous.a) * t;
			}
			render.add(sprite.texture, sprite.region(), sprite.isInverted(), matrix[5] < 0, sprite.color,
					x + sprite.transform.p.x, y + sprite.transform.p.y,
					sprite.width() * g.s.x, sprite.height() * g.s.y, a + sprite.transform.a);
		}
		render.flush();
		for (ComponentAdapter c : snapshot()) if (alive(c) && c.node.enabledInTree()) c.render(matrix);

		if (!worldDefinition.debugDraw) return;
		for (ComponentAdapter c : snapshot()) if (alive(c) && c.node.enabledInTree()) c.draw(shaper, matrix, c.node);
	}

	private void collectDrawn(SceneNode node, ArrayList<SceneNode> nodes) {
		if (node.disabled) return;
		if (node.sprite != null) nodes.add(node);
		if (node.children == null) return;
		for (int i = 0; i < node.children.size(); i++) collectDrawn(node.children.get(i), nodes);
	}

	/**
	 * onDestroyed for every component (but keep), and the physics world dropped.
	 */
	void free(ComponentAdapter keep) {
		for (ComponentAdapter c : snapshot()) {
			if (c == keep || !alive(c)) continue;
			c.node.component = null;
			c.onDestroyed();
		}
		components.clear();
		bodies.clear();
		world = null;
		Array<SceneNode> nodes = root.getFlattened();
		for (int i = 0; i < nodes.size(); i++) nodes.get(i).scene = null;
		ready = false;
	}

	/**
	 * A new tree from the file around the same main class instance.
	 */
	void rebuild() {
		SceneMainClass main = mainClass;
		free((ComponentAdapter) main);
		mainClass = null;
		reusedMainClass = main;
		build(file.sceneTreeDefinition().root);
		reusedMainClass = null;
	}

	private ComponentAdapter[] snapshot() {
		return components.toArray(new ComponentAdapter[0]);
	}

	private boolean alive(ComponentAdapter c) {
		return c.node.component == c && c.node.scene == this;
	}

	//-----------------------------------------------------
	// Public
	//-----------------------------------------------------
	public SceneNode root() {
		return root;
	}

	public float[] matrix() {
		return matrix;
	}

	public SceneWorld world() {
		return world;
	}

	/**
	 * Takes node and its subtree out of the tree: components destroyed, bodies and fixtures
	 * removed. Allowed while components are being initialised or called back.
	 */
	public void removeNode(SceneNode node) {
		if (node.scene != this || node == root) return;
		Array<SceneNode> nodes = node.getFlattened();
		for (int i = 0; i < nodes.size(); i++) {
			SceneNode n = nodes.get(i);
			if (n.body != null) {
				bodies.remove(n);
				n.body.destroy();
			} else if (n.fixtureDef != null) {
				SceneNode owner = n.parent;
				while (owner != null && owner.body == null) owner = owner.parent;
				if (owner != null) owner.body.removeFixturesOf(n);
			}
		}
		SceneNode parent = node.parent;
		parent.children.remove(node);
		for (int i = 0; i < nodes.size(); i++) {
			SceneNode n = nodes.get(i);
			n.scene = null;
			if (n.component != null) {
				components.remove(n.component);
				n.component.onDestroyed();
			}
		}
		if (parent.component != null) parent.component.onChildRemoved(node);
		if (!ready) changed = true;
	}

	public float fixedStepScale() {
		return fixedStepScale;
	}

	public void setFixedStepScale(float scale) {
		this.fixedStepScale = scale;
	}

	public void setVariableStepScale(float scale) {
		this.variableStepScale = scale;
	}

	/** Nothing in the game sets scene data. */
	public Object getData() {
		return null;
	}

	public SceneMainClass getMainClass() {
		return mainClass;
	}

	/**
	 * Nodes back to their transform and enabled state after init, bodies still there, then
	 * onSceneReset on the components.
	 */
	public void reset() {
		Array<SceneNode> nodes = root.getFlattened();
		for (int i = 0; i < nodes.size(); i++) {
			SceneNode node = nodes.get(i);
			if (node.initial == null) continue;
			node.local.p.to(node.initial.p);
			node.local.a = node.initial.a;
			node.local.s.to(node.initial.s);
			node.disabled = node.initialDisabled;
		}
		for (int i = 0; i < bodies.size(); i++) bodies.get(i).body.reset();
		for (ComponentAdapter c : snapshot())
			if (alive(c) && c instanceof OnSceneResetListener) ((OnSceneResetListener) c).onSceneReset();
	}
}
