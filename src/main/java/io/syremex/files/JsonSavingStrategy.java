/*
 * Serializes an entity as indented JSON. The entity writes its fields into an open root object,
 * the finished text is built in memory and then written to the stream as UTF-8. Any write failure
 * is logged and returns false.
 */
package io.syremex.files;

import com.grack.nanojson.JsonStringWriter;
import com.grack.nanojson.JsonWriter;
import io.syremex.log.Logger;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class JsonSavingStrategy implements SavingStrategy {
  @Override
  public boolean saveTo(DataFile.Entity entity, OutputStream output) {
    JsonStringWriter objectWriter = JsonWriter.indent("  ").string().object();
    // The root call passes a null name with named set to true.
    entity.writeAsJson(objectWriter, null, true);
    String json = objectWriter.end().done();
    // Closing the writer also closes the caller's output stream.
    try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(output, StandardCharsets.UTF_8))) {
      writer.append(json);
    } catch (Exception e) {
      Logger.trace(e);
      return false;
    }
    return true;
  }
}
