package io.syremex.graphics.textures;

import android.opengl.GLES20;

/**
 * GL parameters a texture is created with (raw GL enum values).
 */
public class TextureSettings {

	int target = GLES20.GL_TEXTURE_2D;
	int minFilter = GLES20.GL_LINEAR;
	int maxFilter = GLES20.GL_LINEAR;
	int wrapS = GLES20.GL_CLAMP_TO_EDGE;
	int wrapT = GLES20.GL_CLAMP_TO_EDGE;
	boolean mipmaps;

	public TextureSettings() { }

	public TextureSettings target(int target) {
		this.target = target;
		return this;
	}

	public TextureSettings minFilter(int minFilter) {
		this.minFilter = minFilter;
		return this;
	}

	/** The magnification filter. */
	public TextureSettings maxFilter(int maxFilter) {
		this.maxFilter = maxFilter;
		return this;
	}

	public TextureSettings wrapS(int wrapS) {
		this.wrapS = wrapS;
		return this;
	}

	public TextureSettings wrapT(int wrapT) {
		this.wrapT = wrapT;
		return this;
	}

	/** Whether mipmaps are generated when the pixels are uploaded. */
	public TextureSettings mipmaps(boolean mipmaps) {
		this.mipmaps = mipmaps;
		return this;
	}

}
