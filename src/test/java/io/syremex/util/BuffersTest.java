/*
 * Checks the Buffers helpers: direct buffers in native byte order, sizes counted in remaining
 * bytes, a remaining count that takes null, and copies from a stream, a byte array and an int
 * array into buffers at position 0.
 */
package io.syremex.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import org.junit.Test;

public class BuffersTest {
	@Test public void directBuffersSizesAndCopies() throws Exception {
		ByteBuffer b = Buffers.byteBuffer(8);
		assertTrue(b.isDirect());
		assertEquals(ByteOrder.nativeOrder(), b.order());
		FloatBuffer f = Buffers.floatBuffer(3);
		assertEquals(3, f.capacity());
		assertEquals(12, Buffers.size(f));
		f.put(1f);
		// After one put only two floats remain, so the size drops from 12 to 8 bytes.
		assertEquals(8, Buffers.size(f));
		assertEquals(5, Buffers.shortBuffer(5).capacity());
		assertEquals(40, Buffers.size(Buffers.longBuffer(5)));
		assertEquals(0, Buffers.remainingSafe(null));

		byte[] data = new byte[250_001];
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
		ByteBuffer read = Buffers.toByteBuffer(new ByteArrayInputStream(data));
		assertEquals(0, read.position());
		assertEquals(data.length, read.limit());
		assertEquals(ByteBuffer.wrap(data), read);
		// ByteBuffer equality compares the remaining contents, and 35, 42, 49 are data[5..7] of
		// the i * 7 pattern.
		assertEquals(ByteBuffer.wrap(data, 5, 3), Buffers.toByteBuffer(new byte[] {(byte) 35, (byte) 42, (byte) 49}));
		ByteBuffer ints = Buffers.toByteBuffer(new int[] {7, -1});
		assertEquals(-1, ints.asIntBuffer().get(1));
		assertEquals(8, ints.remaining());
	}
}
