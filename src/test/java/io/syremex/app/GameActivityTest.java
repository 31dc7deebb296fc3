/*
 * Tests GameActivity under Robolectric by calling its canvas's surface callbacks directly, the
 * test thread standing in for the GL thread. A menu scene with one recording node m is written
 * before each test, and all test scenes are deleted after. The start test checks wiring and that a
 * frame runs queued tasks, one variable step, then touches. Bare hides two resource names so the
 * activity starts without plugins or orientation. Other tests cover pausing before a surface
 * exists, pause and resume, and back press finishing, destroying and reloading the app.
 */
package io.syremex.app;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import co.teldanex.darcade.Darcade;
import io.syremex.firebase.SyremexFirebase;
import io.syremex.tasks.Task;
import io.syremex.xy.GameInstance;
import io.syremex.xy.TestScenes;
import io.syremex.xy.scene.Rec;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static io.syremex.xy.TestScenes.node;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Before
	public void menu() throws Exception {
		// Rec.log is static, so it is cleared to keep earlier tests' entries out of the asserts.
		Rec.log.clear();
		TestScenes.write("menu", null, node("menu", 0, 0, node("m", 0, 0).component(Rec.class)));
	}

	@After
	public void clean() {
		TestScenes.deleteAll();
	}

	@Test
	public void start() throws Exception {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		Darcade game = (Darcade) activity.app;
		Canvas canvas = activity.findViewById(io.syremex.firebase.R.id.syremex_view);
		assertSame(canvas, game.canvas());
		assertTrue(canvas.getPreserveEGLContextOnPause());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		SyremexFirebase plugin = (SyremexFirebase) activity.plugins().get(0);
		assertEquals(1, activity.plugins().size());
		// activity is a private field of the plugin, read by reflection to check it got this
		// activity.
		Field pluginActivity = SyremexFirebase.class.getDeclaredField("activity");
		pluginActivity.setAccessible(true);
		assertSame(activity, pluginActivity.get(plugin));
		assertEquals(60, game.loop().ups());
		// size() reports 1280 before any surface, while the buffer later follows the surface width
		// of 640.
		assertEquals(1280, game.canvas().size().width);

		canvas.onSurfaceCreated(null, null);
		canvas.onSurfaceChanged(null, 800, 480);
		assertNull(game.currentScreen());
		// The scene loads on the first frame, not on surface creation; the node then logs init,
		// ready, sceneReady and the size.
		canvas.onDrawFrame(null);
		assertEquals("menu", game.currentScreen().scene().root().name());
		assertEquals(List.of("m:init", "m:ready", "m:sceneReady", "m:size 800x480"), Rec.log);
		canvas.onSurfaceChanged(null, 640, 360);
		// Index 4 is the entry right after the four logged by the first frame.
		assertEquals("m:size 640x360", Rec.log.get(4));
		assertEquals(640, game.canvas().buffer().width);

		// a frame: the queue, one variable step of the loop, then the touches
		boolean[] ran = {false};
		game.queue(new Task(true, true) {
			@Override public void run() { ran[0] = true; }
		});
		Rec m = Rec.of(game.currentScreen(), "m");
		int steps = m.steps;
		// The touch is only queued here, so the pointer stays null until the next frame.
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 60, 0));
		assertFalse(ran[0]);
		assertNull(m.pointer);
		canvas.onDrawFrame(null);
		assertTrue(ran[0]);
		assertEquals(steps + 1, m.steps);
		// 300 matches the view height of 360 minus the touch's y of 60.
		assertEquals(300, m.pointer.y, 0);
	}

	/** A package that declares no plugins and no orientation. */
	public static class Bare extends GameActivity {
		private Resources res;

		/**
		 * The wrapper is built once and cached, so every lookup goes through it; getIdentifier
		 * answers 0, the platform's not-found value, for the two names.
		 */
		@Override public Resources getResources() {
			Resources base = super.getResources();
			if (res == null) res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
				@Override public int getIdentifier(String name, String type, String pkg) {
					return name.equals("SyremexPlugins") || name.equals("SyremexAppOrientation") ? 0 : super.getIdentifier(name, type, pkg);
				}
			};
			return res;
		}
	}

	@Test
	public void startsWithoutPluginsOrOrientationAndPausesBeforeTheSurface() throws Exception {
		Bare bare = Robolectric.buildActivity(Bare.class).setup().get();
		// With no plugins declared, plugins() is null rather than empty.
		assertNull(bare.plugins());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, bare.getRequestedOrientation());

		// the UI thread pauses before the GL thread has its first surface
		Canvas canvas = bare.findViewById(io.syremex.firebase.R.id.syremex_view);
		// onPause runs on another thread because it blocks; the test waits until that thread is
		// WAITING before creating the surface.
		Thread ui = new Thread(canvas::onPause);
		ui.setDaemon(true);
		ui.start();
		while (ui.getState() != Thread.State.WAITING) Thread.sleep(1);
		canvas.onSurfaceCreated(null, null);
		// Up to 50 frames with a 10 ms join each give the pausing thread about half a second to
		// return.
		for (int i = 0; i < 50 && ui.isAlive(); i++) {
			canvas.onDrawFrame(null);
			ui.join(10);
		}
		assertFalse(ui.isAlive());
	}

	@Test
	public void pauseResumeAndBack() throws Exception {
		GameInstance game = TestScenes.start(1280, 720, 1);
		Rec m = Rec.of(game.currentScreen(), "m");
		pauseWithGlThread();
		int steps = m.steps;
		// While paused, frames run no steps; after resume each of two frames runs one.
		TestScenes.frames(2);
		assertEquals(steps, m.steps);
		TestScenes.activity.resume();
		TestScenes.frames(2);
		assertEquals(steps + 2, m.steps);

		// back (from the UI thread) is queued for the GL thread's next frame
		Thread ui = new Thread(() -> TestScenes.activity.get().onBackPressed());
		ui.start();
		ui.join();
		assertFalse(TestScenes.activity.get().isFinishing());
		TestScenes.frames(1);
		assertTrue(TestScenes.activity.get().isFinishing());
		// finishing: the pause frame then stops and destroys the app
		pauseWithGlThread();
		assertTrue(Rec.log.contains("m:destroyed"));
		assertNull(game.currentScreen());
		assertFalse(game.audio().isAvailable());
		// and the next surface loads it again
		TestScenes.canvas.onSurfaceCreated(null, null);
		TestScenes.frames(1);
		assertNotNull(game.currentScreen());
	}

	/** The activity pauses while another thread plays the GL thread's frames; returns once both are done. */
	private static void pauseWithGlThread() throws InterruptedException {
		// pause() blocks until frames are drawn, so a second thread draws frames until pause
		// returns and the flag stops it; AtomicBoolean makes the flag visible across threads.
		AtomicBoolean paused = new AtomicBoolean();
		Thread gl = new Thread(() -> {
			while (!paused.get()) TestScenes.canvas.onDrawFrame(null);
		});
		gl.start();
		TestScenes.activity.pause();
		paused.set(true);
		gl.join();
	}
}
