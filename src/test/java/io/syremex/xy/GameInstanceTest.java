/*
 * Runs GameInstance under Robolectric with three generated scenes, menu, other and loading. In
 * each, a child node named by the scene's first letter holds a Rec component that logs lifecycle
 * events and keeps the last pointer and a fixed-step count. The tests cover a missing scene file,
 * switching screens, overlays, the loading overlay taking touches, delayed actions, and which
 * overlay receives a touch.
 */
package io.syremex.xy;

import android.view.MotionEvent;
import io.syremex.app.pointer.Pointer;
import io.syremex.xy.scene.Rec;
import io.syremex.xy.scene.SceneScreen;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static io.syremex.xy.TestScenes.node;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GameInstanceTest {

	@Before
	public void scenes() throws Exception {
		Rec.log.clear();
		for (String name : new String[]{"menu", "other", "loading"})
			TestScenes.write(name, null, node(name, 0, 0, node(name.substring(0, 1), 0, 0).component(Rec.class)));
	}

	@After
	public void clean() {
		TestScenes.deleteAll();
	}

	@Test
	public void missingSceneFileIsNamedAndNotShown() throws Exception {
		GameInstance game = TestScenes.start(1280, 720, 1);
		SceneScreen menu = game.currentScreen();
		// The error names the full resource path, and the menu is still current after a frame.
		Exception e = assertThrows(IllegalStateException.class, () -> io.syremex.xy.scene.file.SceneFileUtils.loadAndSet(game, "nowhere"));
		assertTrue(e.getMessage(), e.getMessage().endsWith("res://scenes/nowhere.scene"));
		TestScenes.frames(1);
		assertSame(menu, game.currentScreen());
	}

	@Test
	public void screensOverlaysQueueAndTouches() throws Exception {
		GameInstance game = TestScenes.start(1280, 720, 1);
		SceneScreen other = new SceneScreen(game.assets().sceneFile("other"));
		// This switch happens at once and destroys the menu, whose Rec logs m:destroyed.
		game.setScreen(other, true);
		assertSame(other, game.currentScreen());
		assertTrue(Rec.log.containsAll(java.util.List.of("m:destroyed", "o:init")));

		SceneScreen overlay = new SceneScreen(game.assets().sceneFile("menu"));
		other.setOverlay(overlay, false, false, true);
		Rec o = Rec.of(other, "o"), m = Rec.of(overlay, "m");
		assertTrue(overlay.isOverlay());
		game.fixedStep();
		assertEquals(1, m.fixed);
		TestScenes.touch(MotionEvent.ACTION_DOWN, 100, 20);
		assertEquals(Pointer.DOWN, m.pointer.action);
		assertEquals(100, m.pointer.x, 0);
		// The view is 720 high, so y 20 from the top becomes 700 from the bottom.
		assertEquals(700, m.pointer.y, 0);
		assertNull(o.pointer);

		int[] ran = {0};
		// With 100 the action runs on the sixth fixed step and on none of the five before it.
		game.queue(() -> ran[0]++, 100);
		for (int i = 0; i < 5; i++) game.fixedStep();
		assertEquals(0, ran[0]);
		game.fixedStep();
		assertEquals(1, ran[0]);

		// the modal loading overlay takes the touches until hidden (then freed)
		game.showLoading();
		assertTrue(Rec.log.contains("l:init"));
		Pointer down = m.pointer;
		TestScenes.touch(MotionEvent.ACTION_UP, 100, 20);
		// It is the same pointer object, because the UP never reached the menu overlay.
		assertSame(down, m.pointer);
		game.hideLoading();
		assertTrue(Rec.log.contains("l:destroyed"));
		TestScenes.touch(MotionEvent.ACTION_UP, 100, 20);
		assertEquals(Pointer.UP, m.pointer.action);
	}

	@Test
	public void overlayOrderModalFreeAndQueuedSwitch() throws Exception {
		GameInstance game = TestScenes.start(1280, 720, 1);
		SceneScreen menu = game.currentScreen();
		SceneScreen front = new SceneScreen(game.assets().sceneFile("other"));
		SceneScreen back = new SceneScreen(game.assets().sceneFile("loading"));
		menu.setOverlay(front, false, false, true);
		menu.setOverlay(back, false, true, true, true);
		Rec m = Rec.of(menu, "m"), o = Rec.of(front, "o"), l = Rec.of(back, "l");
		o.consume = false;
		// front first; it passes the touch on, the modal one behind takes it
		TestScenes.touch(MotionEvent.ACTION_DOWN, 1, 1);
		assertNotNull(o.pointer);
		assertNotNull(l.pointer);
		assertNull(m.pointer);
		// a screen whose root is disabled is skipped, modal or not
		back.scene().root().disable();
		// The count is kept so that the step after disabling can show no change.
		int fixed = l.fixed;
		game.fixedStep();
		assertEquals(fixed, l.fixed);
		TestScenes.touch(MotionEvent.ACTION_DOWN, 1, 1);
		assertNotNull(m.pointer);
		// freeOthers frees the other overlays
		menu.setOverlay(new SceneScreen(game.assets().sceneFile("other")), true, false, true);
		assertTrue(Rec.log.containsAll(java.util.List.of("o:destroyed", "l:destroyed")));
		// a queued switch waits for the next frame; the old screen is kept unless freeCurrent
		SceneScreen other = new SceneScreen(game.assets().sceneFile("other"));
		game.setScreen(other, false, true);
		assertSame(menu, game.currentScreen());
		TestScenes.frames(1);
		assertSame(other, game.currentScreen());
		assertFalse(Rec.log.contains("m:destroyed"));
	}
}
