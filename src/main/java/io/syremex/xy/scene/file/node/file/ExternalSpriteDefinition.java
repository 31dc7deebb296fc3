/*
 * Serializes a sprite definition that carries a spriteName string to DataFile and to JSON, and
 * reads it back. spriteName is handled before the SpriteDefinition base data on both write and
 * read, so the two orders must match.
 */
package io.syremex.xy.scene.file.node.file;

import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;
import io.syremex.xy.scene.file.node.SpriteDefinition;

import java.io.IOException;

public class ExternalSpriteDefinition extends SpriteDefinition {
  //--- Member Variables ---
  public String spriteName;

  //--- Methods ---
  @Override public void write (DataFile file) throws IOException {
    file.writeUTF (spriteName);
    super.write (file);
  }

  @Override public void writeAsJson (JsonStringWriter writer, String name, boolean named) {
    JsonStringWriter json = writer.object (DataFile.Entity.getJsonObjectNameOrDefault (name, this));
    json.value ("spriteName", spriteName);
    json.value ("spriteNameReference", spriteNameReference);
    // size and color are dereferenced without a null check, so both must be set before JSON
    // output.
    size.writeAsJson (json, "size", true);
    color.writeAsJson (json, "color", true);
    json.value ("textureIndex", textureIndex);
    json.value ("overrideDefaults", overrideDefaults);
    // Animation keys appear only when overrideDefaults is true: animate true adds loop and random,
    // and animate false adds frameIndex instead.
    if (overrideDefaults) {
      json.value ("animate", animate);
      if (animate) {
        json.value ("loop", loop);
        json.value ("random", random);
      } else {
        json.value ("frameIndex", frameIndex);
      }
    }
    json.value ("inverted", inverted);
    json.value ("propagate", propagate);
    json.end ();
  }

  @Override public void read (DataFile file) throws IOException {
    spriteName = file.readString ();
    super.read (file);
  }

  @Override public String extension () {
    return getClass ().getName ();
  }
}
