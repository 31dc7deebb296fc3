/*
 * Tests Timing, whose timers and intervals, added through static methods, advance each time next
 * is called. With these numbers each next(alpha) moves time by alpha / fps seconds. For example,
 * at 8 fps a 0.375 s timer fires on the third full frame (3 × 0.125).
 */
package io.syremex.game.util;

import static org.junit.Assert.*;

import io.syremex.game.core.FixedStep;
import io.syremex.game.core.GameLoop;
import org.junit.Test;

public class TimingTest {
	/**
	 * Counts calls of the three callbacks; the cancelled one must stay 0.
	 */
	final int[] fired = new int[3];

	static Timing timing(int fps) {
		return Timing.get(new FixedStep(new GameLoop() {
			@Override public void fixedStep() { }
			@Override public void variableStep(float delta, double alpha) { }
		}, fps, 60));
	}

	static void ticks(Timing t, int n, float alpha) {
		for (int i = 0; i < n; i++) t.next(alpha);
	}

	@Test public void timersIntervalsAndCancel() {
		Timing t = timing(8);
		Timing.timer(() -> fired[0]++, 0.375f);
		Interval interval = Timing.interval(() -> fired[1]++, 0.25f);
		Timer cancelled = Timing.timer(() -> fired[2]++, 0.125f);
		Timing.cancel(cancelled);
		ticks(t, 2, 1);
		assertArrayEquals(new int[] {0, 1, 0}, fired);
		t.next(1);
		assertArrayEquals(new int[] {1, 1, 0}, fired);
		ticks(t, 3, 1);
		assertArrayEquals(new int[] {1, 3, 0}, fired);
		Timing.cancel(interval);
		ticks(t, 4, 1);
		assertArrayEquals(new int[] {1, 3, 0}, fired);
	}

	@Test public void fractionsKeptTimersAndReset() {
		Timing t = timing(4);
		Timing.removeTimersWhenFinished(false);
		Timer kept = Timing.timer(() -> fired[0]++, 0.5f);
		Timing.interval(() -> fired[1]++, 0.75f);
		// Three half frames at 4 fps reach 0.375 s, short of the 0.5 s timer; the fourth reaches
		// it.
		ticks(t, 3, 0.5f);
		assertEquals(0, fired[0]);
		t.next(0.5f);
		assertTrue(kept.finished());
		ticks(t, 5, 1);
		assertArrayEquals(new int[] {1, 2, 0}, fired);
		kept.reset();
		ticks(t, 2, 1);
		assertArrayEquals(new int[] {2, 3, 0}, fired);
		Timing.removeTimersWhenFinished(true);

		// The same rate returns the same object, and afterwards no earlier timer or interval
		// fires.
		assertSame(t, timing(4));
		ticks(t, 10, 1);
		assertArrayEquals(new int[] {2, 3, 0}, fired);
	}
}
