package io.syremex.xy.sprites.files;

import io.syremex.files.AssetFileAdapter;
import io.syremex.files.DataFile;
import io.syremex.graphics.textures.TextureAtlas;
import io.syremex.graphics.textures.TextureRegion;

import java.io.IOException;

/**
 * The named regions of one texture image, read from "<image name>.atlas" next to the image. Binary
 * layout: texture width and height, region count, then per region its name, x, y, width and height
 * in pixels.
 */
public class AtlasFile extends AssetFileAdapter<AtlasFile> {

	public TextureAtlas atlas;

	@Override
	public void read(DataFile file) throws IOException {
		int textureWidth = file.readInt();
		int textureHeight = file.readInt();
		atlas = new TextureAtlas();
		for (int i = 0, count = file.readInt(); i < count; i++) {
			String name = file.readString();
			atlas.add(name, new TextureRegion(textureWidth, textureHeight,
					file.readInt(), file.readInt(), file.readInt(), file.readInt()));
		}
	}

	/** Not written by the engine; the atlas comes with its image. */
	@Override
	public void write(DataFile file) {
		throw new UnsupportedOperationException("AtlasFile is read-only");
	}

	@Override
	public String extension() {
		return ".atlas";
	}
}
