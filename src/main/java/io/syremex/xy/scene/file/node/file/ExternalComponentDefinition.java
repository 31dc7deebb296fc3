/*
 * Serializes a component definition that carries a className string, both to the binary DataFile
 * stream and to JSON, and reads it back. write and read each handle className first and then hand
 * over to the ComponentDefinition base, so the two methods must keep the same order.
 */
package io.syremex.xy.scene.file.node.file;

import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;
import io.syremex.xy.scene.file.node.ComponentDefinition;

import java.io.IOException;

public class ExternalComponentDefinition extends ComponentDefinition {
  //--- Member Variables ---
  public String className;

  //--- Methods ---
  @Override public final void write (DataFile file) throws IOException {
    file.writeUTF (className);
    super.write (file);
  }

  @Override public void writeAsJson (JsonStringWriter writer, String name, boolean named) {
    JsonStringWriter json = writer.object (DataFile.Entity.getJsonObjectNameOrDefault (name, this));
    json.value ("className", className);
    json.value ("classNameReference", classNameReference);
    // The fields array is opened inside this object; the two end calls below close the array first
    // and then the object.
    json.array ("fields");
    if (fields != null) fields.forEach ((fieldName, value) -> {
      JsonStringWriter obj = json.object ();
      // The type tag is the value's simple class name in lower case, so an Integer value gives
      // "integer".
      obj.value ("type", value.getClass ().getSimpleName ().toLowerCase ());
      obj.value ("name", fieldName);
      obj.value ("value", value);
      obj.end ();
      return true; // continue
    });
    json.end ();
    json.end ();
  }

  @Override public void read (DataFile file) throws IOException {
    className = file.readString ();
    super.read (file);
  }

  @Override public String extension () {
    return getClass ().getName ();
  }
}
