/*
 * Scene component for the scene tests, with all its log lines kept in one static list shared by
 * every instance, so the order across nodes shows in a single place. It subscribes to the screen's
 * pointers during init; its plain fields are filled from scene-file component fields, and its
 * counters show whether the scene stepped it.
 */
package io.syremex.xy.scene;

import io.syremex.app.pointer.Pointer;
import io.syremex.app.pointer.PointerListener;
import io.syremex.xy.scene.component.OnSceneResetListener;
import io.syremex.xy.scene.component.OnScreenSizeChangeListener;
import io.syremex.xy.scene.component.SceneMainClass;
import io.syremex.xy.scene.components.ActionableComponent;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.contacts.Contact;

import java.util.ArrayList;
import java.util.List;

/** Test component: records its callbacks in log as "node:callback", listens to pointers; counts its actions, answering result. */
public class Rec extends ComponentAdapter implements SceneMainClass, OnScreenSizeChangeListener, OnSceneResetListener, PointerListener,
		ActionableComponent {
	/**
	 * Static and shared by all instances; tests must clear it before they read it.
	 */
	public static final List<String> log = new ArrayList<>();
	/**
	 * count, speed, label and on carry no logic here; ScenePlayTest sets them through the scene
	 * file and reads them back.
	 */
	public int count;
	public float speed;
	public String label;
	public boolean on;
	/**
	 * Incremented by fixedStep and step, so a test can tell whether this component was stepped.
	 */
	public int fixed, steps;
	public Pointer pointer;
	/**
	 * Answer of the pointer callbacks when the pointer is non-null.
	 */
	public boolean consume = true;
	public boolean result = true;
	public int actions;
	/**
	 * Each entry holds the six collision arguments in call order: other node, its id, own id,
	 * contact, then the two fixtures.
	 */
	public final List<Object[]> enter = new ArrayList<>(), exit = new ArrayList<>();

	/**
	 * Casts the named node's component; a component that is not a Rec throws ClassCastException.
	 */
	public static Rec of(SceneScreen screen, String name) {
		return (Rec) screen.scene().root().findByName(name).component();
	}

	/**
	 * Prefixes the node's name, so node() must already be set when any callback logs.
	 */
	private void log(String s) { log.add(node().name() + ":" + s); }

	@Override public void onInit() {
		log("init");
		// Subscribes to the screen so pointer events reach this component from init on.
		screen().addPointerListener(this);
	}
	@Override public void onReady() { log("ready"); }
	@Override public void onSceneReady() { log("sceneReady"); }
	@Override public void onScreenSizeChange(int w, int h) { log("size " + w + "x" + h); }
	@Override public void onSceneReset() { log("reset"); }
	@Override public void onSceneReloadInit() { log("reloadInit"); }
	@Override public void onSceneReloadReady() { log("reloadReady"); }
	@Override public void onDestroyed() { log("destroyed"); }
	@Override public void onSceneChange() { log("sceneChange"); }
	@Override public void fixedStep() { fixed++; }
	@Override public void step(float delta) { steps++; }

	@Override public void onCollisionEnter(SceneNode o, int oid, int id, Contact c, Fixture f, Fixture of) {
		enter.add(new Object[]{o, oid, id, c, f, of});
	}
	@Override public void onCollisionExits(SceneNode o, int oid, int id, Contact c, Fixture f, Fixture of) {
		exit.add(new Object[]{o, oid, id, c, f, of});
	}

	/**
	 * Stores the pointer, then answers consume only when it is non-null; move and up follow the
	 * same rule.
	 */
	@Override public boolean onPointerDown(Pointer p) { return (pointer = p) != null && consume; }
	@Override public boolean onPointerMove(Pointer p) { return (pointer = p) != null && consume; }
	@Override public boolean onPointerUp(Pointer p) { return (pointer = p) != null && consume; }

	@Override public boolean performAction(Object o) { actions++; return result; }
	@Override public void stopAction() {}
}
