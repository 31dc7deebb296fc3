package io.syremex.files;

import java.io.OutputStream;

/**
 * Writes an entity to a stream in some format; false when writing failed.
 */
public interface SavingStrategy {
  boolean saveTo(DataFile.Entity entity, OutputStream output);
}
