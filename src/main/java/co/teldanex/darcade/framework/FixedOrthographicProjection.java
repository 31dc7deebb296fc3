package co.teldanex.darcade.framework;

import io.syremex.math.dimension.Size;

/**
 * Orthographic projection centred on the origin that shows a fixed number of world units along
 * one axis and as many as the buffer's aspect ratio gives along the other. World y grows
 * downwards, as on screen. For example, a fixed height of 360 on a 1280 x 720 buffer shows 640 x
 * 360 units, from (-320, -180) at the top left to (320, 180) at the bottom right.
 */
public class FixedOrthographicProjection {

	/**
	 * Column-major 4 x 4 matrix.
	 */
	private final float[] matrix = new float[16];

	public FixedOrthographicProjection(Size buffer, int fixedSize, boolean fixWidth) {
		reset(buffer, fixedSize, fixWidth);
	}

	/**
	 * fixWidth keeps fixedSize units across; otherwise fixedSize units are shown top to bottom.
	 */
	public void reset(Size buffer, int fixedSize, boolean fixWidth) {
		float width, height;
		if (fixWidth) {
			width = fixedSize;
			height = fixedSize * (float) buffer.height / buffer.width;
		} else {
			height = fixedSize;
			width = fixedSize * (float) buffer.width / buffer.height;
		}

		java.util.Arrays.fill(matrix, 0f);
		matrix[0] = 2f / width;
		matrix[5] = -2f / height;
		matrix[10] = -1f;
		matrix[15] = 1f;
	}

	/**
	 * Writes this projection into target, in place.
	 */
	public void copy(float[] target) {
		System.arraycopy(matrix, 0, target, 0, matrix.length);
	}
}
