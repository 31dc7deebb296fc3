/*
 * Checks that FontFace copies a font file into the app cache under fonts/ plus its id, and builds
 * a Typeface whose family name is that id. The cached copy is kept when the source file later
 * changes.
 */
package io.syremex.text;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTypeface;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class FontFaceTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void copiesTheFontOnceThenUsesTheCache() throws Exception {
		byte[] arvo;
		try (InputStream in = getClass().getResourceAsStream("/fonts/Arvo-Regular.ttf")) {
			arvo = in.readAllBytes();
		}
		File source = tmp.newFile("face.ttf");
		Files.write(source.toPath(), arvo);
		FontFace face = new FontFace(source.getPath());
		// The cached copy is removed in finally, so a failed assertion does not leave it in the
		// cache.
		File cached = new File(io.syremex.app.Files.cache(), "fonts/" + face.id());
		try {
			assertTrue(face.id().endsWith(".ttf"));
			assertArrayEquals(arvo, Files.readAllBytes(cached.toPath()));
			ShadowTypeface typeface = Shadow.extract(face.get(12));
			assertEquals(face.id(), typeface.getFontDescription().getFamilyName());

			// Overwriting the source with three bytes changes neither the id nor the cached bytes,
			// so a second FontFace for the same path reuses the first copy.
			Files.write(source.toPath(), new byte[]{1, 2, 3});
			FontFace again = new FontFace(source.getPath());
			assertEquals(face.id(), again.id());
			assertArrayEquals(arvo, Files.readAllBytes(cached.toPath()));
			assertNotNull(again.get(20));
		} finally {
			cached.delete();
		}
		// a stream that does not know its size: available() is 0
		File sized = new File(io.syremex.app.Files.cache(), "fonts/" + new FontFace("/proc/version").id());
		// The cached copy must hold every byte of the file, as read back directly.
		assertArrayEquals(Files.readAllBytes(new File("/proc/version").toPath()), Files.readAllBytes(sized.toPath()));
		sized.delete();
	}
}
