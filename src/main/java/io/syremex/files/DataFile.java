/*
 * Wraps one DataInputStream or DataOutputStream and exposes typed big-endian reads and writes that
 * Entity implementations use to serialize themselves. A stream is either handed in with
 * setForReading or setForWriting or, when the constructor got a path, opened lazily on the first
 * read or write call. Each direction can be set only once per instance. read(Entity) and
 * write(Entity) call back into the entity, and close() releases the stream, so instances suit
 * try-with-resources.
 */
package io.syremex.files;

import com.grack.nanojson.JsonStringWriter;
import io.syremex.log.Logger;
import io.syremex.util.Classes;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;

public class DataFile implements AutoCloseable {
  private DataInputStream fis;
  private DataOutputStream fos;
  /**
   * Path or URI used only for lazy opening and in the signature error message; null means the
   * streams must be supplied.
   */
  private final String file;

  public DataFile() {
    this(null);
  }

  public DataFile(String file) {
    this.file = file;
  }

  public void setForWriting() throws FileNotFoundException {
    if (file != null) {
      setForWriting(new FileOutputStream(FileUtils.fileFromURI(file)));
    } else {
      throw new RuntimeException("output file not specified");
    }
  }

  public void setForReading() throws FileNotFoundException {
    if (file != null) {
      setForReading(new FileInputStream(FileUtils.fileFromURI(file)));
    } else {
      throw new RuntimeException("input file not specified");
    }
  }

  public DataFile setForWriting(OutputStream output) throws AlreadySetException {
    // A second call throws AlreadySetException instead of replacing the stream.
    if (fos == null) fos = new DataOutputStream(output);
    else
      throw new AlreadySetException("WRITE");
    return this;
  }

  public DataFile setForReading(InputStream input) throws AlreadySetException {
    if (fis == null) fis = new DataInputStream(input);
    else
      throw new AlreadySetException("READ");
    return this;
  }

  @Override
  public void close() {
    // Only one stream is closed: the output if it is set, otherwise the input. Flush and close
    // errors are logged, not thrown.
    if (fos != null) {
      try {
        fos.flush();
      } catch (IOException e) {
        Logger.trace("couldn't flush output stream", e);
      }
      try {
        fos.close();
      } catch (IOException e) {
        Logger.trace("error closing output stream", e);
      }
    } else if (fis != null) {
      try {
        fis.close();
      } catch (IOException e) {
        Logger.trace("error closing input stream", e);
      }
    }
  }

  /**
   * Opens the constructor path on demand; with no path and no stream this throws RuntimeException.
   */
  private void checkAndSetMode(boolean reading) throws FileNotFoundException {
    if (reading) {
      if (fis == null) setForReading();
    } else {
      if (fos == null) setForWriting();
    }
  }

  /**
   * Check the file signature.
   *
   * @param signature expected signature
   * @return true if signature is ok
   * @throws WrongFileSignature if signature is invalid
   */
  public final boolean checkSignature(String signature) throws IOException, WrongFileSignature {
    checkAndSetMode(true);
    char[] buf = signature.toCharArray();
    for (int i = 0; i < buf.length; i++) {
      // Each expected char consumes two bytes, matching writeSignature, so "AB" reads 4 bytes. An
      // early end of stream throws EOFException.
      if (buf[i] != fis.readChar())
        throw new WrongFileSignature("Unknown file signature in file: " + file);
    }
    return true;
  }

  public final int skip(int bytes) throws IOException {
    checkAndSetMode(true);
    // Returns the count actually skipped, which can be less than requested at the end of the
    // stream.
    return fis.skipBytes(bytes);
  }

  public final String readString() throws IOException {
    checkAndSetMode(true);
    // Reads the length-prefixed modified UTF-8 form that writeUTF produces.
    return fis.readUTF();
  }

  public final boolean readBoolean() throws IOException {
    checkAndSetMode(true);
    return fis.readBoolean();
  }

  public final float readFloat() throws IOException {
    checkAndSetMode(true);
    return fis.readFloat();
  }

  public final int readInt() throws IOException {
    checkAndSetMode(true);
    return fis.readInt();
  }

  public final long readLong() throws IOException {
    checkAndSetMode(true);
    return fis.readLong();
  }

  public final byte readByte() throws IOException {
    checkAndSetMode(true);
    return fis.readByte();
  }

  public final short readShort() throws IOException {
    checkAndSetMode(true);
    return fis.readShort();
  }

  public final char readChar() throws IOException {
    checkAndSetMode(true);
    return fis.readChar();
  }

  public final byte[] readBytes(int len) throws IOException {
    checkAndSetMode(true);
    byte[] bytes = new byte[len];
    // readFully throws EOFException if fewer than len bytes remain, and a negative len fails when
    // the array is created.
    fis.readFully(bytes, 0, len);
    return bytes;
  }

  public final <T> T read(Entity entity) throws IOException {
    checkAndSetMode(true);
    entity.read(this);
    // Returns the same object cast to the caller's type; a wrong target type fails with
    // ClassCastException at the call site.
    return (T) entity;
  }

  public final void writeSignature(String signature) throws IOException {
    checkAndSetMode(false);
    char[] buf = signature.toCharArray();
    for (int i = 0; i < buf.length; i++) {
      // Writes two bytes per char with no length prefix, so the reader must know the signature's
      // length.
      fos.writeChar(buf[i]);
    }
  }

  public final void writeUTF(String string) throws IOException {
    checkAndSetMode(false);
    // The encoded string must fit in 65535 bytes, or UTFDataFormatException is thrown.
    fos.writeUTF(string);
  }

  public final boolean writeBoolean(boolean v) throws IOException {
    checkAndSetMode(false);
    fos.writeBoolean(v);
    // Returns the value so that a flag can be written and tested in one expression.
    return v;
  }

  public final void writeFloat(float v) throws IOException {
    checkAndSetMode(false);
    fos.writeFloat(v);
  }

  public final void writeLong(long v) throws IOException {
    checkAndSetMode(false);
    fos.writeLong(v);
  }

  public final void writeInt(int v) throws IOException {
    checkAndSetMode(false);
    fos.writeInt(v);
  }

  public final void writeByte(byte v) throws IOException {
    checkAndSetMode(false);
    fos.writeByte(v);
  }

  public final void writeShort(short v) throws IOException {
    checkAndSetMode(false);
    fos.writeShort(v);
  }

  public final void writeChar(char v) throws IOException {
    checkAndSetMode(false);
    fos.writeChar(v);
  }

  public final void write(byte[] b) throws IOException {
    checkAndSetMode(false);
    // Writes raw bytes with no length prefix; null writes nothing.
    if (b != null) fos.write(b);
  }

  public final void write(Entity entity) throws IOException {
    checkAndSetMode(false);
    entity.write(this);
  }

  public final int size() {
    // Counts the bytes written so far through this instance, and is 0 when not in write mode;
    // Entity.getBytesSize relies on it.
    return fos != null ? fos.size() : 0;
  }

  public final byte[] encodeString(String s) {
    if (s == null) return null;
    // Gives the Base64 of the string's platform-default bytes when java.util.Base64 is available,
    // else the raw bytes; for example "hi" becomes the bytes of "aGk=".
    if (Classes.isPresent("java.util.Base64"))
      return Base64.getEncoder().encode(s.getBytes());
    else return s.getBytes();
  }

  public final String decodeString(String s) {
    // Reverses encodeString, but null gives "" rather than null.
    if (s == null) return "";
    if (Classes.isPresent("java.util.Base64"))
      return new String(Base64.getDecoder().decode(s));
    else return s;
  }

  /**
   * This exception indicates that DataFile has already been set for reading or writing and user
   * tries to set one again.
   */
  public static class AlreadySetException extends RuntimeException {
    AlreadySetException(String mode) {
      super("Already set to \"" + mode + "\"");
    }
  }

  /**
   * Entity is used to save objects as a binary files with some constant signature, so its easier
   * when you reading or writing custom data.
   *
   * @see DataFile
   */
  public interface Entity {

    default String signature() {
      // Defaults to the fully qualified class name.
      return this.getClass().getName();
    }

    default int version() {
      return 0;
    }

    default int getBytesSize() {
      // Measures the serialized size by writing to a discarding stream and reading the byte
      // counter. An IOException stops the write, and the bytes counted up to that point are
      // returned.
      DataFile file = new DataFile();
      file.setForWriting(FileUtils.nullOutputStream());
      try {
        write(file);
      } catch (IOException e) { }
      int size = file.size();
      file.close();
      return size;
    }

    /**
     * Writes nothing by default, so JsonSavingStrategy produces an empty root object unless this
     * is overridden.
     */
    default void writeAsJson(JsonStringWriter writer, String name, boolean named) { }

    default String extension() {
      return null;
    }

    static String getJsonObjectNameOrDefault(String name, Entity entity) {
      // A null name falls back to the simple class name.
      return name == null ? entity.getClass().getSimpleName() : name;
    }

    void read(DataFile file) throws IOException;

    void write(DataFile file) throws IOException;
  }

  public static class WrongFileSignature extends Exception {
    public WrongFileSignature(String message) {
      super(message);
    }
  }
}
