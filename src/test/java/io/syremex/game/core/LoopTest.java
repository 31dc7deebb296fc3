package io.syremex.game.core;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import static org.junit.Assert.assertEquals;

/** The loops read Robolectric's clock, which moves only when the test advances it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "io.syremex.game.core")
public class LoopTest {
	private int fixed, variable;
	private float delta;
	private double alpha;
	private final GameLoop game = new GameLoop() {
		@Override public void fixedStep() { fixed++; }
		@Override public void variableStep(float d, double a) {
			variable++;
			delta = d;
			alpha = a;
		}
	};

	@Test
	public void fixedStepsAtUpsVariableStepsPerFrame() {
		FixedStep loop = new FixedStep(game, 60, 10);
		assertEquals(60, loop.fps());
		assertEquals(10, loop.ups());
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));
		// a frame catches up 0.25 s at most: two steps of 0.1 s, then one variable step with 0.05 s left
		loop.next();
		assertEquals(2, fixed);
		assertEquals(1, variable);
		assertEquals(0.25f, delta, 0);
		assertEquals(0.5, alpha, 1e-9);
		// now(): the time before it and the leftover are not replayed
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));
		loop.now();
		loop.next();
		assertEquals(2, fixed);
		assertEquals(2, variable);

		VariableStep frames = new VariableStep(game, 30);
		assertEquals(30, frames.ups());
		ShadowSystemClock.advanceBy(Duration.ofMillis(300));
		frames.next();
		assertEquals(2, fixed);
		assertEquals(3, variable);
		assertEquals(0.25f, delta, 0);
		assertEquals(1, alpha, 0);
	}
}
