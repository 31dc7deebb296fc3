/*
 * GLSurfaceView that acts as its own renderer and drives an App from the render thread, while
 * coordinating Android lifecycle calls that arrive on the UI thread. State moves from Init to
 * Running when the surface is created. onPause sets OnPause and blocks on the sync monitor until
 * the next frame pauses the app and sets Idle, and onResume then returns Idle to Running. The
 * reload flag makes the first surface creation call app.load, and it is set again after a
 * finishing activity's app is destroyed.
 */
package io.syremex.app;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.opengl.GLES31;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.View;

import io.syremex.graphics.context.OpenGL;
import io.syremex.log.Logger;
import io.syremex.math.dimension.Size;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Canvas extends GLSurfaceView implements
	GLSurfaceView.Renderer,
	io.syremex.api.Canvas,
	ActivityLifecycle {

	enum State {

		Init, Running, OnPause, Idle

	}

	private App app;
	private State state;
	private Size buffer;
	private Size size;
	private final Object sync = new Object();
	/**
	 * volatile because onDrawFrame writes it on the render thread outside the monitor, while other
	 * callbacks read it.
	 */
	private volatile boolean reload;
	private final int clearMask = GLES31.GL_COLOR_BUFFER_BIT;

	public Canvas(Context context) {
		super(context);

		state = State.Init;
		buffer = new Size();
		size = new Size();
		reload = true;
	}

	public Canvas(Context context, AttributeSet attrs) {
		super(context, attrs);

		state = State.Init;
		buffer = new Size();
		size = new Size();
		reload = true;
	}

	public void start(App app) {
		this.app = app;

		// app must be assigned first, since setSize reads the activity from it.
		setSize();

		this.getHolder().setFormat(PixelFormat.RGBA_4444);
		// GLSurfaceView requires the client version to be set before setRenderer, which also
		// starts the render thread.
		this.setEGLContextClientVersion(2);
		this.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
			| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		this.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_FULLSCREEN
			| View.SYSTEM_UI_FLAG_IMMERSIVE);
		this.setRenderer(this);
		this.setFocusableInTouchMode(true);
		// Keeps the GL context across pauses where the device allows it, so loaded resources need
		// not be rebuilt on resume.
		this.setPreserveEGLContextOnPause(true);
		this.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	private void setSize () {
		Point point = new Point();

		app.activity().getWindowManager()
			.getDefaultDisplay()
			.getSize(point);

		this.size.set(point.x, point.y);
		// Until onSurfaceChanged reports the surface's own dimensions, both size and buffer hold
		// the display size.
		this.buffer.set(size);
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig eglConfig) {
		synchronized (sync) {
			if (reload) {
				app.load();
				reload = false;
			}

			// A pause that came before the first surface keeps its state, so the next frame pauses
			// the app and wakes the waiting UI thread.
			if (state != State.OnPause) state = State.Running;
		}
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		buffer.set(width, height);
		size.set(width, height);

		// Both sizes are updated before this call, so the app sees the new dimensions during its
		// resize.
		app.resize(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		app.audio().pause();

		// While Running, returns before the base class handles the destruction; otherwise reload
		// is cleared so the next surface creation does not reload the app.
		synchronized (sync) {
			if (state == State.Running) {
				return;
			}

			reload = false;
		}

		super.surfaceDestroyed(holder);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// Init and Idle draw nothing; Running advances the queue, the app and input once per
		// frame.
		switch (state) {
			case Running:
				app.queue.next();
				app.next();
				app.input().pollEvents();
				break;
			case OnPause:
				app.onPause();

				// Sets Idle and wakes the UI thread blocked in onPause; a finishing activity's app
				// is then torn down and reload is set so the next surface loads it again.
				sync();

				if (app.activity().isFinishing()) {
					app.queue.cancel();
					app.onStop();
					app.onDestroy();
					reload = true;
				}
				break;
		}
	}

	private void sync() {
		synchronized (sync) {
			state = State.Idle;
			sync.notifyAll();
		}
	}

	@Override
	public void onPause() {
		synchronized (sync) {
			state = State.OnPause;

			// blocks until the render thread has paused the app
			while (true) {
				try {
					sync.wait();
				} catch (InterruptedException e) {
					Logger.trace("android:lifecycle", "Canvas #onPause",
						e);
					continue;
				}
				break;
			}
		}

		// Runs only after the wait, so the render thread is still active for the frame that pauses
		// the app.
		super.onPause();
	}

	@Override
	public void onResume() {
		synchronized (sync) {
			// The app is resumed only after a completed pause has left the state Idle.
			if (state == State.Idle) {
				state = State.Running;
				app.onResume();
			}
		}

		super.onResume();
	}

	@Override
	public void onBackPressed() {
		// Queued so the handler runs with the app's other queued work, which the Running frame
		// drains, instead of on the UI thread.
		app.queue(app::onBackPressed);
	}

	@Override
	public void onStart() {
		// unused
	}

	@Override
	public void onStop() {
		// unused
	}

	@Override
	public void onDestroy() {
		// unused
	}

	@Override
	public final void clear() {
		OpenGL.glClear(clearMask);
	}

	@Override
	public void waitEvents(boolean pauseActions) {
		// true renders only when requestRender is called, false renders every frame.
		this.setRenderMode(pauseActions
			? GLSurfaceView.RENDERMODE_WHEN_DIRTY
			: GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	@Override
	public void fullscreen(boolean fullscreen) {
	}

	@Override
	public Size size() {
		return size;
	}

	@Override
	public Size buffer() {
		return buffer;
	}

}
