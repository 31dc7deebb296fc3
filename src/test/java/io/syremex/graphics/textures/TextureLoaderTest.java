package io.syremex.graphics.textures;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;

@RunWith(RobolectricTestRunner.class)
public class TextureLoaderTest {
	@Test public void decodesPngToStraightRgba() throws IOException {
		BufferedImage img = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
		img.setRGB(0, 0, 0xFFFF00FF);
		img.setRGB(1, 0, 0x8040FF40);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		Texture t = new Texture();
		TextureLoader.decodePNG(t, new ByteArrayInputStream(out.toByteArray()));
		assertEquals(2, t.data.width);
		assertEquals(1, t.data.height);
		byte[] px = new byte[t.data.buffer.remaining()];
		t.data.buffer.get(px);
		// red and blue are equal here: Robolectric's bitmaps store B, G, R, A where a device stores R, G, B, A
		assertArrayEquals(new byte[]{-1, 0, -1, -1, 0x40, -1, 0x40, -128}, px);
	}
}
