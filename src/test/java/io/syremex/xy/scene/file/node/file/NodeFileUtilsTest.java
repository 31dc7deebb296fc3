/*
 * Checks how scene texture slots are filled: setTexture puts one texture into a given slot and
 * reports through success, error and done callbacks, and NodeFileUtils.load brings in a node
 * file's textures and sprites. Sheets a to e are written before each test, and node files go
 * through a real save and load in a temporary folder.
 */
package io.syremex.xy.scene.file.node.file;

import static io.syremex.xy.scene.file.SceneAssetsUtils.*;
import static org.junit.Assert.*;

import io.syremex.app.AppManifest;
import io.syremex.collections.Array;
import io.syremex.graphics.textures.TextureRegion;
import io.syremex.math.geometry.Transform;
import io.syremex.xy.GameAssets;
import io.syremex.xy.TestScenes;
import io.syremex.xy.scene.file.SceneAssets;
import io.syremex.xy.scene.file.TextureDefinition;
import io.syremex.xy.sprites.Sprites;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NodeFileUtilsTest {
	private final GameAssets game = new GameAssets(null, new AppManifest());
	private final SceneAssets assets = new SceneAssets(null);
	private final List<Object> calls = new ArrayList<>();
	/**
	 * Holds the saved .node files, and JUnit removes it after each test.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Before public void files() throws Exception {
		// Each sheet has 2 frames of 8×4, so its texture is 16 pixels wide.
		for (String s : new String[]{"a", "b", "c", "d", "e"}) TestScenes.sprites(s, 2, 8, 4);
		assets.texturesNames.set(1, "");
		assets.set();
	}

	@After public void clean() { TestScenes.deleteAll(); }

	private void set(String name, int slot) {
		// Runs at once: success adds the TextureDefinition or null, error adds its message, and
		// done is added after either.
		setTexture(assets, game.texturesPath(), name, slot, calls::add, calls::add, () -> calls.add("done")).run();
	}

	/** Written to a .node file and read back, as the game's editor would hand it over. */
	private NodeFile nodeFile(String[] textures, String... sprites) throws Exception {
		NodeFile f = new NodeFile();
		f.setTextures(new Array<>());
		f.textures.add(textures);
		f.setSprites(new Array<>());
		f.sprites.add(sprites);
		ExternalNodeDefinition n = new ExternalNodeDefinition();
		n.name = n.uuid = "piece";
		n.local = new Transform();
		f.setNodeDefinition(n);
		String dir = tmp.getRoot().getPath() + "/";
		assertTrue(f.saveTo(dir, "piece"));
		f = new NodeFile().loadFrom(dir, "piece");
		assertEquals("piece", f.nodeDefinition.name);
		return f;
	}

	@Test public void loadsTexturesIntoFreeSlotsAndSprites() throws Exception {
		set("a.png", 2);
		TextureDefinition a = (TextureDefinition) calls.get(0);
		assertEquals(List.of(a, "done"), calls);
		assertEquals(2, a.renderIndex);
		assertEquals(16, a.texture.data.width);

		// b.png takes the lowest free slot, 0, while a.png, already in slot 2, is reused as the
		// same object.
		NodeFileUtils.load(assets, nodeFile(new String[]{"a.png", "b.png"}, "b", "c"), game);
		assertEquals("b.png", assets.texturesNames.get(0));
		assertEquals(a, assets.textures.get("a.png"));
		assertEquals(List.of(0, 2), List.of(assets.texturesList.get(0).renderIndex, assets.texturesList.get(1).renderIndex));
		// Two textures are required, two slots are still free, and 1 is the lowest free index.
		assertEquals(2, getRequiredTextures(assets));
		assertEquals(2, getFreeTextureSlots(assets));
		assertEquals(1, getFreeTextureIndex(assets));
		assertEquals(0, getTextureIndex(assets, "b.png"));
		assertEquals(-1, getTextureIndex(assets, "c.png"));

		Sprites b = assets.sprites.get("b");
		assertEquals(2, b.frames);
		// Frame 1 covers the right half of the 16-pixel sheet: u from 0.5 to 1, 8 wide.
		TextureRegion r = b.region(1);
		assertEquals(0.5f, r.u.x, 0);
		assertEquals(1f, r.u.y, 0);
		assertEquals(8, (int) r.size().width());
		assertNull("texture c.png is not in the scene", assets.sprites.get("c"));
	}

	@Test public void slotRules() throws Exception {
		set("a.png", 0);
		set("b.png", 2);
		calls.clear();
		set("a.png", 3);
		assertEquals(List.of("Texture 'a.png' is already in the list. Index: 3", "done"), calls);
		assertEquals("null", assets.texturesNames.get(3));

		TextureDefinition b = assets.textures.get("b.png");
		calls.clear();
		set("null", 2);
		assertEquals(Arrays.asList(null, "done"), calls);
		assertNull(assets.textures.get("b.png"));
		assertNull(b.texture);
		assertEquals(1, assets.texturesList.size());

		set("c.png", 1);
		set("d.png", 2);
		set("b.png", 3);
		// With slots 0 to 3 all taken, nothing is free.
		assertEquals(0, getFreeTextureSlots(assets));
		assertEquals(-1, getFreeTextureIndex(assets));
		// e.png finds no slot, so sprites are never built and the sprite map stays null.
		NodeFileUtils.load(assets, nodeFile(new String[]{"e.png", "a.png"}, "a"), game);
		assertEquals(-1, getTextureIndex(assets, "e.png"));
		assertNull("no sprites after a texture found no slot", assets.sprites);
	}

	@Test public void failedSlotRebuildIsAnErrorAndKeepsTheSlot() {
		SceneAssets fileOnly = new SceneAssets(null); // as read with fileOnly: set() not run
		// Without set(), the slot cannot be rebuilt: the error gets the message, done still
		// follows, and slot 2 is left as "null".
		setTexture(fileOnly, game.texturesPath(), "a.png", 2, calls::add, calls::add, () -> calls.add("done")).run();
		assertEquals(List.of("Texture 'a.png' could not be loaded. Index: 2", "done"), calls);
		assertEquals("null", fileOnly.texturesNames.get(2));
	}
}
