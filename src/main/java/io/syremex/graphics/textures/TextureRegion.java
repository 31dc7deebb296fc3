package io.syremex.graphics.textures;

import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Vector;

/**
 * A rectangle of a texture, in pixels and as texture coordinates. u.x/u.y are the left/right u,
 * v.x/v.y the bottom/top v (rows are uploaded from the top of the image, so the top has the
 * smaller v).
 */
public class TextureRegion {

	public final Vector u = new Vector();
	public final Vector v = new Vector();

	private final int textureWidth, textureHeight;
	private final Vector origin;
	private final Size size;

	/** An empty region, for callers that set u and v themselves. */
	public TextureRegion() {
		this(0, 0, new Vector(), new Size());
	}

	private TextureRegion(int textureWidth, int textureHeight, Vector origin, Size size) {
		this.textureWidth = textureWidth;
		this.textureHeight = textureHeight;
		this.origin = origin;
		this.size = size;
	}

	/**
	 * @param x left edge in pixels
	 * @param y top edge in pixels, from the top of the image
	 */
	public TextureRegion(int textureWidth, int textureHeight, int x, int y, int width, int height) {
		this(textureWidth, textureHeight, new Vector(x, y), new Size(width, height));

		u.to((float) x / textureWidth, (float) (x + width) / textureWidth);
		v.to((float) (y + height) / textureHeight, (float) y / textureHeight);
	}

	public int textureWidth() {
		return textureWidth;
	}

	public int textureHeight() {
		return textureHeight;
	}

	/** Left and top edges in pixels. */
	public Vector origin() {
		return origin;
	}

	/** Width and height in pixels. */
	public Size size() {
		return size;
	}

}
