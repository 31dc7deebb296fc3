/*
 * Tracks the textures, sprite sheets and class names a scene needs, and moves them to and from a
 * scene file. Texture names sit in fixed slots, and a slot's position becomes its definition's
 * render index. set() turns the slot names into texture definitions and a lookup map, and sprite
 * sheets are loaded lazily into a cache the first time they are requested. Writing takes sprite
 * and class names from the owning SceneFile's flattened node tree, so it only has data while that
 * file is writing. read() fills the name lists back in the same order: texture slots, then
 * sprites, then classes. free() releases loaded textures and drops all state.
 */
package io.syremex.xy.scene.file;

import io.syremex.collections.Array;
import io.syremex.collections.Map;
import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;
import io.syremex.graphics.textures.Texture;
import io.syremex.util.Strings;
import io.syremex.util.ToStringBuilder;
import io.syremex.xy.GameAssets;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.sprites.Sprites;
import io.syremex.xy.sprites.files.SpritesFile;

import java.io.IOException;

public class SceneAssets implements DataFile.Entity
{
	public static int MAX_TEXTURES_PER_SCENE = 4;
	/**
	 * Copies MAX_TEXTURES_PER_SCENE at class initialization, so it starts at 4; changing either
	 * field later does not change the other.
	 */
	public static int TEXTURE_UNIT_INDEX = MAX_TEXTURES_PER_SCENE;
	
	//-----------------------------------------------------
	public final SceneFile sceneFile;
	
	/**
	 * Slot names by index, where "null" or an empty name marks a free slot; the constructor starts
	 * with four "null" slots.
	 */
	public Array<String> texturesNames;
	public Map<String, TextureDefinition> textures;
	/**
	 * Holds only the occupied slots, in slot order. set() replaces it with null when hasOne() is
	 * false, and hasTextures() tests only for null.
	 */
	public Array<TextureDefinition> texturesList;
	public Map<String, Sprites> sprites;
	public Array<String> spritesNames;
	public Array<String> classesNames;
	
	public SceneAssets(SceneFile file) {
		sceneFile = file;
		texturesNames = new Array<String>(MAX_TEXTURES_PER_SCENE);
		texturesNames.add("null","null","null","null");
	}

	public boolean hasTextures() {
		return this.texturesList != null;
	}
	
	public final Texture texture(String name) {
		var def = textures.get(name);
		return def == null ? null : def.texture;
	}

	//-----------------------------------------------------
	//init
	//-----------------------------------------------------
	public void set() {
		// Rebuilds the map and the list from scratch, so earlier definitions are dropped rather
		// than merged. For names ["a","null","b","null"] this yields definitions for "a" at index
		// 0 and "b" at index 2.
		textures = new Map<String, TextureDefinition>(texturesNames.size());
		texturesList = new Array<>(texturesNames.size());
		
		for(int i=0,s=texturesNames.size(); i<s; i++) {
			final String name = texturesNames.get(i);
			if(Strings.isEmptyOrEqualsTo(name, "null")) {continue;}
			final TextureDefinition td = new TextureDefinition(i, name);
			texturesList.add(td);
			textures.put(name, td);
		}

		if(texturesList.hasOne()) {
			texturesList.shrink();
		} else {
			texturesList = null;
		}

		// The sprite cache is created only when sprite names were read, and sprites(String) needs
		// it.
		if(spritesNames != null) {
			sprites = new Map<>(spritesNames.size());
		}
	}
	
	//-----------------------------------------------------
	// Sprites
	//-----------------------------------------------------
	public final Sprites sprites(String name) {
		// Returns the cached sheet when present. Otherwise it loads the sheet's file from the
		// game's sprites path, builds it on the atlas of the texture that file names, and caches
		// it under the requested name. The texture must already be in the textures map.
		Sprites sprite = sprites.get(name);
		if(sprite != null) {
			return sprite;
		}

		final GameAssets assets = sceneFile.gameAssets();
		
		final String path = assets.spritesPath();
		final SpritesFile sf = new SpritesFile().loadFrom(assets.files(), path, name);
		
		sprite = new Sprites(this.textures.get(sf.textureName()).atlas, sf);
		sprites.put(name, sprite);
		
		return sprite;
	}

	public final String spritesName(Sprites sprite) {
		// Reverse lookup from sheet to its cache key; returns null when no cache exists.
		return sprites == null? null : sprites.findKey(sprite, true);
	}

	//-----------------------------------------------------
	//Read & write
	//-----------------------------------------------------
	@Override
	public void write(DataFile to) throws IOException {
		//Textures
		final int textureSlotsCount = texturesNames.size();
		// Writes the slot count first and then one name per slot, so empty slots keep their
		// positions when read back.
		to.writeInt( textureSlotsCount );

		for(int i=0; i<textureSlotsCount; i++) {
			String name = texturesNames.get(i);
			// Empty names are written as "null" so that read() sees the same free-slot marker.
			if(Strings.isEmpty(name)) {
				name = "null";
			}
			to.writeUTF(name);
		}
		
		// This list is only set while SceneFile.write runs; that method flattens the scene tree
		// before this call and clears it afterwards.
		final Array<SceneNode> nodes = sceneFile.getFlatSceneTree();
		boolean hasSprites;
		boolean hasClasses;

		//Sprites
		spritesNames = SceneUtils.getRequiredSprites(nodes);
		// The derived list also replaces spritesNames, so a later set() sizes its cache from it. A
		// null list is written as a count of 0.
		hasSprites = spritesNames != null;
		to.writeInt( hasSprites ? spritesNames.size() : 0 );

		if(hasSprites) {
			for(String name : spritesNames) {
				to.writeUTF(name);
			}
		}

		//Classes
		classesNames = SceneUtils.getRequiredClasses(nodes);
		// As with sprites, classesNames is replaced by the list derived from the nodes.
		hasClasses = classesNames != null;
		to.writeInt( hasClasses ? classesNames.size() : 0 );

		if(hasClasses) {
			for(String name : classesNames) {
				to.writeUTF(name);
			}
		}
	}
	
	@Override
	public void writeAsJson(JsonStringWriter to, String fieldName, boolean named) {
		to = to.object(DataFile.Entity.getJsonObjectNameOrDefault(fieldName, this));

		//Textures
		var ts = to.array("textures");
		// JSON keeps one entry per slot; empty names become JSON null, while "null" names are
		// written as the string.
		for(int i=0; i<texturesNames.size(); i++) {
			String name = texturesNames.get(i);
			if(Strings.isEmpty(name)) {
				ts.nul();
			} else {
				ts.value(name);
			}
		}
		ts.end();
		
		final Array<SceneNode> nodes = sceneFile.getFlatSceneTree();

		//Sprites
		ts = to.array("sprites");
		// Outside a SceneFile write the flattened tree is null, and the sprite and class arrays
		// are then written empty.
		if(nodes != null) {
			Array<String> sprites = SceneUtils.getRequiredSprites(nodes);

			if(sprites != null) {
				for(String name : sprites) {
					ts.value(name);
				}
			}
		}
		ts.end();
		
		//Classes
		ts = to.array("classes");
		if(nodes != null) {
			Array<String> classes = SceneUtils.getRequiredClasses(nodes);

			if(classes != null) {
				for(String name : classes) {
					ts.value(name);
				}
			}
		}
		ts.end();
		
		to.end();
	}
	
	@Override
	public void read(DataFile from) throws IOException
	{
		int count;
		
		//Textures
		count = from.readInt();
		// A count of 0 leaves the current names untouched. Only texturesList is filled here; the
		// textures map waits until set() runs.
		if(count > 0) {
			this.texturesNames = setArray(texturesNames, count);
			this.texturesList = new Array<>(count);
			for(int i=0; i<count; i++) {
				String name = from.readString();
				texturesNames.add(name);
				// Slot index i becomes the definition's render index, so free slots still advance
				// the index.
				if(!Strings.isEmptyOrEqualsTo(name, "null")) {
					texturesList.add( new TextureDefinition(i, name) );
				}
			}
		}
		
		//Sprites
		count = from.readInt();
		if(count > 0) {
			spritesNames = setArray(spritesNames, count);
			
			for(int i=0; i<count; i++) {
				spritesNames.add( from.readString() );
			}
		}

		
		//Classes
		count = from.readInt();
		if(count > 0) {
			classesNames = setArray(classesNames, count);
			
			for(int i=0; i<count; i++) {
				classesNames.add( from.readString() );
			}
		}
	}

	/**
	 * Reuses an existing array by growing it when its capacity is below size and then clearing it,
	 * so old entries never survive a read.
	 */
	private Array<String> setArray(Array<String> a, int size) {
		if(a == null) {
			a = new Array<>(size);
		} else {
			if(a.capacity() < size) {
				a.resize(size);
			}
			a.clear();
		}
		
		return a;
	}

	@Override
	public String extension() {
		return getClass().getName();
	}
	
	@Override
	public String toString() {
		final ToStringBuilder tsb = new ToStringBuilder(this);
		tsb.append("textures", texturesNames);
		tsb.append("sprites", spritesNames);
		tsb.append("classes", classesNames);
		return tsb.toString();
	}
	
	//-----------------------------------------------------
	//Free
	//-----------------------------------------------------
	public void free() {
		// Without a texture list nothing was loaded, and the early return leaves every other field
		// as it is.
		if(texturesList == null) {return;}
		
		for(TextureDefinition td : texturesList) {
			// Null textures and textures with a negative id are skipped, and those definitions
			// keep their atlas reference.
			if(td.texture == null || td.texture.id < 0) {continue;}
			td.texture.delete();
			td.texture = null;
			td.atlas = null;
		}
		
		texturesList = null;
		textures = null;
		texturesNames = null;
		sprites = null;
		spritesNames = null;
		classesNames = null;
	}
}
