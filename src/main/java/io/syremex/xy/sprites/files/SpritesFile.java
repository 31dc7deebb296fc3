package io.syremex.xy.sprites.files;

import io.syremex.collections.Array;
import io.syremex.files.AssetFileAdapter;
import io.syremex.files.DataFile;

import java.io.IOException;

/**
 * A sprite sheet: the texture it is cut from and the atlas regions of its frames, in order. Binary
 * layout: texture name, frame count, then the region name of each frame.
 */
public class SpritesFile extends AssetFileAdapter<SpritesFile> {

	public String textureName;
	public Array<String> regions = new Array<>();

	public String textureName() {
		return textureName;
	}

	@Override
	public void read(DataFile file) throws IOException {
		textureName = file.readString();
		int count = file.readInt();
		regions = new Array<>(count);
		for (int i = 0; i < count; i++) regions.add(file.readString());
	}

	@Override
	public void write(DataFile file) throws IOException {
		file.writeUTF(textureName);
		file.writeInt(regions.size());
		for (String region : regions) file.writeUTF(region);
	}

	@Override
	public String extension() {
		return ".sprites";
	}
}
