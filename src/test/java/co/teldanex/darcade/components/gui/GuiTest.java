/*
 * Checks the GUI components that show numbers through three digit sprites, and those that resize,
 * recolour or fit a sprite. Digits are read back by matching each child sprite's region against
 * the ten frames of the digits strip, and time moves in variable steps of 1/60 s. Rosa is checked
 * with and without FixedOrthoCamera, and SuperBackground across surface changes and scene resets.
 */
package co.teldanex.darcade.components.gui;

import static io.syremex.xy.TestScenes.node;
import static org.junit.Assert.*;

import co.teldanex.darcade.components.editor.FixedOrthoCamera;
import io.syremex.xy.GameInstance;
import io.syremex.xy.TestScenes;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneNodeSprite;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuiTest {

	private GameInstance game;

	@After public void clean() { TestScenes.deleteAll(); }

	private static TestScenes.Node digits(String name) {
		// Three children named 0, 1 and 2, each a sprite from the digits strip, read left to right
		// by shown().
		return node(name, 0, 0, node("0", 0, 0).sprite("digits"), node("1", 0, 0).sprite("digits"), node("2", 0, 0).sprite("digits"));
	}

	/** The digits the children "0", "1" and "2" of node name show. */
	private String shown(String name) {
		SceneNode n = game.currentScreen().scene().root().findByName(name);
		StringBuilder s = new StringBuilder();
		for (String d : new String[]{"0", "1", "2"}) {
			SceneNodeSprite sprite = n.findByName(d).sprite();
			// Appends the index of the frame whose region is the one shown. Nothing is appended
			// when no frame matches, which shortens the result.
			for (int i = 0; i < 10; i++) if (sprite.animator().animation().region(i) == sprite.region()) s.append(i);
		}
		return s.toString();
	}

	private void frames(int n) { for (int i = 0; i < n; i++) game.variableStep(1 / 60f, 0); }

	@Test public void timeoutWatchAndViewsCounter() throws Exception {
		TestScenes.sprites("digits", 10, 4, 4);
		TestScenes.write("menu", null, node("root", 0, 0,
			node("Watch", 0, 0, digits("Numbers")).component(TimeoutWatch.class, "timeout", 2),
			node("Views", 0, 0, digits("Collected"), digits("Total")).component(ViewsCounter.class, "views", 120)));
		game = TestScenes.startStill(1280, 720);
		SceneNode root = game.currentScreen().scene().root();
		TimeoutWatch watch = (TimeoutWatch) root.findByName("Watch").component();
		// A timeout set in the scene does not start the watch: after one second it still shows 002
		// and is not running.
		frames(60);
		assertEquals("002", shown("Numbers"));
		assertFalse(watch.isRunning());
		boolean[] done = {false};
		// Started by hand for 2 s, the watch keeps 002 for 59 frames and shows 001 on the 60th. 60
		// more frames end it, call the callback and show 000.
		watch.set(2, null, () -> done[0] = true);
		frames(59);
		assertEquals("002", shown("Numbers"));
		frames(1);
		assertEquals("001", shown("Numbers"));
		frames(60);
		assertTrue(done[0] && !watch.isRunning());
		assertEquals("000", shown("Numbers"));

		ViewsCounter views = (ViewsCounter) root.findByName("Views").component();
		assertEquals("120", shown("Total"));
		// Two adds from zero show 002. set and setTotalViews replace the values, and 1000 is shown
		// as 999, the largest number three digits hold.
		views.add();
		views.add();
		assertEquals("002", shown("Collected"));
		views.set(305);
		views.setTotalViews(7);
		assertEquals("305", shown("Collected"));
		assertEquals("007", shown("Total"));
		views.set(1000);
		assertEquals("999", shown("Collected"));
	}

	@Test public void rosaKeepsItsBottomEdge() throws Exception {
		TestScenes.sprites("rose", 1, 8, 40);
		// Runs once with y pointing up and once under FixedOrthoCamera, which flips y.
		for (boolean yDown : new boolean[]{false, true}) {
			TestScenes.Node rose = node("Rose", 0, 0, node("Rosa", 0, 0).sprite("rose").component(Rosa.class));
			TestScenes.write("menu", null, yDown ? node("root", 0, 0, rose, node("Cam", 0, 0).component(FixedOrthoCamera.class)) : node("root", 0, 0, rose));
			game = TestScenes.startStill(1280, 720);
			SceneNode rosa = game.currentScreen().scene().root().findByName("Rosa");
			((Rosa) rosa.component()).set(.5f);
			assertEquals(21, rosa.sprite().region().size().height(), 0);
			assertEquals("bottom edge at " + (yDown ? 20 : -20), yDown ? 9.5f : -9.5f, rosa.localTransform().p.y, 0);
		}
	}

	@Test public void superBackground() throws Exception {
		TestScenes.sprites("digits", 10, 4, 4);
		TestScenes.write("menu", null, node("root", 0, 0,
			node("Green", 0, 0).sprite("digits").component(SuperBackground.class, "red", false, "blue", false, "yellow", false, "green", true, "alpha", .5f),
			node("Black", 0, 0).sprite("digits").component(SuperBackground.class, "red", false, "blue", false, "yellow", false, "adjustToBuffer", false),
			node("Any", 0, 0).sprite("digits").component(SuperBackground.class)));
		game = TestScenes.startStill(1280, 720);
		SceneNode root = game.currentScreen().scene().root();
		SceneNodeSprite green = root.findByName("Green").sprite(), black = root.findByName("Black").sprite();
		// Green gets its fixed colour with alpha 0.5, and Black, with every colour off, gets
		// opaque black. Green starts scaled to the 1280×720 buffer.
		assertTrue(green.color.equals(81, 236, 40, .5f));
		assertTrue(black.color.equals(0, 0, 0, 1f));
		assertEquals(1280, green.transform.s.x, 0);
		assertEquals(720, green.transform.s.y, 0);
		// Green follows the new buffer size, while Black has adjustToBuffer off and keeps a scale
		// of 1.
		TestScenes.canvas.onSurfaceChanged(null, 800, 600);
		assertEquals(800, green.transform.s.x, 0);
		assertEquals(600, green.transform.s.y, 0);
		assertEquals(1, black.transform.s.x, 0);
		for (int i = 0; i < 20; i++) {
			// Each reset makes Any pick a colour again. Over 20 resets it must always be one of
			// three colours, and Green must keep its set colour.
			game.currentScreen().scene().reset();
			SceneNodeSprite any = root.findByName("Any").sprite();
			assertTrue(any.color.equals(248, 35, 62, 1f) || any.color.equals(0, 169, 255, 1f) || any.color.equals(255, 232, 0, 1f));
			assertTrue(green.color.equals(81, 236, 40, .5f));
		}
	}
}
