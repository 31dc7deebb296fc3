package io.syremex.xy.scene;

import io.syremex.api.Canvas;
import io.syremex.app.pointer.Pointer;
import io.syremex.app.pointer.PointerListener;
import io.syremex.events.BlockingChannel;
import io.syremex.graphics.drawing.Shaper;
import io.syremex.xy.GameInstance;
import io.syremex.xy.scene.component.SceneMainClass;
import io.syremex.xy.scene.file.SceneFile;

import java.util.ArrayList;

/**
 * Shows a scene: steps and draws it, runs its queued actions, hands it pointer events and holds
 * the overlay screens shown over it. The game calls init, fixedStep, variableStep, the pointer
 * methods and free; overlays get them from their host screen.
 */
public class SceneScreen implements PointerListener {

	private final SceneFile file;
	private final Scene scene;
	private GameInstance game;
	private SceneScreen host;
	/** Back to front. */
	private final ArrayList<SceneScreen> overlays = new ArrayList<>();
	private final ArrayList<PointerListener> pointerListeners = new ArrayList<>();
	private final ArrayList<Queued> queued = new ArrayList<>();
	/** An enabled modal overlay keeps pointer events from the screens under it. */
	private boolean modal;
	private BlockingChannel channel;
	private SceneRender render;
	private Shaper shaper;

	public SceneScreen(SceneFile file) {
		this.file = file;
		this.scene = file.scene();
	}

	public Scene scene() {
		return scene;
	}

	/**
	 * The game given to init, or the host's for an overlay.
	 */
	public GameInstance game() {
		return host != null && game == null ? host.game() : game;
	}

	public Canvas canvas() {
		return game().canvas();
	}

	/**
	 * This screen's event channel.
	 */
	public BlockingChannel channel() {
		if (channel == null) channel = BlockingChannel.open("screen:" + file.fileName() + "@" + System.identityHashCode(this));
		return channel;
	}

	public void addPointerListener(PointerListener listener) {
		pointerListeners.add(listener);
	}

	public void removePointerListener(PointerListener listener) {
		pointerListeners.remove(listener);
	}

	public boolean isOverlay() {
		return host != null;
	}

	//-----------------------------------------------------
	// Overlays
	//-----------------------------------------------------
	public void setOverlay(SceneScreen overlay, boolean freeOthers, boolean modal, boolean init) {
		setOverlay(overlay, freeOthers, modal, init, false, null);
	}

	public void setOverlay(SceneScreen overlay, boolean freeOthers, boolean modal, boolean init, boolean atBack) {
		setOverlay(overlay, freeOthers, modal, init, atBack, null);
	}

	/**
	 * Shows overlay over this screen, in front of the other overlays or, with atBack, behind them.
	 * An overlay already shown only moves. freeOthers frees the other overlays; modal keeps pointer
	 * events from what is under the overlay while its root is enabled; init initialises its scene
	 * (once), and onLoaded, when given, runs at this screen's next fixed step, once the caller has
	 * taken the overlay in.
	 */
	public void setOverlay(SceneScreen overlay, boolean freeOthers, boolean modal, boolean init, boolean atBack,
						   Runnable onLoaded) {
		if (freeOthers) {
			for (SceneScreen other : overlays.toArray(new SceneScreen[0])) if (other != overlay) removeOverlay(other);
		}
		overlays.remove(overlay);
		if (atBack) overlays.add(0, overlay);
		else overlays.add(overlay);
		overlay.host = this;
		overlay.modal = modal;
		if (init && !overlay.scene.ready) overlay.scene.init(overlay, null);
		if (onLoaded != null) queue(onLoaded);
	}

	/**
	 * Takes overlay off this screen and frees it.
	 */
	public void removeOverlay(SceneScreen overlay) {
		if (!overlays.remove(overlay)) return;
		overlay.free();
		overlay.host = null;
	}

	//-----------------------------------------------------
	// Game calls
	//-----------------------------------------------------
	/**
	 * Initialises the scene for game: onInit, onReady, onSceneReady, onScreenSizeChange.
	 */
	public void init(GameInstance game) {
		this.game = game;
		scene.init(this, null);
	}

	/**
	 * onScreenSizeChange on this screen's components; overlays are not resized.
	 */
	public void resize(int width, int height) {
		if (scene.ready) scene.resize(width, height);
	}

	public void queue(Runnable action) {
		queue(action, 0);
	}

	/**
	 * Runs action after delayMs, counted in fixed steps at the loop's update rate.
	 */
	public void queue(Runnable action, int delayMs) {
		queued.add(new Queued(action, Math.round(delayMs * game().loop().ups() / 1000f)));
	}

	/**
	 * Due queued actions, the scene's physics and components, then the overlays'.
	 */
	public void fixedStep() {
		if (!visible()) return;
		for (Queued q : queued.toArray(new Queued[0])) {
			if (--q.steps > 0) continue;
			queued.remove(q);
			q.action.run();
		}
		scene.fixedStep();
		for (SceneScreen overlay : overlays.toArray(new SceneScreen[0])) overlay.fixedStep();
	}

	/**
	 * Components' step(delta), the scene drawn with its matrix, then the overlays over it.
	 */
	public void variableStep(float delta, double alpha) {
		if (!visible()) return;
		scene.step(delta);
		if (render == null) render = new SceneRender(file.settings().rendering.renderQuads);
		if (shaper == null && scene.worldDefinition.debugDraw) shaper = new Shaper();
		scene.draw(render, shaper, alpha);
		for (SceneScreen overlay : overlays.toArray(new SceneScreen[0])) overlay.variableStep(delta, alpha);
	}

	/**
	 * A soft reload: onSceneReloadInit, the tree rebuilt from the file around the same main class
	 * instance and initialised, onSceneReloadReady, then onReloaded.
	 */
	public Runnable softReload(Runnable onReloaded) {
		return () -> {
			SceneMainClass main = scene.getMainClass();
			main.onSceneReloadInit();
			queued.clear();
			scene.rebuild();
			scene.init(this, (ComponentAdapter) main);
			main.onSceneReloadReady();
			onReloaded.run();
		};
	}

	/**
	 * Frees the overlays, then onDestroyed on every component, the physics, drawing resources and
	 * textures.
	 */
	public void free() {
		for (SceneScreen overlay : overlays.toArray(new SceneScreen[0])) removeOverlay(overlay);
		scene.free(null);
		queued.clear();
		pointerListeners.clear();
		if (render != null) render.free();
		render = null;
		file.assets().free();
	}

	private boolean visible() {
		return !scene.root.isDisabled();
	}

	//-----------------------------------------------------
	// Pointer: overlays first, front first, then this screen's listeners
	//-----------------------------------------------------
	@Override
	public boolean onPointerDown(Pointer pointer) {
		return dispatch(pointer);
	}

	@Override
	public boolean onPointerMove(Pointer pointer) {
		return dispatch(pointer);
	}

	@Override
	public boolean onPointerUp(Pointer pointer) {
		return dispatch(pointer);
	}

	private boolean dispatch(Pointer pointer) {
		if (!visible()) return false;
		SceneScreen[] front = overlays.toArray(new SceneScreen[0]);
		for (int i = front.length - 1; i >= 0; i--) {
			if (front[i].dispatch(pointer)) return true;
			if (front[i].modal && front[i].visible()) return true;
		}
		for (PointerListener listener : pointerListeners.toArray(new PointerListener[0])) {
			if (pointer.sendTo(listener)) return true;
		}
		return false;
	}

	private static final class Queued {
		final Runnable action;
		int steps;

		Queued(Runnable action, int steps) {
			this.action = action;
			this.steps = steps;
		}
	}
}
