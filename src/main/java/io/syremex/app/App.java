package io.syremex.app;

import io.syremex.app.pointer.Pointer;
import io.syremex.graphics.context.OGL;
import io.syremex.graphics.context.OpenGL;
import io.syremex.tasks.Task;
import io.syremex.tasks.TaskQueue;

/**
 * Base of the running app: its activity, canvas, task queue, audio and input, and the hooks the
 * canvas calls from the render thread (load, resize, next, onPause, onStop, onDestroy) and from
 * the UI thread (onResume).
 */
public abstract class App {

	/**
	 * Tasks for the render thread, drained once per frame before {@link #next()}. Made again by
	 * {@link #load()} so that it belongs to the render thread.
	 */
	public TaskQueue queue = new TaskQueue(16);

	private AppActivity activity;
	private Canvas canvas;
	private final Audio audio = new Audio();
	private final Input input = new Input(this);

	public AppActivity activity() {
		return activity;
	}

	public void setActivity(AppActivity activity) {
		this.activity = activity;
		Files.activity = activity;
	}

	/**
	 * Keeps the canvas, sends its touches to {@link #input()} and starts it, which makes this app
	 * its renderer.
	 */
	public void setCanvas(Canvas canvas) {
		this.canvas = canvas;
		canvas.setOnTouchListener(input);
		canvas.start(this);
	}

	public io.syremex.api.Canvas canvas() {
		return canvas;
	}

	public void launch(AppManifest manifest) {
		canvas.fullscreen(manifest.isFullscreen());
	}

	public App app() {
		return this;
	}

	/** Releases the app's resources; called by {@link #onDestroy()}. */
	public abstract void free();

	/** One frame of the app. */
	public abstract void next();

	/**
	 * Runs on the render thread when the GL surface is first created: the queue is made again so
	 * that it belongs to that thread, and alpha blending is turned on. Subclasses call it first.
	 */
	public void load() {
		queue = new TaskQueue(16);
		OpenGL.glEnable(OpenGL.GL_BLEND);
		OpenGL.glBlendFunc(OpenGL.GL_SRC_ALPHA, OpenGL.GL_ONE_MINUS_SRC_ALPHA);
	}

	/**
	 * Runs on the render thread when the surface changes size: the viewport and the pixel
	 * projection of {@link OGL#projection()} follow it. Subclasses call it first.
	 */
	public void resize(int width, int height) {
		OpenGL.glViewport(0, 0, width, height);
		OGL.ortho(width, height);
	}

	public Audio audio() {
		return audio;
	}

	public Input input() {
		return input;
	}

	/**
	 * Gets each pointer that {@link Input#pollEvents()} hands over, on the render thread. Returns
	 * whether it was consumed; this base consumes nothing.
	 */
	protected boolean onPointer(Pointer pointer) {
		return false;
	}

	public void onPause() {
		audio.pause();
	}

	public void onResume() {
		audio.resume();
	}

	public void onStop() { }

	public void onDestroy() {
		audio.release();
		free();
	}

	/** Runs on the render thread; by default it finishes the activity. */
	public void onBackPressed() {
		activity.finish();
	}

	/**
	 * Runs the task on the render thread. A plain Runnable added there runs at once; a Task keeps
	 * its own flags (a queue Task runs at the next frame).
	 */
	public void queue(Runnable task) {
		if (task instanceof Task) queue.add((Task) task);
		else queue.add(task);
	}

}
