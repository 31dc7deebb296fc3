package io.syremex.graphics.textures;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes images into {@link Texture#data}, creates GL textures and uploads their pixels.
 */
public final class TextureLoader {

	private TextureLoader() { }

	/**
	 * Decodes a PNG into texture.data as straight (not premultiplied) RGBA bytes.
	 */
	public static void decodePNG(Texture texture, InputStream in) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPremultiplied = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
		if (bitmap == null) throw new IOException("Not a decodable image");

		ByteBuffer buffer = ByteBuffer.allocateDirect(bitmap.getWidth() * bitmap.getHeight() * 4)
			.order(ByteOrder.nativeOrder());
		bitmap.copyPixelsToBuffer(buffer);
		buffer.rewind();

		texture.data.width = bitmap.getWidth();
		texture.data.height = bitmap.getHeight();
		texture.data.buffer = buffer;
		bitmap.recycle();
	}

	/**
	 * Makes the GL texture, binds it to its unit and sets its filters and wrapping.
	 */
	public static void create(Texture texture, TextureSettings settings) {
		int[] id = new int[1];
		GLES20.glGenTextures(1, id, 0);

		texture.id = id[0];
		texture.target = settings.target;
		texture.mipmaps = settings.mipmaps;
		texture.bind(texture.unit);

		GLES20.glTexParameteri(settings.target, GLES20.GL_TEXTURE_MIN_FILTER, settings.minFilter);
		GLES20.glTexParameteri(settings.target, GLES20.GL_TEXTURE_MAG_FILTER, settings.maxFilter);
		GLES20.glTexParameteri(settings.target, GLES20.GL_TEXTURE_WRAP_S, settings.wrapS);
		GLES20.glTexParameteri(settings.target, GLES20.GL_TEXTURE_WRAP_T, settings.wrapT);
	}

	/**
	 * Uploads texture.data as RGBA bytes to the texture bound on the active unit.
	 */
	public static void loadUncompressed(Texture texture) {
		GLES20.glTexImage2D(texture.target, 0, GLES20.GL_RGBA, texture.data.width,
			texture.data.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, texture.data.buffer);

		if (texture.mipmaps) GLES20.glGenerateMipmap(texture.target);
	}

}
