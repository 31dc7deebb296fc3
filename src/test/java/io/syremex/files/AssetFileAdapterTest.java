package io.syremex.files;

import static org.junit.Assert.*;

import io.syremex.collections.Array;
import com.grack.nanojson.JsonStringWriter;
import io.syremex.math.geometry.Transform;
import io.syremex.xy.scene.file.node.file.ExternalNodeDefinition;
import io.syremex.xy.scene.file.node.file.NodeFile;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AssetFileAdapterTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	static NodeFile nodeFile(String nodeName) {
		NodeFile f = new NodeFile() {
			@Override public void writeAsJson(JsonStringWriter w, String name, boolean root) {
				nodeDefinition.writeAsJson(w, "node", true);
			}
		};
		ExternalNodeDefinition n = new ExternalNodeDefinition();
		// uuidHash is set from the uuid's own hashCode so the two agree.
		n.name = nodeName; n.uuid = "u-" + nodeName; n.uuidHash = n.uuid.hashCode(); n.local = new Transform();
		f.setNodeDefinition(n);
		Array<String> textures = new Array<>(); textures.add("t.png");
		f.setTextures(textures);
		return f;
	}

	@Test public void savesAndLoadsBinaryJsonAndSafe() throws Exception {
		String dir = tmp.getRoot().getPath() + "/";
		assertTrue(nodeFile("a").saveTo(dir, "plain"));
		// Safe saving leaves only safe.node behind, as the listing below checks.
		assertTrue(nodeFile("b").safeSave(true).saveTo(dir, "safe"));
		assertTrue(nodeFile("c").saveTo(dir, "doc", AssetFileAdapter.JSON_SAVING_STRATEGY));
		// Sorted because File.list gives no set order.
		assertEquals(Arrays.asList("doc.json", "plain.node", "safe.node"), sorted(tmp.getRoot().list()));

		NodeFile plain = new NodeFile().loadFrom(dir, "plain");
		assertEquals("a", plain.nodeDefinition.name);
		assertEquals("t.png", plain.textures.get(0));
		assertNull(plain.sprites);
		assertEquals("b", new NodeFile().loadFrom(dir, "safe").nodeDefinition.name);
		String json = Files.readString(new File(dir, "doc.json").toPath());
		// The json is passed as the message so a failure prints it.
		assertTrue(json, json.startsWith("{\n  \"node\":{") && json.contains("\"name\":\"c\"") && json.endsWith("}"));

		assertTrue(nodeFile("e").safeSave(true).saveTo("sd://" + dir, "sd"));
		assertEquals("e", new NodeFile().loadFrom(dir, "sd").nodeDefinition.name);
		// A directory that does not exist makes saveTo return false instead of throwing.
		assertFalse(nodeFile("f").saveTo(dir + "none/", "f"));
		// SequenceInputStream hands back one inner stream's bytes per read, so readBytes must keep
		// reading until it has both bytes.
		try (DataFile d = new DataFile().setForReading(new SequenceInputStream(new ByteArrayInputStream(new byte[] {1}), new ByteArrayInputStream(new byte[] {2})))) {
			assertArrayEquals(new byte[] {1, 2}, d.readBytes(2));
		}
	}

	@Test public void refusesWrongSignatureAndSaveGoesBackToLoadDir() throws Exception {
		String dir = tmp.getRoot().getPath() + "/";
		try (DataFile df = new DataFile(dir + "bad.node")) {
			// A file holding only this signature and one int fails to load, leaving every field
			// null.
			df.writeSignature("SN20");
			df.writeInt(1);
		}
		NodeFile bad = new NodeFile().loadFrom(dir, "bad");
		assertNull(bad.nodeDefinition);
		assertNull(bad.textures);

		// Loading a missing name still keeps the name and directory, which save() then writes to.
		NodeFile missing = new NodeFile().loadFrom(dir, "later");
		assertEquals("later", missing.fileName());
		missing.setNodeDefinition(nodeFile("d").nodeDefinition);
		missing.save();
		assertTrue(missing.exists(dir));
		assertEquals("d", new NodeFile().loadFrom(dir, "later").nodeDefinition.name);
	}

	static java.util.List<String> sorted(String[] names) {
		Arrays.sort(names);
		return Arrays.asList(names);
	}
}
