package io.syremex.files;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static String read(InputStream in) throws Exception {
		// try (in) closes the stream after reading, even when reading fails.
		try (in) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
	}

	@Test public void opensEveryKindOfPath() throws Exception {
		File f = tmp.newFile("a.txt");
		Files.writeString(f.toPath(), "plain");
		assertEquals("plain", read(FileUtils.open(f.getPath())));
		// The sd prefix is matched regardless of case and stripped to the plain path.
		assertEquals("plain", read(FileUtils.open("SD://" + f.getPath())));
		assertEquals(f, FileUtils.fileFromURI("sd://" + f.getPath()));
		assertNull(FileUtils.open(f.getPath() + ".missing"));

		byte[] cls = FileUtils.class.getResourceAsStream("FileUtils.class").readAllBytes();
		assertArrayEquals(cls, FileUtils.open("res://io/syremex/files/FileUtils.class").readAllBytes());
		assertArrayEquals(cls, FileUtils.open("JAR://io/syremex/files/FileUtils.class").readAllBytes());
		assertTrue(FileUtils.fileFromURI("res://io/syremex/files/FileUtils.class").isFile());
		assertNull(FileUtils.open("res://no/such.file"));

		// Port 0 lets the system pick a free port, read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/x", ex -> {
			byte[] body = ("got " + ex.getRequestURI()).getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			assertEquals("got /x/y.txt", read(FileUtils.open("http://127.0.0.1:" + server.getAddress().getPort() + "/x/y.txt")));
		} finally {
			server.stop(0);
		}
		// For an http URL, fileFromURI keeps only the path, dropping the host.
		assertEquals(new File("/dir/b.bin"), FileUtils.fileFromURI("https://example.org/dir/b.bin"));
	}

	@Test public void schemasAndBodies() {
		assertEquals(FileUtils.RES, FileUtils.getURISchema("Res://a"));
		assertEquals(FileUtils.SD, FileUtils.getURISchema("sd://a"));
		assertEquals(FileUtils.JAR, FileUtils.getURISchema("jar://a"));
		assertEquals(FileUtils.URL, FileUtils.getURISchema("HTTP://a"));
		// A schema needs the full "://": one slash, a bare colon or an unknown name gives INVALID.
		assertEquals(FileUtils.INVALID, FileUtils.getURISchema("res:/"));
		assertEquals(FileUtils.INVALID, FileUtils.getURISchema("https:"));
		assertEquals(FileUtils.INVALID, FileUtils.getURISchema("httpx://a"));
		assertEquals("x.org/a", FileUtils.getURIBody("https://x.org/a", FileUtils.URL));
		assertEquals("p/q", FileUtils.getURIBody("res://p/q", FileUtils.RES));
	}

	@Test public void copiesDeletesAndNamesFiles() throws Exception {
		File src = tmp.newFile("src.bin"), dst = new File(tmp.getRoot(), "dst.bin");
		Files.writeString(src.toPath(), "data");
		assertTrue(FileUtils.copy(src, dst));
		assertEquals("data", Files.readString(dst.toPath()));
		assertTrue(FileUtils.copy(new ByteArrayInputStream("new".getBytes()), dst));
		assertEquals("new", Files.readString(dst.toPath()));
		// Copying from a missing source returns false; deleting twice returns false the second
		// time.
		assertFalse(FileUtils.copy(new File(tmp.getRoot(), "none"), dst));
		assertTrue(FileUtils.delete(dst));
		assertFalse(FileUtils.delete(dst));

		String root = tmp.getRoot().getPath() + "/";
		assertEquals("data", read(FileUtils.openRelative(root, "res://src.bin")));
		assertEquals("data", read(FileUtils.DEFAULT_IMPL.open(root, "src.bin")));

		// The extension comes from after the last dot of the name only, lowercased; the dot in the
		// directory is ignored.
		assertEquals("png", FileUtils.getExtension("dir.v2/Map.PNG"));
		// A leading dot alone is no extension.
		assertEquals("", FileUtils.getExtension(".hidden"));
		assertEquals("map.bin", FileUtils.addExtension("map", "bin"));
		// Matching ignores case and the dot is optional; a different extension is left in place.
		assertEquals("map", FileUtils.quitExtension("map.BIN", "bin"));
		assertEquals("map", FileUtils.quitExtension("map.bin", ".bin"));
		assertEquals("map.png", FileUtils.quitExtension("map.png", "bin"));

		char s = File.separatorChar;
		// Slashes and backslashes alike become the platform separator and runs collapse to one; a
		// leading one stays.
		assertEquals(s + "ab" + s + "c" + s + "d", FileUtils.systemPath("/ab//c\\d"));
		assertEquals("ab" + s + "c", FileUtils.systemPath("ab\\\\c"));
		assertEquals("a" + s + "b", FileUtils.systemPath("a/b"));
	}
}
