/*
 * Computes the unit normal and miter scale used to stroke a polyline. For a single segment the
 * miter is 1. For a join, the two segment directions are summed into a tangent, and the normal is
 * perpendicular to that tangent.
 */
package io.syremex.graphics.drawing;

import io.syremex.math.geometry.Point;
import io.syremex.math.geometry.Vector;

class PolyLine {
	private final Vector dirA = new Vector(),
						  dirB = new Vector(),
						  tan  = new Vector();
	
	Vector normal = new Vector();
	
	float miter = 1;
	
	private static void direction(Vector vec, float x0, float y0, float x1, float y1) {
		vec.to(x0 - x1, y0 - y1);
		vec.normalize();
	}
	
	private void normal(Vector vec) {
		normal.to(-vec.y, vec.x);
	}

	/* Miter length from the tangent of both segment directions */
	private void miter() {
		tan.x = dirA.x + dirB.x;
		tan.y = dirA.y + dirB.y;
		tan.normalize();
		
		normal(tan);
		
        // The two negations cancel, so this is 1 over the dot product of dirA and tan. A straight
        // line gives 1, while a 90 degree turn gives a dot product of about 0.707 and a miter of
        // about 1.414.
        miter = 1f / (dirA.x * tan.x + (-dirA.y) * (-tan.y));
	}
	
	final void single(Point a, Point b) {
		single(a.x, a.y, b.x, b.y);
	}
	
	final void single(float x0, float y0, float x1, float y1) {
		direction(dirA, x0, y0, x1, y1);
		normal(dirA);
		miter = 1;
	}
	
	final void join(Point a, Point b, float x, float y) {
		join(a.x, a.y, b.x, b.y, x, y);
	}
	
	final void join(Point a, Point b, Point c) {
		join(a.x, a.y, b.x, b.y, c.x, c.y);
	}
	
	final void join(float x0, float y0, float x1, float y1, float x2, float y2) {
		direction(dirA, x0, y0, x1, y1);
		direction(dirB, x1, y1, x2, y2);
		
		miter();		
	}
}
