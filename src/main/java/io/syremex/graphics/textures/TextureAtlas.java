package io.syremex.graphics.textures;

import io.syremex.collections.Map;

/**
 * The named regions of one texture.
 */
public class TextureAtlas {

	private final Map<String, TextureRegion> regions = new Map<>();

	public void add(String name, TextureRegion region) {
		regions.put(name, region);
	}

	/** The region with that name, or null. */
	public TextureRegion region(String name) {
		return regions.get(name);
	}

}
