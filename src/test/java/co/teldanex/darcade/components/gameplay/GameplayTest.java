/*
 * Drives gameplay components through fixed physics steps in a scene with gravity (0, 10), so
 * positive y points down and a smaller y means higher. Each test writes a menu scene, starts it
 * still at 1280×720 and then steps it by hand through step(), which also records how high node B
 * got. Positions are read from the bodies, and Rec nodes count the actionables a component fires.
 * The tests cover Portal, Bouncer, ParticlesEmitter drawing and RagDoll.
 */
package co.teldanex.darcade.components.gameplay;

import static io.syremex.xy.TestScenes.node;
import static org.junit.Assert.*;

import co.teldanex.darcade.components.animation.ParticlesEmitter;
import io.syremex.graphics.context.GlCalls;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.GameInstance;
import io.syremex.xy.TestScenes;
import io.syremex.xy.scene.Rec;
import io.syremex.xy.scene.Scene;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.file.WorldDefinition;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class GameplayTest {

	/**
	 * start() sets this field and step() uses it, so start must run before any stepping.
	 */
	private GameInstance game;

	@After public void clean() { TestScenes.deleteAll(); }

	private Scene start(TestScenes.Node root) throws Exception {
		WorldDefinition w = new WorldDefinition();
		w.gravity.to(0, 10);
		TestScenes.write("menu", w, root);
		game = TestScenes.startStill(1280, 720);
		return game.currentScreen().scene();
	}

	/** No bounce: restitution 0 (the definition's default is 1). */
	private static TestScenes.Node dull(TestScenes.Node n) {
		n.def.fixtureDefinition.restitution = 0;
		return n;
	}

	/**
	 * Lowest y, and so the greatest height, that B reached. It starts at 0 and drops below 0 only
	 * once B rises above y 0.
	 */
	private float topB;

	private void step() {
		game.fixedStep();
		SceneNode b = game.currentScreen().scene().root().findByName("B");
		// B may be missing from the tree, and the null check keeps step usable in tests without
		// it.
		if (b != null) topB = Math.min(topB, b.body().getY());
	}

	private void steps(int n) { for (int i = 0; i < n; i++) step(); }

	private static float x(Scene s, String name) { return s.root().findByName(name).body().getX(); }
	private static float y(Scene s, String name) { return s.root().findByName(name).body().getY(); }
	private static Rec act(Scene s, String name) { return (Rec) s.root().findByName(name).component(); }

	@Test public void portal() throws Exception {
		// B starts below P, at y 60 against P's centre at 0, and inside P's width of -328 to -72,
		// moving up at 400.
		TestScenes.Node b = dull(node("B", -140, 60).body(true, false).circle(8, false));
		b.def.bodyDefinition.linearVelocity.to(0, -400);
		// M's stops child lists one stop 256 to the right, so its ride goes from x 200 to 456.
		// Round carries a Portal on a circle shape, and the test expects that component removed.
		Scene s = start(node("root", 0, 0,
			dull(node("P", -200, 0).body(false, false).box(256, 32, false)).component(Portal.class),
			dull(node("A", -260, -100).body(true, false).circle(8, false)), b,
			dull(node("M", 200, 0, node("stops", 0, 0, node("s1", 256, 0))).body(false, false).box(128, 32, false))
				.component(Portal.class, "autoStart", false, "startAnimationOnContact", true, "runs", 1, "function", "quad",
					"ease", "in", "onContactActionable", "C", "runContactActionableOnce", true, "onStartActionable", "S", "onFinishActionable", "F"),
			dull(node("R", 200, -40).body(true, false).box(16, 16, false)),
			node("C", 0, 0).component(Rec.class), node("S", 0, 0).component(Rec.class), node("F", 0, 0).component(Rec.class),
			node("Round", 600, 0).body(false, false).circle(8, false).component(Portal.class)));
		// Init takes the stops node out of the tree before the first step.
		assertNull(s.root().findByName("stops"));
		assertNull(s.root().findByName("Round").component());

		// M waits for the rider; its landing runs C, starts the quad-in ride (S) and the rider goes along.
		steps(5);
		assertEquals(200, x(s, "M"), 0);
		// Counts the steps already taken. The loop ends on the step where R lands and C runs, or
		// after 60 steps.
		int n = 5;
		while (act(s, "C").actions == 0 && n++ < 60) step();
		assertEquals(1, act(s, "S").actions);
		// 29 more steps bring the ride halfway in time. Quad-in covers 0.5² = 0.25 of the path by
		// then, so x = 200 + 256 × 0.25 = 264, and R riding on top moves with it.
		steps(29);
		assertEquals(200 + 256 * .25f, x(s, "M"), .01f);
		assertEquals(200 + 256 * .25f, x(s, "R"), 1);
		// 30 more steps finish the ride at 200 + 256 = 456. F has then run once, and C has still
		// run only once.
		steps(30);
		assertEquals(456, x(s, "M"), .01f);
		assertEquals(456, x(s, "R"), 1);
		assertEquals(1, act(s, "F").actions);
		assertEquals(1, act(s, "C").actions);

		// One-way: A is held from above; B, thrown up from below, passes through and lands on top.
		steps(20);
		// P's top is at -16, so a circle of radius 8 rests at y -24. topB under -100 shows that B
		// went well above P instead of stopping under it.
		assertTrue(topB < -100);
		assertEquals(-24, y(s, "A"), 1);
		assertEquals(-24, y(s, "B"), 1);

		// After reset M is back at x 200, and a new landing runs C and S a second time, so reset
		// lets the once-only contact actionable run again.
		s.reset();
		assertEquals(200, x(s, "M"), 0);
		n = 0;
		while (act(s, "C").actions == 1 && n++ < 60) step();
		assertEquals(2, act(s, "C").actions);
		assertEquals(2, act(s, "S").actions);
		steps(29);
		assertEquals(264, x(s, "M"), .01f);
	}

	@Test public void solidPortalRunsItsContactActionable() throws Exception {
		Scene s = start(node("root", 0, 0,
			dull(node("M", 0, 0, node("stops", 0, 0, node("s1", 256, 0))).body(false, false).box(128, 32, false))
				.component(Portal.class, "oneWayOnly", false, "autoStart", false, "onContactActionable", "C"),
			dull(node("R", 0, -40).body(true, false).box(16, 16, false)), node("C", 0, 0).component(Rec.class)));
		// With oneWayOnly off and no startAnimationOnContact, R lands on M and C runs once within
		// 60 steps, but M never moves.
		steps(60);
		assertEquals(1, act(s, "C").actions);
		assertEquals(0, x(s, "M"), 0);
	}

	@Test public void bouncer() throws Exception {
		// Bo's top is at -8, so K (radius 8) rests at -16. Bo's sensor child Area lies over its
		// top, and the target T sits 96 to the right of Bo's centre and 64 above it.
		Scene s = start(node("root", 0, 0,
			dull(node("Bo", 0, 0, node("Area", 0, -24).box(128, 32, true), node("T", 96, -64)).body(false, false).box(128, 16, false))
				.component(Bouncer.class, "targetNode", "T"),
			dull(node("K", 0, -40).body(true, false).circle(8, false)),
			node("NoArea", 300, 0, node("T2", 0, 0)).body(false, false).component(Bouncer.class),
			node("M", 600, 300, node("stops", 0, 0, node("s1", 64, 0))).body(false, false).box(32, 8, false).component(Portal.class)));
		assertNull("the tree changed at init", s.root().findByName("stops"));
		// NoArea has no sensor child, and the test expects its Bouncer removed.
		assertNull(s.root().findByName("NoArea").component());
		steps(20);
		float x0 = x(s, "K"), y0 = y(s, "K");
		assertEquals(-16, y0, .5f);
		assertFalse(((Bouncer) s.root().findByName("Bo").component()).performAction(null));
		float top = y0, xTop = x0;
		// Tracks the highest point K reaches within 40 steps and its x there. The step call in the
		// loop header runs after each check.
		for (int i = 0; i < 40; i++, step()) if (y(s, "K") < top) { top = y(s, "K"); xTop = x(s, "K"); }
		// The peak must be 64 above and 96 to the right of the resting point, the same offset T
		// has from Bo.
		assertEquals(-64, top - y0, 2);
		assertEquals(96, xTop - x0, 4);
	}

	public static class Burst extends co.teldanex.darcade.components.animation.ParticlesEmitter {
		public Vector at;
		/**
		 * Keeps a copy of the emit position, which the test compares after the call, then emits as
		 * usual.
		 */
		@Override public void emit(Vector position) { at = new Vector(position); super.emit(position); }
	}

	/**
	 * GlCalls is installed as a Robolectric shadow. Its recorded calls are searched for the
	 * expected draw entry of the three emitted particles after one variable step.
	 */
	@Test @Config(shadows = GlCalls.class) public void particlesDrawnInPlay() throws Exception {
		TestScenes.sprites("part", 1, 4, 4);
		Scene s = start(node("root", 0, 0, node("Fx", 0, 0).component(ParticlesEmitter.class, "count", 3).sprite("part")));
		((ParticlesEmitter) s.root().findByName("Fx").component()).emit(new Vector(10, 10));
		// Clearing the record first keeps calls from the start-up frames out of the check.
		GlCalls.reset();
		game.variableStep(1 / 60f, 0);
		assertTrue(GlCalls.calls.toString(), GlCalls.calls.contains("elements 4 18 5123 0"));
	}

	@Test public void ragDoll() throws Exception {
		TestScenes.sprites("part", 1, 4, 4);
		Scene s = start(node("root", 0, 0, node("Doll", 0, 0,
			node("Torso", 2, 4).body(true, false).box(8, 8, false).sprite("part"),
			node("Arm", 10, -6).body(true, false).box(4, 4, false).sprite("part"),
			node("Fx", 0, 0).component(Burst.class).sprite("part")).component(RagDoll.class, "centerOfMass", "Torso", "particlesEmitter", "Fx"),
			node("NoCenter", 0, 0, node("Leg", 0, 0)).component(RagDoll.class, "centerOfMass", "Hip")));
		// NoCenter names a centerOfMass child that doesn't exist, and the test expects the whole
		// node removed.
		assertNull(s.root().findByName("NoCenter"));
		SceneNode torso = s.root().findByName("Torso"), arm = s.root().findByName("Arm");
		RagDoll doll = (RagDoll) s.root().findByName("Doll").component();
		steps(5);
		// Before show the parts are disabled, so Torso stays at y 4 despite gravity.
		assertTrue(torso.isDisabled() && arm.isDisabled());
		assertEquals(4, y(s, "Torso"), 0);

		// Torso is placed at (100, 50), and Arm keeps its offset of (8, -10) from Torso. Because
		// the last argument is true, the offset is mirrored in x: x = 100 - 8 = 92 and y = 50 - 10
		// = 40. The emitter also fires at (100, 50).
		doll.show(new Vector(100, 50), null, true);
		assertEquals(new Vector(100, 50), ((Burst) s.root().findByName("Fx").component()).at);
		assertFalse(torso.isDisabled() || arm.isDisabled());
		assertEquals(100, x(s, "Torso"), .01f);
		assertEquals(50, y(s, "Torso"), .01f);
		assertEquals(92, x(s, "Arm"), .01f);
		assertEquals(40, y(s, "Arm"), .01f);
		assertTrue(torso.sprite().isInverted() && arm.sprite().isInverted());

		Vector push = new Vector(3, -.5f);
		// With false the offset is not mirrored, so Arm is at 100 + 8 = 108. The push vector
		// passed in is changed in place to (1, -0.5).
		doll.show(new Vector(100, 50), push, false);
		assertEquals(108, x(s, "Arm"), .01f);
		assertFalse(arm.sprite().isInverted());
		assertEquals(new Vector(1, -.5f), push);
		// One step later Arm has moved down, to a larger y, under gravity.
		step();
		assertTrue(y(s, "Arm") > 40);
	}
}
