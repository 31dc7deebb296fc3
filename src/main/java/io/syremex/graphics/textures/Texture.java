package io.syremex.graphics.textures;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

/**
 * A GL texture and, until it is uploaded, its pixels.
 */
public class Texture {

	/**
	 * Pixels of a decoded image: RGBA bytes, rows from the top of the image.
	 */
	public static class Data {

		public ByteBuffer buffer;
		public int width, height;

	}

	/** GL texture name, -1 until {@link TextureLoader#create} makes one. */
	public int id = -1;
	/** Texture unit it was last bound to. */
	public int unit;
	public int target = GLES20.GL_TEXTURE_2D;
	public boolean mipmaps;
	public final Data data = new Data();

	public Texture() { }

	/** Binds this texture to the unit, which becomes the active one. */
	public void bind(int unit) {
		this.unit = unit;
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glBindTexture(target, id);
	}

	/** Deletes the GL texture; its id goes back to -1. */
	public void delete() {
		GLES20.glDeleteTextures(1, new int[] {id}, 0);
		id = -1;
	}

	/** Drops the pixels still held and deletes the GL texture. */
	public void free() {
		data.buffer = null;
		delete();
	}

}
