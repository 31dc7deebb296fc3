/*
 * Writes an entity in DataFile's binary form to the given stream, which DataFile closes
 * afterwards; an IOException is logged and reported as false.
 */
package io.syremex.files;

import io.syremex.log.Logger;

import java.io.IOException;
import java.io.OutputStream;

public class BinarySavingStrategy implements SavingStrategy {
  @Override
  public boolean saveTo(DataFile.Entity entity, OutputStream output) {
    try (DataFile file = new DataFile()) {
      file.setForWriting(output);
      file.write(entity);
    } catch (IOException e) {
      Logger.trace(e);
      return false;
    }
    return true;
  }
}
