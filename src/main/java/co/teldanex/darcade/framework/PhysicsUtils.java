package co.teldanex.darcade.framework;

public class PhysicsUtils {

	/**
	 * Initial speed that rises exactly `height` under `gravity` (negative, against the motion)
	 * with the world's fixed time step, as the solver integrates: each step adds gravity * step to
	 * the velocity and then velocity * step to the position. With u = speed * step and
	 * s = gravity * step², the height after the apex step is -u² / (2s) - u / 2; this solves it for
	 * u. Example: gravity -10, step 0.1 and height 43.5 give 30.
	 */
	public static float getSpeedForHeight(float gravity, float step, float height) {
		if (height <= 0) return 0;
		float s = gravity * step * step;
		float a = 0.5f / s;
		float b = 0.5f;
		float root = (float) Math.sqrt(b * b - 4 * a * height);
		float u = (-b - root) / (2 * a);
		if (u < 0) u = (-b + root) / (2 * a);
		return u / step;
	}
}
