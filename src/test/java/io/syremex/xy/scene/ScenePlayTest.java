/*
 * Writes a small scene file with physics, sprites and Rec components, starts a game on it, and
 * checks what happens when it runs: load and callback order, contacts with the floor, reset and
 * soft reload, step scaling and disabled nodes, a sleeping body moved by hand, and saving the
 * loaded scene to binary and JSON. Setup rebuilds the same scene before every test, and its files
 * are deleted afterwards.
 */
package io.syremex.xy.scene;

import io.syremex.files.AssetFileAdapter;
import io.syremex.xy.GameInstance;
import io.syremex.xy.TestScenes;
import io.syremex.xy.physics.ShapeCircle;
import io.syremex.xy.scene.file.SceneFile;
import io.syremex.xy.scene.file.WorldDefinition;
import org.jbox2d.dynamics.Fixture;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static io.syremex.xy.TestScenes.node;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ScenePlayTest {
	private GameInstance game;
	private SceneScreen screen;
	private SceneNode root, ball;

	@Before
	public void play() throws Exception {
		// Rec.log is static and would otherwise keep entries from an earlier test.
		Rec.log.clear();
		WorldDefinition world = new WorldDefinition();
		world.gravity.to(0, -10);
		// A two-frame 8×8 sheet named ball; the test later reads back 2 frames and a width of 8.
		TestScenes.sprites("ball", 2, 8, 8);
		TestScenes.Node temp = node("temp", 0, 0).component(Rec.class);
		// temp is marked not to be kept after init, so it gets init, ready and sceneReady, then
		// destroyed, and is gone from the tree.
		temp.def.shouldKeepAfterInit = false;
		// ball has a sensor circle child area 20 below it plus its own circle and sprite; floor is
		// a static box; hidden starts disabled; ghost names x.Missing and ends up with no
		// component.
		TestScenes.write("menu", world, node("menu", 0, 0,
				node("main", 10, 20).component(Rec.class, "count", 3, "speed", 2, "label", "hi", "on", true),
				node("ball", 0, 100, node("area", 0, -20).circle(4, true))
						.component(Rec.class).body(true, true).circle(8, false).sprite("ball"),
				node("floor", 0, 0).body(false, false).box(200, 10, false),
				node("hidden", 300, 100).disabled().component(Rec.class).body(true, false).box(10, 10, false),
				temp,
				node("ghost", 0, 0).component("x.Missing")));
		game = TestScenes.startStill(1280, 720);
		screen = game.currentScreen();
		root = screen.scene().root();
		ball = root.findByName("ball");
	}

	@After
	public void clean() {
		TestScenes.deleteAll();
	}

	@Test
	public void loadedAndPlayed() {
		SceneNode floor = root.findByName("floor"), area = root.findByName("area");
		// Five children remain, main, ball, floor, hidden and ghost, because temp was dropped.
		assertEquals(5, root.children().size());
		assertNull(root.findByName("temp"));
		assertNull(root.findByName("ghost").component());
		assertTrue(root.findByName("hidden").isDisabled());
		assertEquals(100, ball.position().y, 0);
		assertEquals(2, ball.sprite().animator().animation().frames);
		assertEquals(8, ball.spriteWidth(), 0);
		Rec main = Rec.of(screen, "main"), b = (Rec) ball.component();
		assertEquals(List.of(3, 2f, "hi", true), List.of(main.count, main.speed, main.label, main.on));
		assertSame(main, screen.scene().getMainClass());
		// Each phase reaches all Rec nodes in tree order before the next phase begins: three
		// phases over four nodes, then temp's destroyed, then sceneChange and size for the three
		// left.
		List<String> calls = new ArrayList<>();
		for (String call : new String[]{"init", "ready", "sceneReady"})
			for (String name : new String[]{"main", "ball", "hidden", "temp"}) calls.add(name + ":" + call);
		calls.add("temp:destroyed");
		for (String call : new String[]{"sceneChange", "size 1280x720"})
			for (String name : new String[]{"main", "ball", "hidden"}) calls.add(name + ":" + call);
		assertEquals(calls, Rec.log);

		// falls: the sensor of its child "area", then its own circle, touch the floor; it bounces off (restitution 1)
		for (int i = 0; i < 200 && b.exit.size() < 2; i++) game.fixedStep();
		// The first contact is the sensor: the other node, its hashCode, then area's hashCode as
		// own id, so ids are node hash codes.
		assertArrayEquals(new Object[]{floor, floor.hashCode(), area.hashCode()}, Arrays.copyOf(b.enter.get(0), 3));
		assertTrue(((Fixture) b.enter.get(0)[4]).isSensor());
		Object[] enter = b.enter.get(1), exit = b.exit.get(0);
		assertArrayEquals(new Object[]{floor, floor.hashCode(), ball.hashCode()}, Arrays.copyOf(enter, 3));
		assertNotNull(enter[3]);
		assertSame(ball, ((Fixture) enter[4]).getUserData());
		assertSame(floor, ((Fixture) enter[5]).getUserData());
		// The exit repeats the enter's nodes, ids and fixtures; only the contact is left out of
		// the comparison.
		assertArrayEquals(new Object[]{enter[0], enter[1], enter[2], enter[4], enter[5]},
				new Object[]{exit[0], exit[1], exit[2], exit[4], exit[5]});
		assertTrue(ball.position().y > 29);

		Rec.log.clear();
		// reset reaches the three Rec nodes in tree order and puts ball back at y 100 with no
		// vertical speed.
		screen.scene().reset();
		assertEquals(List.of("main:reset", "ball:reset", "hidden:reset"), Rec.log);
		assertEquals(100, ball.position().y, 0);
		assertEquals(0, ball.body().body.getLinearVelocity().y, 0);

		Rec.log.clear();
		boolean[] reloaded = {false};
		// softReload returns a Runnable; running it reloads and calls the callback. main's
		// component survives while ball's is rebuilt, so ball logs init again and main does not;
		// main's reloadInit comes first and its reloadReady last.
		screen.softReload(() -> reloaded[0] = true).run();
		assertTrue(reloaded[0]);
		assertSame(main, Rec.of(screen, "main"));
		assertNotSame(b, Rec.of(screen, "ball"));
		assertEquals("main:reloadInit", Rec.log.get(0));
		assertEquals("main:reloadReady", Rec.log.get(Rec.log.size() - 1));
		assertTrue(Rec.log.contains("ball:init"));
		assertFalse(Rec.log.contains("main:init"));
	}

	@Test
	public void movedSleepingBodyFalls() {
		// Restitution 0 on ball and floor lets the ball settle so its body can fall asleep, within
		// 300 steps.
		for (SceneNode n : new SceneNode[]{ball, root.findByName("floor")})
			for (Fixture f = n.body().body.getFixtureList(); f != null; f = f.getNext()) f.setRestitution(0);
		for (int i = 0; i < 300 && ball.body().body.isAwake(); i++) game.fixedStep();
		assertFalse("resting on the floor", ball.body().body.isAwake());
		// Moving the sleeping body must wake it; otherwise y would stay at 400.
		ball.body().setTransform(0, 400, 0);
		for (int i = 0; i < 30; i++) game.fixedStep();
		assertTrue(ball.position().y < 390);
	}

	@Test
	public void stepsFollowScalesAndEnabledNodes() {
		Rec b = (Rec) ball.component();
		SceneNode hidden = root.findByName("hidden");
		Rec h = (Rec) hidden.component();
		game.fixedStep();
		float y = ball.position().y;
		int fixed = b.fixed, steps = b.steps;
		// With both scales at 0, a fixed and a variable step must leave the position and both
		// counters unchanged.
		screen.scene().setFixedStepScale(0);
		screen.scene().setVariableStepScale(0);
		game.fixedStep();
		game.variableStep(0.1f, 0);
		assertEquals(y, ball.position().y, 0);
		assertEquals(List.of(fixed, steps), List.of(b.fixed, b.steps));
		// Back at scale 1, one step of each kind moves the ball and adds one to each counter.
		screen.scene().setFixedStepScale(1);
		screen.scene().setVariableStepScale(1);
		game.fixedStep();
		game.variableStep(0.1f, 0);
		assertTrue(ball.position().y < y);
		assertEquals(List.of(fixed + 1, steps + 1), List.of(b.fixed, b.steps));
		// a disabled node: no steps for its component, its body still
		assertEquals(List.of(0, 0, 100f), List.of(h.fixed, h.steps, hidden.position().y));
		// Once enabled, hidden's component is stepped and its dynamic body falls below 100.
		hidden.enable();
		game.fixedStep();
		game.variableStep(0.1f, 0);
		assertEquals(List.of(1, 1), List.of(h.fixed, h.steps));
		assertTrue(hidden.position().y < 100);
	}

	@Test
	public void savedAndLoadedAgain() throws Exception {
		// Both saves use the same dir, so the second one overwrites menu.json before it is read.
		String dir = game.files().internalDir().getAbsolutePath() + "/";
		String json = save(game.assets().sceneFile("menu"), dir);
		assertTrue(json.contains("\"hi\""));
		// Loads menu again, then checks that main's count 3 and area's radius 4 came through and
		// that a second save gives the same JSON.
		SceneFile again = game.assets().sceneFile("menu", false, true);
		SceneNode root = again.scene().root();
		assertEquals(3, ((Rec) root.findByName("main").component()).count);
		assertEquals(4, ((ShapeCircle) root.findByName("area").fixtureDef().shape).radius, 0);
		assertEquals(json, save(again, dir));
	}

	/** Saves file as an EditorScene, binary and JSON, into dir; returns the JSON without its save time. */
	private String save(SceneFile file, String dir) throws Exception {
		// Wraps the file in an EditorScene, then saves twice, once with the default strategy and
		// once with the JSON strategy.
		file.setScene(new EditorScene(file));
		assertTrue(file.saveTo(game.files(), dir));
		assertTrue(file.saveTo(game.files(), dir, AssetFileAdapter.JSON_SAVING_STRATEGY));
		// Removing the lastUpdated value lets two saves made at different moments compare equal.
		return Files.readString(Path.of(dir, "menu.json")).replaceAll("\"lastUpdated\": *\\d+", "");
	}
}
