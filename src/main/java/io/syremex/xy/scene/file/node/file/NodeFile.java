/*
 * Holds a node asset: the texture and sprite names it depends on plus its root
 * ExternalNodeDefinition, and writes or reads them as one binary file. The layout is signature,
 * version, texture count, sprite count, the texture names, the sprite names, then the node tree.
 * read walks the same sequence, so both methods must change together.
 */
package io.syremex.xy.scene.file.node.file;

import io.syremex.collections.Array;
import io.syremex.files.AssetFileAdapter;
import io.syremex.files.DataFile;

import java.io.IOException;

public class NodeFile extends AssetFileAdapter<NodeFile> {
  //--- Constants ---
  public static final String EXTENSION = ".node";

  //--- Member Variables ---
  public Array<String> textures;
  public Array<String> sprites;
  public ExternalNodeDefinition nodeDefinition;

  //--- Methods ---
  public void setTextures (Array<String> textures) {
    this.textures = textures;
  }

  public void setSprites (Array<String> sprites) {
    this.sprites = sprites;
  }

  public void setNodeDefinition (ExternalNodeDefinition node) {
    nodeDefinition = node;
  }

  @Override public void write (DataFile file) throws IOException {
    file.writeSignature (signature ());
    file.writeInt (version ());
    int texturesCount = textures != null ? textures.size () : 0;
    int spritesCount = sprites != null ? sprites.size () : 0;
    // Both counts come before both lists, so a null list is stored as count 0 with no names.
    file.writeInt (texturesCount);
    file.writeInt (spritesCount);
    if (texturesCount > 0) {
      textures.shrink ();
      for (int i = 0; i < texturesCount; i ++) {
        file.writeUTF (textures.get (i));
      }
    }
    if (spritesCount > 0) {
      sprites.shrink ();
      for (int i = 0; i < spritesCount; i ++) {
        file.writeUTF (sprites.get (i));
      }
    }
    file.write (nodeDefinition);
  }

  @Override public void read (DataFile file) throws IOException {
    try {
      // A signature mismatch is rethrown wrapped in an IOException, so it surfaces through the
      // method's declared exception.
      file.checkSignature (signature ());
    } catch (DataFile.WrongFileSignature ex) {
      throw new IOException (ex);
    }
    // The version is consumed to keep the stream aligned with what write produced.
    int version = file.readInt ();
    int texturesCount = file.readInt ();
    int spritesCount = file.readInt ();
    // A zero count leaves the list field as it was, so a freshly built NodeFile keeps it null.
    if (texturesCount > 0) {
      textures = new Array<> (texturesCount);
      for (int i = 0; i < texturesCount; i ++) {
        textures.add (file.readString ());
      }
      textures.shrink ();
    }
    if (spritesCount > 0) {
      sprites = new Array<> (spritesCount);
      for (int i = 0; i < spritesCount; i ++) {
        sprites.add (file.readString ());
      }
      sprites.shrink ();
    }
    nodeDefinition = file.read (new ExternalNodeDefinition ());
  }

  @Override public String extension () {
    return EXTENSION;
  }

  @Override public String signature () {
    return "SN21";
  }

  @Override public int version () {
    return 1;
  }

}
