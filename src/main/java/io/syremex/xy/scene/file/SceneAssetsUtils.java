/*
 * Static helpers that inspect the texture slots of a SceneAssets and change one slot at a time.
 * The counting and search helpers scan texturesNames and treat empty or "null" names as free
 * slots. setTexture returns a task that puts a name into one slot and then rebuilds the texture
 * list from all slot names. The rebuild reuses definitions that are already loaded, loads new ones
 * through loadTexture, and frees those that are no longer referenced.
 */
package io.syremex.xy.scene.file;

import io.syremex.collections.Array;
import io.syremex.files.FileUtils;
import io.syremex.graphics.textures.Texture;
import io.syremex.graphics.textures.TextureLoader;
import io.syremex.lang.interfaces.Callback;
import io.syremex.log.Logger;
import io.syremex.tasks.Task;
import io.syremex.util.Strings;
import io.syremex.xy.sprites.files.AtlasFile;

public class SceneAssetsUtils
{
	public static final String NULL_STRING = "null";
	
	//-----------------------------------------------------
	//Textures
	//-----------------------------------------------------
	public static int getRequiredTextures(SceneAssets assets) {
		var list = assets.texturesNames;
		int count = 0;
		for(String name: list) {
			if(!Strings.isEmptyOrEqualsTo(name, NULL_STRING)) {
				count++;
			}
		}
		return count;
	}
	
	/**
	 * Returns the first slot whose name equals name exactly, or -1 when there is none.
	 */
	public static int getTextureIndex(SceneAssets assets, String name) {
		var list = assets.texturesNames;
		int i = 0;
		for(String texName: list) {
			if(texName.equals(name)) {
				return i;
			}
			i++;
		}
		return -1;
	}
	
	/**
	 * Returns the first free slot, or -1 when every slot is taken.
	 */
	public static int getFreeTextureIndex(SceneAssets assets) {
		var list = assets.texturesNames;
		int i = 0;
		for(String texName: list) {
			if(Strings.isEmptyOrEqualsTo(texName, NULL_STRING)) {
				return i;
			}
			i++;
		}
		return -1;
	}
	
	public static int getFreeTextureSlots(SceneAssets assets) {
		var list = assets.texturesNames;
		int free = 0;
		for(String name: list) {
			if(Strings.isEmptyOrEqualsTo(name, NULL_STRING)) {
				free++;
			}
		}
		return free;
	}
	
	/**
	 * Starts from MAX_TEXTURES_PER_SCENE and subtracts one for each "null" in newTextures and one
	 * for each existing slot name equal to a new name. With slots ["a","null","null","null"] and
	 * new names ["a","b","null","null"]: "a" matches (3), "b" does not, and each "null" subtracts
	 * (2, then 1), giving 1.
	 */
	public static int getTexturesDifferences(SceneAssets assets, Array<String> newTextures) {
		int free = SceneAssets.MAX_TEXTURES_PER_SCENE;
		
		/*
			  Cases:
			  - texture is null:       free--
			  - texture exists:        free--
			  - texture doesn't exist: ok
		 */
		for(String newTexName: newTextures) {
			if(NULL_STRING.equals(newTexName)) {
				free--;
				continue;
			}

			for(String texName: assets.texturesNames) {
				if(NULL_STRING.equals(texName)) {continue;}

				if(texName.equals(newTexName)) {
					free--;
				}
			}
		}
		
		return free;
	}
	
	//-----------------------------------------------------
	
	public static Task setTexture(
			SceneAssets sceneAssets, String texturesPath, String name, int index, 
			Callback<TextureDefinition> onSuccess, 
			Callback<String> onError, 
			Runnable onFinished
	) {
		return new Task(true, false) {
			@Override
			public void run() {
				// The duplicate check applies only to real names, so several slots may be set to
				// "null".
				if(!Strings.isEmptyOrEqualsTo(name, NULL_STRING)) {
					for(String texName: sceneAssets.texturesNames) {
						if(name.equals(texName)) {
							if(onError != null) {
								onError.run("Texture '"+name+"' is already in the list. Index: "+index);
							}
							
							if(onFinished != null) {
								onFinished.run();
							}
							return;
						}
					}
				}
				
				// The slot must hold the new name before updateTexturesSlots rebuilds from the
				// names; a failure puts the previous name back.
				final String previous = index < sceneAssets.texturesNames.size() ? sceneAssets.texturesNames.get(index) : NULL_STRING;
				sceneAssets.texturesNames.safeSet(index, name);
				
				// If any load throws, the slot name is restored, but definitions already loaded by
				// this rebuild stay in the textures map and texturesList is left unchanged.
				try {
					SceneAssetsUtils.updateTexturesSlots(sceneAssets, texturesPath);
				}
				catch(Exception  e) {
					Logger.trace(e);
					sceneAssets.texturesNames.safeSet(index, previous);
					if(onError != null) {
						onError.run("Texture '"+name+"' could not be loaded. Index: "+index);
					}
					
					if(onFinished != null) {
						onFinished.run();
					}
					return;
				}
				
				// The definition is looked up by name after the rebuild, so the callback gets
				// either the reused definition or the newly loaded one.
				if(onSuccess != null) {
					onSuccess.run(sceneAssets.textures.get(name));
				}
				
				if(onFinished != null) {
					onFinished.run();
				}
				
			}
		};
	}
	
	//-----------------------------------------------------
	private static void updateTexturesSlots(SceneAssets sceneAssets, String texturesPath) {
		Array<TextureDefinition> newTextures = new Array<>(4);

		for(int ti = 0, textures = sceneAssets.texturesNames.size(); ti < textures; ti++) {
			String textureName = sceneAssets.texturesNames.get(ti);

			if(Strings.isEmptyOrEqualsTo(textureName, NULL_STRING)) {
				continue;
			}

			// Reuse is keyed by name, so a texture moved to another slot keeps its loaded data and
			// only gets the new render index.
			var td = sceneAssets.textures.get(textureName);

			if(td != null) {
				td.renderIndex = ti;
				newTextures.add(td);
			} else {
				td = loadTexture(sceneAssets, texturesPath, textureName, ti);
				newTextures.add(td);
			}
		}
		
		// With no previous list there is nothing to release.
		if(sceneAssets.texturesList == null) {
			sceneAssets.texturesList = newTextures;
			return;
		}
		
		// Definitions absent from the new list are removed from the map, and their textures and
		// atlas references are dropped.
		for(TextureDefinition oldTD: sceneAssets.texturesList) {
			if(!newTextures.contains(oldTD)) {
				sceneAssets.textures.remove(oldTD.textureName);
				if(oldTD.texture != null) {
					oldTD.texture.free();
				}
				oldTD.texture = null;
				oldTD.atlas = null;
			}
		}
		
		sceneAssets.texturesList = newTextures;
	}

	public static TextureDefinition loadTexture(SceneAssets sceneAssets, String texturesPath, String textureName, int textureIndex) {
		final var td = new TextureDefinition(textureIndex, textureName);

		//Atlas
		final var af = new AtlasFile().loadFrom(texturesPath, td.textureName);
		td.atlas = af.atlas;

		//Texture
		td.texture = new Texture();

		// The file path is texturesPath followed directly by the name, for example "textures/" +
		// "tiles". A decode failure is only logged; createTexture and loadTexture still run, and
		// the definition is registered anyway.
		try(var is = FileUtils.open(texturesPath+td.textureName)) {
			TextureLoader.decodePNG(td.texture, is);
		}
		catch(Exception e) {
			Logger.trace(e);
		}

		//Texture definition
		td.createTexture();
		td.loadTexture();

		sceneAssets.textures.put(textureName, td);
		return td;
	}
}
