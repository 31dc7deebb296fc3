/*
 * Declares a data entity that is bound to a file name and can be loaded and saved. The default
 * overloads set the name when one is given, then route to the abstract loadFrom and saveTo, using
 * FileUtils.DEFAULT_IMPL when no Files is passed.
 */
package io.syremex.files;

import io.syremex.api.Files;

import java.io.File;

public interface AssetFile<T> extends DataFile.Entity {

  default T loadFrom(String fromDir) {
    return loadFrom(FileUtils.DEFAULT_IMPL, fromDir);
  }

  default T loadFrom(String fromDir, String name) {
    setFileName(name);
    return loadFrom(FileUtils.DEFAULT_IMPL, fromDir);
  }

  default T loadFrom(Files files, String fromDir, String name) {
    setFileName(name);
    return loadFrom(files, fromDir);
  }

  default boolean saveTo(String toDir, SavingStrategy strategy) {
    return saveTo(FileUtils.DEFAULT_IMPL, toDir, strategy);
  }

  default boolean saveTo(String toDir, String name, SavingStrategy strategy) {
    setFileName(name);
    return saveTo(toDir, strategy);
  }

  /**
   * Joins the directory, name and extension with '/' and normalizes them through systemPath, so a
   * trailing slash on dir merges into one separator.
   */
  default boolean exists(String dir) {
    return new File(FileUtils.systemPath(dir + "/" + fileName() + extension())).exists();
  }

  String fileName();

  void setFileName(String name);

  T loadFrom(Files files, String fromDir);

  boolean saveTo(Files files, String toDir, SavingStrategy strategy);

  void save();
}
