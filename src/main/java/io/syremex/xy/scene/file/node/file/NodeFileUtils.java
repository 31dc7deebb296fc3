/*
 * Brings the textures and sprites named by a NodeFile into a scene's SceneAssets. Textures are
 * handled first, because each sprite set is attached to the atlas of a texture already present in
 * scene.textures. A sprite whose texture is absent there is skipped.
 */
package io.syremex.xy.scene.file.node.file;

import io.syremex.collections.Map;
import io.syremex.graphics.textures.TextureAtlas;
import io.syremex.log.Logger;
import io.syremex.xy.GameAssets;
import io.syremex.xy.scene.file.SceneAssets;
import io.syremex.xy.scene.file.SceneAssetsUtils;
import io.syremex.xy.scene.file.TextureDefinition;
import io.syremex.xy.sprites.Sprites;
import io.syremex.xy.sprites.files.SpritesFile;

public class NodeFileUtils {
  //--- Statics ---
  private static final int NOT_FOUND = -1;

  //----------------------------------------------------------------------------------------------
  //--- Helpers ---
  private static TextureDefinition findLoadedTexture (SceneAssets assets, String textureFileName) {
    // A definition counts as loaded only if its name matches and its texture is non-null; a null
    // texturesList means nothing is loaded.
    if (assets.texturesList == null)  return null;
    for (TextureDefinition textureDefinition : assets.texturesList) {
      if (textureFileName.equals (textureDefinition.textureName) && textureDefinition.texture != null) {
        return textureDefinition;
      }
    }
    return null;
  }

  //----------------------------------------------------------------------------------------------
  //--- Methods ---
  // if some texture can't be given a free slot, an error is logged and loading stops immediately.
  public static void load (SceneAssets scene, NodeFile nodeFile, GameAssets gameAssets) {
    int texturesCount = nodeFile.textures == null ? 0 : nodeFile.textures.size ();
    int spritesCount = nodeFile.sprites == null ? 0 : nodeFile.sprites.size ();
    // Returns when both lists are missing or empty.
    if (texturesCount + spritesCount == 0)  return;

    for (int i = 0; i < texturesCount; i ++) {
      String textureName = nodeFile.textures.get (i);
      var alreadyLoaded  = findLoadedTexture (scene, textureName) != null;
      if (alreadyLoaded)  continue;
      int textureIndex   = SceneAssetsUtils.getTextureIndex (scene, textureName);
      // A texture that already owns an index is not placed a second time.
      if (textureIndex != NOT_FOUND)  continue;
      textureIndex = SceneAssetsUtils.getFreeTextureIndex (scene);
      if (textureIndex == NOT_FOUND) {
        Logger.error ("Not enough space for new textures. Texture file: " + textureName);
        // Textures set earlier in this loop stay in place, and no sprites are loaded.
        return;
      } else {
        // The task returned by setTexture is run at once, on this thread, before the sprite pass
        // begins.
        SceneAssetsUtils.setTexture (scene,
          gameAssets.texturesPath (),
          textureName,  textureIndex,  null,  Logger::error,  null
        ).run ();
      }
    }
    if (spritesCount < 1)  return;

    for (int i = 0; i < spritesCount; i ++) {
      String spriteName = nodeFile.sprites.get (i);
      SpritesFile spritesFile = new SpritesFile ().loadFrom (gameAssets.files (), gameAssets.spritesPath (), spriteName);
      TextureDefinition textureDefinition = scene.textures.get (spritesFile.textureName);
      if (textureDefinition == null)  continue;
      TextureAtlas atlas = textureDefinition.atlas;
      Sprites sprites = new Sprites (atlas, spritesFile);
      // The sprites map is created on first use; a repeated sprite name replaces the earlier
      // entry.
      if (scene.sprites == null) {
        scene.sprites = new Map<> (4);
      }
      scene.sprites.put (spriteName, sprites);
    }
  }

}
