package io.syremex.util;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.DoubleBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.nio.ShortBuffer;
import java.nio.channels.Channels;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.ReadableByteChannel;

/**
 * Useful operations for native buffers
 * ByteBuffer is dependent, other buffers like CharBuffer
 * are sharing the memory copy from the ByteBuffer
 */
public class Buffers {

    /**
     * Direct memory so native APIs can read the buffer. Native order so typed views write values
     * the way native code reads them.
     */
    public static ByteBuffer byteBuffer(int capacity) {
        return ByteBuffer.allocateDirect(capacity).order(ByteOrder.nativeOrder());
    }

    /**
     * Returns a fresh CharBuffer of the given precision
     *
     * @param numberOfChars The number of values
     * @return buffer The allocated buffer
     */
    public static CharBuffer charBuffer(int numberOfChars) {
        // Each helper shifts by the element size in bytes: 10 chars become 20 bytes and 10 longs
        // 80. Counts large enough to overflow int, for example above 268,435,455 longs, give a
        // negative capacity, which allocateDirect rejects.
        return byteBuffer(numberOfChars << 1).asCharBuffer();
    }

    /**
     * Returns a fresh ShortBuffer of the given precision
     *
     * @param numberOfShorts The number of short values
     * @return buffer The allocated buffer
     */
    public static ShortBuffer shortBuffer(int numberOfShorts) {
        return byteBuffer(numberOfShorts << 1).asShortBuffer();
    }

    /**
     * Returns a fresh IntBuffer of the given precision
     *
     * @param numberOfInts The number of int values
     * @return buffer The allocated buffer
     */
    public static IntBuffer intBuffer(int numberOfInts) {
        return byteBuffer(numberOfInts << 2).asIntBuffer();
    }

    /**
     * Returns a fresh FloatBuffer of the given precision
     *
     * @param numberOfFloats The number of float values
     * @return buffer The allocated buffer
     */
    public static FloatBuffer floatBuffer(int numberOfFloats) {
        return byteBuffer(numberOfFloats << 2).asFloatBuffer();
    }

    /**
     * Returns a fresh LongBuffer of the given precision
     *
     * @param numberOfLongs The number of long values
     * @return buffer The allocated buffer
     */
    public static LongBuffer longBuffer(int numberOfLongs) {
        return byteBuffer(numberOfLongs << 3).asLongBuffer();
    }

    /**
     * Returns a fresh DoubleBuffer of the given precision
     *
     * @param numberOfDoubles The number of double values
     * @return buffer The allocated buffer
     */
    public static DoubleBuffer doubleBuffer(int numberOfDoubles) {
        return byteBuffer(numberOfDoubles << 3).asDoubleBuffer();
    }


    /**
     * Returns the remaining values in a Buffer or 0 instead of a NullPointerException if null is met.
     *
     * @param buffer The buffer, a 'null' value is tolerant
     * @return The number of remaining slots on the Buffer if is not null, otherwise 0
     */
    public static int remainingSafe(Buffer buffer) {
        // remaining() is limit minus position, not capacity.
        return buffer == null ? 0 : buffer.remaining();
    }

    /**
     * Get the total number of remaining bytes in the buffer
     *
     * @param buffer A ByteBuffer, null references are not tolerant
     * @return The number of bytes of the buffer
     */
    public static int size(ByteBuffer buffer) {
        return buffer.remaining();
    }

    /**
     * Get the total number of remaining bytes in the buffer
     *
     * @param buffer A CharBuffer, null references are not tolerant
     * @return The number of bytes of the buffer
     */
    public static int size(CharBuffer buffer) {
        // Only the unread part between position and limit is counted, in bytes.
        return buffer.remaining() << 1;// Shift 1, 2bytes per character
    }


    /**
     * Get the total number of remaining bytes in the buffer
     *
     * @param buffer A ShortBuffer, null references are not tolerant
     * @return The number of bytes of the buffer
     */
    public static int size(ShortBuffer buffer) {
        return buffer.remaining() << 1;
    }

    /**
     * Get the total number of remaining bytes in the buffer
     *
     * @param buffer A IntBuffer, null references are not tolerant
     * @return The number of bytes of the buffer
     */
    public static int size(IntBuffer buffer) {
        return buffer.remaining() << 2; // Shift 2, 4bytes per value
    }

    /**
     * Get the total number of remaining bytes in the buffer
     *
     * @param buffer A FloatBuffer, null references are not tolerant
     * @return The number of bytes of the buffer
     */
    public static int size(FloatBuffer buffer) {
        return buffer.remaining() << 2; // Shift 2, 4bytes per value
    }

    /**
     * Get the total number of remaining bytes in the buffer
     *
     * @param buffer A LongBuffer, null references are not tolerant
     * @return The number of bytes of the buffer
     */
    public static int size(LongBuffer buffer) {
        return buffer.remaining() << 3;// Shift 3, 8bytes per value
    }

    /**
     * Get the total number of remaining bytes in the buffer
     *
     * @param buffer A DoubleBuffer, null references are not tolerant
     * @return The number of bytes of the buffer
     */
    public static int size(DoubleBuffer buffer) {
        return buffer.remaining() << 3;// Shift 3, 8bytes per value
    }


    public static InputStream resource(String pathToResource, Class<?> relativeClass) {
        // Relative paths resolve against the class's package. A missing resource yields null.
        return relativeClass.getResourceAsStream(pathToResource);
    }

    /**
     * @param inputStream The target InputStream
     * @return A ByteBuffer with the same content as the InputStream
     * @throws IOException If reading or closing the stream fails
     * @throws NonReadableChannelException If the channel cannot be read
     */
    public static ByteBuffer toByteBuffer(InputStream inputStream) throws IOException,
            NonReadableChannelException {
        ByteBuffer buffer = null;
        try (ReadableByteChannel reader = Channels.newChannel(inputStream)) {
            final int bufferSize = 100000;
            // Starts at 100000 bytes and doubles whenever full: 100000, 200000, 400000.
            buffer = byteBuffer(bufferSize);

            while (reader.read(buffer) != -1) {
                if (buffer.remaining() == 0) {// Move and copy
                    // The filled part is copied into a buffer twice as large. Reading then
                    // continues at the end of the copied data.
                    ByteBuffer buffer2 = byteBuffer(buffer.capacity() * 2);
                    buffer.flip();
                    buffer2.put(buffer);
                    buffer = buffer2;
                }
            }
        }
        inputStream.close();
        // After the flip, position is 0 and limit is the byte count read. Capacity may be larger.
        buffer.flip();
        return buffer;
    }


    /**
     * @param data The target binary data
     * @return A ByteBuffer with the same content and exact same length as data
     */
    public static ByteBuffer toByteBuffer(byte[] data) {
        ByteBuffer buffer = byteBuffer(data.length);
        buffer.clear();
        buffer.put(data);
        // Flipped so the buffer reads from 0 up to data.length.
        buffer.flip();
        return buffer;
    }

    public static ByteBuffer toByteBuffer(int[] data) {
        ByteBuffer buffer = byteBuffer(data.length * 4);
        // Writing through the int view leaves the byte buffer's position at 0 and its limit at
        // capacity, so no flip is needed. The view follows the buffer's native order.
        buffer.asIntBuffer().put(data);
        return buffer;
    }
}
