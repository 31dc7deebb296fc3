package io.syremex.xy.sprites;

import io.syremex.graphics.textures.TextureAtlas;
import io.syremex.graphics.textures.TextureRegion;
import io.syremex.xy.sprites.files.SpritesFile;

/**
 * The frames of a {@link SpritesFile} as regions of its texture's atlas.
 */
public class Sprites {

	public final int frames;
	private final TextureRegion[] regions;
	private final SpritesFile definition;

	/** A frame whose region is not in the atlas is null. */
	public Sprites(TextureAtlas atlas, SpritesFile file) {
		definition = file;
		frames = file.regions.size();
		regions = new TextureRegion[frames];
		for (int i = 0; i < frames; i++) regions[i] = atlas.region(file.regions.get(i));
	}

	public TextureRegion region(int frame) {
		return regions[frame];
	}

	public SpritesFile getDefinition() {
		return definition;
	}
}
