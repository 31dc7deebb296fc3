/*
 * Static helpers that turn path strings into streams and files. A name may carry a scheme prefix:
 * getURISchema classifies it, and open, openRelative and fileFromURI dispatch on that code, strip
 * the prefix and resolve plain paths, classpath resources or http(s) URLs. systemPath converts
 * slashes to the platform separator. Failures are mostly logged and reported as null or false
 * instead of thrown, and DEFAULT_IMPL adapts these helpers to the Files interface.
 */
package io.syremex.files;

import io.syremex.api.Files;
import io.syremex.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.nio.file.StandardCopyOption;

/**
 * Utils for working with files. Includes loading utils.
 */
public class FileUtils {

  /**
   * A Files implementation backed by the local file system; it has no internal directory (null)
   * and ignores setInternalDir.
   */
  public static final Files DEFAULT_IMPL = new Files() {
    @Override
    public File internalDir() {
      return null;
    }

    @Override
    public void setInternalDir(String dir) {
    }

    @Override
    public OutputStream write(File file) {
      return FileUtils.write(file.getAbsolutePath());
    }

    @Override
    public OutputStream write(String dir, String name) {
      return FileUtils.write(dir + name);
    }

    @Override
    public OutputStream write(String dstPath) {
      return FileUtils.write(dstPath);
    }

    @Override
    public InputStream open(File file) {
      return FileUtils.open(file);
    }

    @Override
    public InputStream open(String dstPath) {
      return FileUtils.open(dstPath);
    }

    @Override
    public InputStream open(String fromDir, String fileName) {
      // Joins with '/' and then normalizes, so doubled separators collapse into one.
      return FileUtils.open(FileUtils.systemPath(fromDir + "/" + fileName));
    }
  };

  /**
   * Open file for reading.
   *
   * @param file file
   * @return input stream of opened file
   */
  public static InputStream open(File file) {
    try {
      return new FileInputStream(file);
    } catch (FileNotFoundException e) {
      Logger.trace("FileUtils.read " + file.getAbsolutePath(), e);
      // A missing or unreadable file gives null after logging.
      return null;
    }
  }

  public static InputStream open(String fromDir, String name) {
    try {
      // fromDir is prefixed as it stands, so it must already end with a separator.
      return new FileInputStream(new File(fromDir + FileUtils.systemPath(name)));
    } catch (FileNotFoundException e) {
      Logger.trace("FileUtils.read " + fromDir + name, e);
      return null;
    }
  }

  /**
   * Open file for writing.
   *
   * @param name name
   * @return output stream of opened file
   */
  public static OutputStream write(String name) {
    try {
      // Creates or truncates the file, and returns null when it cannot be opened.
      return new FileOutputStream(name);
    } catch (FileNotFoundException e) {
      Logger.trace("FileUtils.write " + name, e);
      return null;
    }
  }

  public static boolean writeFromStream(String name, InputStream input) {
    if (input == null) return false;
    // Both streams are closed on exit, including the caller's input, and bytes are copied one at a
    // time.
    try (input; OutputStream fos = new FileOutputStream(name)) {
      int i;

      while ((i = input.read()) != -1) {
        fos.write(i);
      }
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * @see ClassLoader#getResourceAsStream(String name)
   */
  public static InputStream resource(String name) {
    // Looks the name up on the class path and returns null if it is not found.
    return FileUtils.class.getClassLoader().getResourceAsStream(name);
  }

  private static InputStream resourceRelative(String fromDir, String name) {
    return open(fromDir, name);
  }

  /**
   * Load resource stream with resolving uri type
   *
   * @param name file name with uri
   * @return Input stream
   */
  public static InputStream open(String name) {
    int schema = getURISchema(name);
    if (schema == INVALID) {
      String systemPath = systemPath(name);
      return open(new File(systemPath));
    } else if (schema == SD) {
      String path = name.substring("SD://".length());
      return open(new File(path));
    } else if (schema == RES) {
      return resource(name.substring("RES://".length()));
    } else if (schema == JAR) {
      return resource(name.substring("JAR://".length()));
    } else if (schema == URL) {
      try {
        return new URL(name).openStream();
      } catch (Exception e) {
        Logger.trace("FileUtils.open[URL] " + name, e);
        return null;
      }
    }
    return null;
  }

  public static File fileFromURI(String name) {
    int schema = getURISchema(name);
    if (schema == SD) {
      return new File(name.substring("SD://".length()));
    } else if (schema == RES) {
      // A RES name found on the class path maps to the resource URL's path; if it is not found,
      // the whole name, prefix included, is normalized as a file path.
      URL resource = FileUtils.class.getClassLoader().getResource(name.substring("RES://".length()));
      return resource == null ? new File(systemPath(name)) : new File(resource.getFile());
    } else if (schema == URL) {
      try {
        return new File(new URL(name).getFile());
      } catch (Exception e) {
        // An unparsable URL is logged and falls through to the plain-path result below.
        Logger.trace("FileUtils.open[URL] " + name, e);
      }
    }
    // JAR and INVALID names also end here as normalized file paths.
    return new File(systemPath(name));
  }

  public static InputStream openRelative(String fromDir, String name) {
    int schema = getURISchema(name);
    if (schema == INVALID) {
      String systemPath = systemPath(name);
      return open(new File(systemPath));
    } else if (schema == SD) {
      String path = name.substring("SD://".length());
      return open(new File(path));
    } else if (schema == RES) {
      // Unlike open, a RES name here is looked up under fromDir on disk, not on the class path,
      // and a JAR name matches no branch and gives null.
      return resourceRelative(fromDir, name.substring("RES://".length()));
    } else if (schema == URL) {
      try {
        return new URL(name).openStream();
      } catch (Exception e) {
        Logger.trace("FileUtils.open[URL] " + name, e);
        return null;
      }
    }
    return null;
  }

  /**
   * Scheme codes returned by getURISchema.
   */
  public static final int INVALID = 0, RES = 1, SD = 2, URL = 3, JAR = 4;

  /**
   * Get uri type of file
   *
   * @param name uri (SD://path/file.ext)
   * @return invalid if uri is wrong
   */
  public static int getURISchema(String name) {
    if (name.length() < "JAR://".length()) return INVALID;

    String lowerCase = name.toLowerCase();

    char c0 = lowerCase.charAt(0);
    char c1 = lowerCase.charAt(1);
    char c2 = lowerCase.charAt(2);
    char c3 = lowerCase.charAt(3);
    char c4 = lowerCase.charAt(4);
    char c5 = lowerCase.charAt(5);

    if (c0 == 's' && c1 == 'd' && c2 == ':' && c3 == '/' && c4 == '/') {
      return SD;
    } else if (c0 == 'r' && c1 == 'e' && c2 == 's' && c3 == ':' && c4 == '/' && c5 == '/') {
      return RES;
    } else if (c0 == 'j' && c1 == 'a' && c2 == 'r' && c3 == ':' && c4 == '/' && c5 == '/') {
      return JAR;
    } else if (c0 == 'h' && c1 == 't' && c2 == 't' && c3 == 'p') {
      if (lowerCase.length() < 7) {
        return INVALID; // at this point http://
      }
      char c6 = lowerCase.charAt(6);

      if (c4 == ':' && c5 == '/' && c6 == '/') {
        return URL;
      } else if (lowerCase.length() < 8) {
        return INVALID; // at this point https://
      } else {
        char c7 = lowerCase.charAt(7);

        if (c4 == 's' && c5 == ':' && c6 == '/' && c7 == '/') {
          return URL;
        }
      }
    }
    return INVALID;
  }

  public static String getURIBody(String uri, int type) {
    switch (type) {
      case RES:
      case JAR:
        // The RES and JAR prefixes both have six characters, so either one is stripped the same
        // way.
        return uri.substring("RES://".length());
      case URL:
        boolean https = uri.toLowerCase().substring(0, 5).equals("https");
        return uri.substring(7 + (https ? 1 : 0));
    }

    return uri;
  }

  public static String getResourceName(String name) {
    // Drops the first six characters without checking what the prefix is.
    return name.substring("RES://".length());
  }

  /**
   * Convert into valid system path
   *
   * @param path path
   * @return cross platform path
   */
  public static String systemPath(String path) {
    if (path == null) return null;
    StringBuilder sb = new StringBuilder(path.length());
    char last = ' ';
    char[] chars = path.toCharArray();
    // A leading backslash, "/\" or "//" adds an extra separator so that the result starts with
    // two, and every other run of slashes becomes one separator. On Unix "//srv\\x" gives
    // "//srv/x" and "a\b//c" gives "a/b/c". The path must be non-empty, and a path starting with
    // '/' needs a second character, because both of the first two characters are read.
    if (chars[0] == '\\' || (chars[0] == '/' && chars[1] == '\\') || (chars[0] == '/' && chars[1] == '/'))
      sb.append(File.separatorChar);
    for (char c : chars) {
      if (c != '\\' && c != '/') {
        sb.append(c);
        last = c;
      } else if (last != File.separatorChar) {
        sb.append(File.separatorChar);
        last = File.separatorChar;
      }
    }
    return sb.toString();
  }

  /**
   * Get extension of file
   *
   * @param name file name
   * @return extension of file
   */
  public static String getExtension(String name) {
    int i = name.lastIndexOf('.');
    // A name with no dot, or with its only dot at index 0, gives ""; for example "Map.BIN" gives
    // "bin" and ".hidden" gives "".
    return i <= 0 ? "" : name.substring(i + 1).toLowerCase();
  }

  public static String addExtension(String name, String ext) {
    return name + "." + ext;
  }

  /**
   * Quit extension of file.
   */
  public static String quitExtension(String name, String ext) {
    // The suffix match ignores case. An ext starting with '.' removes just its own length,
    // otherwise one extra char is removed for the dot, so ("a.PNG","png") and ("a.png",".png")
    // both give "a".
    return name.toLowerCase().endsWith(ext.toLowerCase()) ? name.substring(0, name.length() - ext.length() - (ext.charAt(0) == '.' ? 0 : 1)) : name;
  }

  public static boolean deleteDirectory(String path) {
    try {
      File dir = new File(path);
      if (dir.exists()) {
        File[] files = dir.listFiles();
        if (null != files) {
          for (File file : files) {
            // Only direct children are removed and the directory itself stays. A non-empty
            // subdirectory throws DirectoryNotEmptyException, which is logged and returns false.
            java.nio.file.Files.deleteIfExists(file.toPath());
          }
          return true;
        }
      }
      // Also returns false when the path does not exist or cannot be listed.
      return false;
    } catch (IOException e) {
      Logger.trace(e);
      return false;
    }
  }

  public static boolean copy(File src, File dest) {
    try (FileChannel in = new FileInputStream(src).getChannel();
         FileChannel out = new FileOutputStream(dest).getChannel()) {
      // The destination is created or truncated first, and the whole source is transferred
      // starting at position 0.
      out.transferFrom(in, 0, in.size());
      return true;
    } catch (Exception e) {
      Logger.trace(e);
      return false;
    }
  }

  public static boolean copy(InputStream input, File dest) {
    try {
      // Overwrites an existing destination and leaves the input stream open for the caller.
      java.nio.file.Files.copy(input, dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
      return true;
    } catch (IOException e) {
      Logger.trace(e);
      return false;
    }
  }

  public static boolean delete(File file) {
    boolean deleted = false;
    try {
      // A missing file returns false, and delete errors are logged and also return false.
      if (!file.exists()) return false;
      deleted = java.nio.file.Files.deleteIfExists(file.toPath());
    } catch (IOException e) {
      Logger.trace(e);
    }
    return deleted;
  }

  public static boolean exists(String s) {
    return new File(systemPath(s)).exists();
  }

  public static OutputStream nullOutputStream() {
    // Discards every byte; Entity.getBytesSize uses it to count the serialized size without
    // storing the data.
    return new OutputStream() {
      @Override
      public void write(int b) throws IOException { }

      @Override
      public void write(byte b[]) throws IOException {
      }

      @Override
      public void write(byte b[], int off, int len) throws IOException {
      }

    };
  }
}
