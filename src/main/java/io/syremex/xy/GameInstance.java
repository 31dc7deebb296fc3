package io.syremex.xy;

import io.syremex.api.Files;
import io.syremex.app.AppManifest;
import io.syremex.app.pointer.Pointer;
import io.syremex.game.Game;
import io.syremex.game.util.Timing;
import io.syremex.tasks.Task;
import io.syremex.xy.scene.SceneScreen;

/**
 * A game made of scene screens: one current screen (with its overlays) that the loop steps and
 * draws and that gets the touches, and the assets its scenes are loaded from.
 */
public abstract class GameInstance extends Game {

	/** Name of the scene showLoading() puts over the current screen. */
	private static final String LOADING_SCENE = "loading";

	private GameAssets assets;
	private SceneScreen screen;
	private SceneScreen loading;

	/** Runs the actions of queue(action, ms), one tick per fixed step. */
	private Timing timing;

	/** The assets are made from the manifest's properties (see {@link GameAssets}). */
	@Override
	public void launch(AppManifest manifest) {
		assets = new GameAssets(this, manifest);
		super.launch(manifest);
		timing = Timing.get(loop());
	}

	public GameAssets assets() {
		return assets;
	}

	public Files files() {
		return assets.files();
	}

	public SceneScreen currentScreen() {
		return screen;
	}

	public void setScreen(SceneScreen screen, boolean freeCurrent) {
		setScreen(screen, freeCurrent, false);
	}

	/**
	 * Makes screen the current one and initialises it; with freeCurrent the previous screen is
	 * freed first.
	 *
	 * @param queued switch at the next frame, through the app's task queue, instead of now
	 */
	public void setScreen(SceneScreen screen, boolean freeCurrent, boolean queued) {
		if (queued) {
			queue(new Task(true, true) {
				@Override
				public void run() {
					setScreen(screen, freeCurrent, false);
				}
			});
			return;
		}
		SceneScreen previous = this.screen;
		this.screen = screen;
		// The loading overlay belonged to the previous screen.
		loading = null;
		if (freeCurrent && previous != null) previous.free();
		screen.init(this);
	}

	/** Runs action after ms milliseconds of loop time, counted in fixed steps. */
	public void queue(Runnable action, int ms) {
		Timing.timer(action, ms / 1000f);
	}

	/** Puts the scene "loading" over the current screen, until hideLoading(). */
	public void showLoading() {
		if (loading != null) return;
		loading = new SceneScreen(assets.sceneFile(LOADING_SCENE));
		screen.setOverlay(loading, false, true, true);
	}

	public void hideLoading() {
		if (loading == null) return;
		screen.removeOverlay(loading);
		loading = null;
	}

	/** Due delayed actions, then the current screen's fixed step (its overlays included). */
	@Override
	public void fixedStep() {
		timing.next(1);
		if (screen != null) screen.fixedStep();
	}

	@Override
	public void variableStep(float delta, double alpha) {
		canvas().clear();
		if (screen != null) screen.variableStep(delta, alpha);
	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);
		if (screen != null) screen.resize(width, height);
	}

	/** Touches go to the current screen, which offers them to its overlays first. */
	@Override
	protected boolean onPointer(Pointer pointer) {
		return screen != null && pointer.sendTo(screen);
	}

	/** The time spent paused is not replayed. */
	@Override
	public void onResume() {
		super.onResume();
		if (loop() != null) loop().now();
	}

	@Override
	public void free() {
		if (screen != null) screen.free();
		screen = null;
		loading = null;
	}
}
