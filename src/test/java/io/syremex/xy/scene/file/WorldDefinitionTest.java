/*
 * Checks that WorldDefinition setters notify listeners only on a real change, that a pixel ratio
 * of 0 reads back as 1, and that after free() the earlier listeners hear nothing while one added
 * later still does.
 */
package io.syremex.xy.scene.file;

import static org.junit.Assert.*;

import org.jbox2d.common.Vec2;
import org.junit.Test;

public class WorldDefinitionTest {
	@Test public void settersNotifyOnlyOnChange() {
		WorldDefinition w = new WorldDefinition();
		int[] calls = {0};
		w.addListener(d -> { assertSame(w, d); calls[0]++; });
		w.gravityX(0);
		w.gravityY(-10);
		w.gravityY(-10.0000005f);
		w.timeStep(30);
		w.timeStep(60);
		w.velocityIterations(8);
		w.positionIterations(3);
		w.allowSleep(true);
		w.warmStart(false);
		w.subStepping(false);
		w.continuousPhysics(false);
		w.autoClearForces(true);
		w.debugDraw = true;
		// Twelve setter calls give five notifications, so values that do not change notify
		// nothing.
		assertEquals(5, calls[0]);
		w.pixelRatio(0);
		assertEquals(1f, w.pixelRatio(), 0);
		w.pixelRatio(0);
		// The two pixelRatio(0) calls add one notification between them.
		assertEquals(6, calls[0]);
		assertEquals(new Vec2(0, -10), w.getInstance().getGravity());

		// After free(), the first listener stays at 6; a listener added afterwards hears
		// subStepping(true).
		w.free();
		int[] later = {0};
		w.addListener(d -> later[0]++);
		w.subStepping(true);
		assertEquals(1, later[0]);
		assertEquals(6, calls[0]);
	}
}
