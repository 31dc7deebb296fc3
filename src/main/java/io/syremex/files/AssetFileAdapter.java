/*
 * Keeps an entity's file name and the directory it was last loaded from, reads it through a
 * DataFile and writes it through a SavingStrategy. loadFrom records the directory, so a later
 * save() writes back there in binary form. With safeSave on, saveTo first writes a temporary file
 * and then copies it over the target.
 */
package io.syremex.files;

import io.syremex.api.Files;
import io.syremex.log.Logger;
import io.syremex.util.Strings;

import java.io.File;
import java.io.OutputStream;

public abstract class AssetFileAdapter<T> implements AssetFile<T> {

  private String fileName;

  private String fromDir;

  private boolean safeSave = false;

  public static final SavingStrategy BINARY_SAVING_STRATEGY = new BinarySavingStrategy();

  public static final SavingStrategy JSON_SAVING_STRATEGY = new JsonSavingStrategy();

  public T safeSave(boolean b) {
    safeSave = b;
    return (T) this;
  }

  @Override
  public T loadFrom(Files files, String fromDir) {
    try (DataFile file = new DataFile()) {
      // fromDir is joined to the name with no separator, so it must already end in one.
      file.setForReading(files.open(fromDir + fileName() + extension()));
      file.read(this);
    } catch (Exception e) {
      // Read failures are only logged: fromDir is still recorded and the partly read object is
      // returned.
      Logger.trace(e);
    }
    this.fromDir = fromDir;
    return (T) this;
  }

  @Override
  public boolean saveTo(Files files, String toDir, SavingStrategy strategy) {
    // JSON output always gets a .json extension, and any other strategy uses the entity's own
    // extension.
    String ext = strategy instanceof JsonSavingStrategy ? ".json" : extension();
    String fullName = fileName() + ext;
    // With safeSave, the data first goes to name + ext + '_' + a random token + '.tmp' in the same
    // directory.
    File file = FileUtils.fileFromURI(toDir + (safeSave ? fullName + "_" + Strings.randomToken(3) + ".tmp" : fullName));
    OutputStream output = files.write(file);
    boolean ok = output != null && strategy.saveTo(this, output);
    if (ok && safeSave) {
      // The temporary file is deleted only when the copy succeeds, and the result then reports the
      // copy.
      ok = FileUtils.copy(file, FileUtils.fileFromURI(toDir + fileName() + ext));
      if (ok) FileUtils.delete(file);
    }

    return ok;
  }

  @Override
  public void save() {
    // Nothing is saved unless the object was loaded from a non-empty directory.
    if (fromDir != null && !fromDir.isEmpty())
      saveTo(fromDir, BINARY_SAVING_STRATEGY);
  }

  public boolean saveTo(Files files, String toDir) {
    return saveTo(files, toDir, BINARY_SAVING_STRATEGY);
  }

  public boolean saveTo(String toDir) {
    return saveTo(toDir, BINARY_SAVING_STRATEGY);
  }

  public boolean saveTo(String dir, String name) {
    return saveTo(dir, name, BINARY_SAVING_STRATEGY);
  }

  @Override
  public void setFileName(String name) {
    fileName = name;
  }

  @Override
  public String fileName() {
    return fileName;
  }
}
