/*
 * Checks the easing interpolators built from a curve name and an end mode: exact cubic values, how
 * names map to curves and modes, a table of sample points for the other curves, and that every
 * curve and mode pair starts at 0 and ends at 1.
 */
package io.syremex.xy.easing;

import static org.junit.Assert.*;

import io.syremex.xy.easing.Easing.FUNCTION;
import io.syremex.xy.easing.Easing.MOD;
import org.junit.Test;

public class EasingTest {
	/**
	 * Resolves both names through Easing's string lookups, so every check that uses at also
	 * depends on how those lookups treat case and unknown names.
	 */
	static float at(String f, String m, float t) {
		return Easing.interpolator(Easing.getFunctionFromString(f), Easing.getModFromString(m)).interpolate(t);
	}

	@Test public void interpolatorFromNames() {
		// In-out values are half the in curve at twice the time: at 0.25, half of cubic in at 0.5
		// (0.125) gives 0.0625, and 0.9375 is its mirror.
		assertEquals(0.0625f, at("cubic", "in-out", 0.25f), 1e-6f);
		assertEquals(0.5f, at("cubic", "in-out", 0.5f), 1e-6f);
		assertEquals(0.9375f, at("cubic", "in-out", 0.75f), 1e-6f);
		assertEquals(0.875f, at("cubic", "out", 0.5f), 1e-6f);
		assertEquals(0.125f, at("cubic", "in", 0.5f), 1e-6f);
	}

	@Test public void namesCurvesAndEnds() {
		// The lookups are expected to be exact-case with a fallback: "Cubic" maps to LINEAR,
		// "IN-OUT" to IN, and an unknown curve returns t unchanged, 0.3 at 0.3.
		assertEquals(FUNCTION.LINEAR, Easing.getFunctionFromString("Cubic"));
		assertEquals(FUNCTION.LINEAR, Easing.getFunctionFromString("linear"));
		assertEquals(MOD.IN, Easing.getModFromString("in"));
		assertEquals(MOD.IN, Easing.getModFromString("IN-OUT"));
		assertEquals(0.3f, at("nothing", "out", 0.3f), 0);
		// out-in is expected to give the same value as in-out.
		assertEquals(at("quad", "in-out", 0.3f), at("quad", "out-in", 0.3f), 0);

		// Each row holds a curve name, its in value at 0.5, its out value at 0.5 and its in-out
		// value at 0.25; in and out at 0.5 sum to 1, as quad's 0.25 and 0.75 do.
		Object[][] table = {
			{"quad", 0.25f, 0.75f, 0.125f}, {"quart", 0.0625f, 0.9375f, 0.03125f},
			{"quint", 0.03125f, 0.96875f, 0.015625f}, {"sine", 0.2928932f, 0.7071068f, 0.1464466f},
			{"circ", 0.1339746f, 0.8660254f, 0.0669873f}, {"expo", 0.03125f, 0.96875f, 0.015625f},
			{"back", -0.0876975f, 1.0876975f, -0.0996818f}, {"bounce", 0.234375f, 0.765625f, 0.1171875f},
			{"elastic", -0.015625f, 1.015625f, 0.0119694f}};
		for (Object[] row : table) {
			String f = (String) row[0];
			assertEquals(f, (float) row[1], at(f, "in", 0.5f), 1e-5f);
			assertEquals(f, (float) row[2], at(f, "out", 0.5f), 1e-5f);
			assertEquals(f, (float) row[3], at(f, "in-out", 0.25f), 1e-5f);
			assertEquals(f, 0.5f, at(f, "in-out", 0.5f), 1e-5f);
		}
		// Every pair must give 0 at 0 and 1 at 1 within 1e-3, while back and elastic may overshoot
		// in between, as the negative table entries show.
		for (FUNCTION f : FUNCTION.values())
			for (MOD m : MOD.values()) {
				assertEquals(f + " " + m, 0f, Easing.interpolator(f, m).interpolate(0f), 1e-3f);
				assertEquals(f + " " + m, 1f, Easing.interpolator(f, m).interpolate(1f), 1e-3f);
			}
	}
}
