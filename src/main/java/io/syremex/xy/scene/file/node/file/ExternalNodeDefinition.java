/*
 * Writes and reads a scene node tree in a binary DataFile layout and also emits it as JSON. The
 * binary record is a fixed node header, then four flag-prefixed optional definitions (sprite,
 * component, body, fixture), then a flag and the children. read consumes the same fields in the
 * same order, so a change to one side must be mirrored in the other. Children recurse through
 * these same methods.
 */
package io.syremex.xy.scene.file.node.file;

import io.syremex.collections.Array;
import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;
import io.syremex.math.geometry.Transform;
import io.syremex.xy.scene.file.NodeDefinition;
import io.syremex.xy.scene.file.node.BodyDefinition;
import io.syremex.xy.scene.file.node.FixtureDefinition;

import java.io.IOException;

public class ExternalNodeDefinition extends NodeDefinition {
  //--- Methods ---
  @Override public void write (DataFile file) throws IOException {
    writeNode (file);
    file.writeBoolean (spriteDefinition != null);       if (spriteDefinition != null)       file.write (spriteDefinition);
    file.writeBoolean (componentDefinition != null);    if (componentDefinition != null)    file.write (componentDefinition);
    file.writeBoolean (bodyDefinition != null);         if (bodyDefinition != null)         file.write (bodyDefinition);
    file.writeBoolean (fixtureDefinition != null);      if (fixtureDefinition != null)      file.write (fixtureDefinition);
    // A null children list, or one where hasOne() is false, is written as a single false flag with
    // no count.
    boolean hasChildren = children != null && children.hasOne ();
    file.writeBoolean (hasChildren);                    if (hasChildren)                    writeChildren (file);
  }

  @Override public void writeAsJson (JsonStringWriter writer, String name, boolean named) {
    // The named flag decides between a keyed object and an anonymous one, which is what lets
    // children sit as plain array entries.
    JsonStringWriter json = named ? writer.object (DataFile.Entity.getJsonObjectNameOrDefault (name, this)) : writer.object ();
    writeNodeAsJson (json);
    if (spriteDefinition != null)     spriteDefinition.writeAsJson (json, "spriteDefinition", true);
    if (componentDefinition != null)  componentDefinition.writeAsJson (json, "componentDefinition", true);
    if (bodyDefinition != null)       bodyDefinition.writeAsJson (json, "bodyDefinition", true);
    if (fixtureDefinition != null)     fixtureDefinition.writeAsJson (json, "fixtureDefinition", true);
    if (children != null && children.hasOne ()) {
      JsonStringWriter childrenJson = json.array ("children");
      for (NodeDefinition child : children) {
        // Children are array entries, so they are written with a null name and named false.
        child.writeAsJson (childrenJson, null, false);
      }
      childrenJson.end ();
    }
    json.end ();
  }

  @Override public void read (DataFile file) throws IOException {
    readNode (file);
    // Each boolean is the presence flag written by write; sprite and component are read into the
    // External subtypes, while body and fixture are read into the base definitions.
    if (file.readBoolean ())  spriteDefinition = file.read (new ExternalSpriteDefinition ());
    if (file.readBoolean ())  componentDefinition = file.read (new ExternalComponentDefinition ());
    if (file.readBoolean ())  bodyDefinition = file.read (new BodyDefinition ());
    if (file.readBoolean ())  fixtureDefinition = file.read (new FixtureDefinition ());
    // When this flag is false, children keeps whatever value it already had.
    if (file.readBoolean ())  readChildren (file);
  }

  private void writeNode (DataFile file) throws IOException {
    file.writeUTF (name);
    file.writeUTF (uuid);
    file.writeInt (uuidHash);
    // A groupId of -1 means no group: only a false flag is written, and readNode restores -1. For
    // groupId 5 the record holds true and then 5.
    boolean hasGroupId = groupId != -1;
    file.writeBoolean (hasGroupId);       if (hasGroupId) {
      file.writeInt (groupId);
    }
    file.write (local);
    file.writeInt (zIndex);
    file.writeBoolean (isDisabled);
    file.writeBoolean (shouldKeepAfterInit);
  }

  private void readNode (DataFile file) throws IOException {
    name = file.readString ();
    uuid = file.readString ();
    uuidHash = file.readInt ();
    groupId = file.readBoolean () ? file.readInt () : -1;
    local = file.read (new Transform ());
    zIndex = file.readInt ();
    isDisabled = file.readBoolean ();
    shouldKeepAfterInit = file.readBoolean ();
  }

  private void writeChildren (DataFile file) throws IOException {
    // The count goes first so that readChildren can size the Array and knows how many child
    // records follow.
    int count = children.size ();
    file.writeInt (count);
    for (int i = 0; i < count; i ++) {
      file.write (children.get (i));
    }
  }

  private void readChildren (DataFile file) throws IOException {
    int count = file.readInt ();
    children = new Array<> (count);
    for (int i = 0; i < count; i ++) {
      // Every child record is read as an ExternalNodeDefinition, whatever NodeDefinition subtype
      // was written.
      NodeDefinition child = file.read (new ExternalNodeDefinition ());
      children.add (child);
    }
  }

  @Override public String extension () {
    // Returns the fully qualified name of the runtime class.
    return getClass ().getName ();
  }
}
