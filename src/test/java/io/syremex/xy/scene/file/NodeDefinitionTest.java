/*
 * Writes node definitions, node files and component definitions through DataFile, reads them back
 * into fresh objects, and renders them as JSON with nanojson to check keys with org.json. Cases
 * cover a full tree with sprite, component fields, body and three fixture shapes; external nodes;
 * parts that are dropped or defaulted; an edge fixture followed by a sibling; a failing write; and
 * an older binary layout read into an EditorScene.
 */
package io.syremex.xy.scene.file;

import static org.junit.Assert.*;

import io.syremex.collections.Array;
import io.syremex.collections.Map;
import io.syremex.colors.RGBA;
import io.syremex.files.DataFile;
import com.grack.nanojson.JsonStringWriter;
import com.grack.nanojson.JsonWriter;
import io.syremex.math.geometry.Transform;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.physics.*;
import io.syremex.xy.scene.file.node.*;
import io.syremex.xy.scene.file.node.file.*;
import java.io.*;
import org.json.*;
import org.junit.Test;

public class NodeDefinitionTest {

	/**
	 * Fills the identity fields each test node needs: name, a uuid built from it, uuidHash as that
	 * uuid's hashCode, and a fresh Transform.
	 */
	static <T extends NodeDefinition> T node(T n, String name) {
		n.name = name; n.uuid = "uuid-" + name; n.uuidHash = n.uuid.hashCode(); n.local = new Transform();
		return n;
	}

	static <T extends NodeDefinition> T withFixture(T n, int type, Shape shape) {
		n.fixtureDefinition = new FixtureDefinition();
		n.fixtureDefinition.shapeType = type;
		n.fixtureDefinition.setShape(shape);
		return n;
	}

	/**
	 * Writes e into memory, then reads a second DataFile over those bytes into the given object
	 * and returns what read gives, typed by the caller; both DataFiles are closed by
	 * try-with-resources.
	 */
	static <T> T roundTrip(DataFile.Entity e, DataFile.Entity into) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (DataFile df = new DataFile()) { df.setForWriting(out).write(e); }
		try (DataFile df = new DataFile()) { return df.setForReading(new ByteArrayInputStream(out.toByteArray())).read(into); }
	}

	/**
	 * Writes e as a named value inside an indented object; with a null name the key is the class's
	 * simple name, as NodeDefinition below shows.
	 */
	static String json(DataFile.Entity e, String name) {
		JsonStringWriter w = JsonWriter.indent(" ").string().object();
		e.writeAsJson(w, name, true);
		return w.end().done();
	}

	static Array<NodeDefinition> children(NodeDefinition... nodes) {
		Array<NodeDefinition> a = new Array<>();
		for (NodeDefinition n : nodes) a.add(n);
		return a;
	}

	@Test public void nodeTreeRoundTripAndJson() throws Exception {
		NodeDefinition root = node(new NodeDefinition(), "root");
		root.groupId = 7; root.local.p.to(1, 2);
		// overrideDefaults is set so loop and colour survive; optionalPartsAndBranches shows loop
		// is dropped without it.
		root.spriteDefinition = new SpriteDefinition().setOverrideDefaults(true).setAnimate(true).setLoop(true).setColor(new RGBA(255, 0, 0, 0.5f));
		root.componentDefinition = new ComponentDefinition();
		root.componentDefinition.classNameReference = 1;
		root.componentDefinition.fields = new Map<>();
		// One field each of float, int, String and boolean.
		root.componentDefinition.fields.put("speed", 2.5f);
		root.componentDefinition.fields.put("lives", 3);
		root.componentDefinition.fields.put("name", "rosa");
		root.componentDefinition.fields.put("on", true);
		root.bodyDefinition = new BodyDefinition();
		root.bodyDefinition.type = BodyDefinition.BODY_TYPE_DYNAMIC;
		root.bodyDefinition.linearVelocity.to(1, -2);
		ShapeRectangle rect = new ShapeRectangle();
		rect.size.to(2, 3); rect.center.to(1, 1); rect.angle = 0.25f;
		ShapeCircle circle = new ShapeCircle();
		circle.radius = 4; circle.position.to(1, 0);
		ShapePolygon poly = new ShapePolygon(3);
		poly.addVertex(0, 0); poly.addVertex(1, 0); poly.addVertex(0, 1);
		root.children = children(withFixture(node(new NodeDefinition(), "r"), FixtureDefinition.SHAPE_RECTANGLE, rect),
			withFixture(node(new NodeDefinition(), "c"), FixtureDefinition.SHAPE_CIRCLE, circle),
			withFixture(node(new NodeDefinition(), "p"), FixtureDefinition.SHAPE_POLYGON, poly));
		// Only the polygon child is a sensor, and it reads back true.
		root.children.get(2).fixtureDefinition.sensor = true;

		// Read into a new NodeDefinition; shapes are compared with equals against the ones
		// written.
		NodeDefinition back = roundTrip(root, new NodeDefinition());
		assertEquals("root", back.name);
		assertEquals(7, back.groupId);
		assertEquals(new Vector(1, 2), back.local.p);
		assertTrue(back.spriteDefinition.isLooped());
		assertTrue(back.spriteDefinition.color.equals(255, 0, 0, 0.5f));
		assertEquals(2.5f, back.componentDefinition.fields.get("speed"));
		assertEquals(3, back.componentDefinition.fields.get("lives"));
		assertEquals("rosa", back.componentDefinition.fields.get("name"));
		assertEquals(true, back.componentDefinition.fields.get("on"));
		assertEquals(BodyDefinition.BODY_TYPE_DYNAMIC, back.bodyDefinition.type);
		assertEquals(new Vector(1, -2), back.bodyDefinition.linearVelocity);
		assertEquals(rect, back.children.get(0).fixtureDefinition.shape);
		assertEquals(circle, back.children.get(1).fixtureDefinition.shape);
		assertEquals(poly, back.children.get(2).fixtureDefinition.shape);
		assertTrue(back.children.get(2).fixtureDefinition.sensor);

		// The JSON lists lives first and speed fourth, typed float, which is not the order they
		// were put in.
		JSONObject j = new JSONObject(json(root, null)).getJSONObject("NodeDefinition");
		assertEquals(7, j.getInt("groupId"));
		assertEquals(2, j.getJSONObject("local").getJSONObject("p").getDouble("y"), 0);
		assertTrue(j.getJSONObject("spriteDefinition").getBoolean("loop"));
		JSONArray fields = j.getJSONObject("componentDefinition").getJSONArray("fields");
		assertEquals("lives", fields.getJSONObject(0).getString("name"));
		assertEquals("float", fields.getJSONObject(3).getString("type"));
		assertEquals(2.5, fields.getJSONObject(3).getDouble("value"), 0);
		JSONArray kids = j.getJSONArray("children");
		assertEquals(3, kids.getJSONObject(0).getJSONObject("fixtureDefinition").getJSONObject("ShapeRectangle").getJSONObject("size").getDouble("y"), 0);
		assertEquals(4, kids.getJSONObject(1).getJSONObject("fixtureDefinition").getJSONObject("ShapeCircle").getDouble("radius"), 0);
		// A polygon is written as an array of vertices; entry 2 is (0, 1).
		assertEquals(1, kids.getJSONObject(2).getJSONObject("fixtureDefinition").getJSONArray("ShapePolygon").getJSONObject(2).getDouble("y"), 0);
	}

	@Test public void externalNodeFileRoundTripAndJson() throws Exception {
		ExternalNodeDefinition root = node(new ExternalNodeDefinition(), "ext");
		ExternalSpriteDefinition sprite = new ExternalSpriteDefinition();
		sprite.spriteName = "hero";
		root.spriteDefinition = sprite;
		ExternalComponentDefinition comp = new ExternalComponentDefinition();
		comp.className = "co.x.Comp";
		comp.fields = new Map<>();
		comp.fields.put("speed", 1.5f);
		root.componentDefinition = comp;
		// The child's new ShapeCircle keeps its default radius, read back as 1.
		root.children = children(withFixture(node(new ExternalNodeDefinition(), "child"), FixtureDefinition.SHAPE_CIRCLE, new ShapeCircle()));
		NodeFile file = new NodeFile();
		file.setNodeDefinition(root);
		Array<String> sprites = new Array<>();
		sprites.add("heroes");
		file.setSprites(sprites);

		// textures was never set and reads back null; sprites keeps its one name.
		NodeFile back = roundTrip(file, new NodeFile());
		assertNull(back.textures);
		assertEquals("heroes", back.sprites.get(0));
		ExternalNodeDefinition n = back.nodeDefinition;
		assertEquals("hero", ((ExternalSpriteDefinition) n.spriteDefinition).spriteName);
		assertEquals("co.x.Comp", ((ExternalComponentDefinition) n.componentDefinition).className);
		assertEquals(1.5f, n.componentDefinition.fields.get("speed"));
		// Children of an external node read back as ExternalNodeDefinition.
		assertEquals(ExternalNodeDefinition.class, n.children.get(0).getClass());
		assertEquals(1f, n.children.get(0).fixtureDefinition.<ShapeCircle>getShape().radius, 0);

		JSONObject j = new JSONObject(json(root, "node")).getJSONObject("node");
		JSONObject c = j.getJSONObject("componentDefinition");
		assertEquals("co.x.Comp", c.getString("className"));
		assertEquals(1.5, c.getJSONArray("fields").getJSONObject(0).getDouble("value"), 0);
		assertEquals("child", j.getJSONArray("children").getJSONObject(0).getString("name"));
		// The external node's JSON has no version key.
		assertFalse(j.has("version"));
		assertEquals("hero", j.getJSONObject("spriteDefinition").getString("spriteName"));
	}

	@Test public void optionalPartsAndBranches() throws Exception {
		NodeDefinition n = node(new NodeDefinition(), "n");
		n.children = new Array<>();
		n.spriteDefinition = new SpriteDefinition().setLoop(true);
		n.componentDefinition = new ComponentDefinition();
		n.componentDefinition.fields = new Map<>();
		// A long field does not survive the round trip; only the int n is read back.
		n.componentDefinition.fields.put("big", 5L);
		n.componentDefinition.fields.put("n", 2);
		withFixture(n, FixtureDefinition.SHAPE_POLYGON, new ShapePolygon(2));
		NodeDefinition back = roundTrip(n, new NodeDefinition());
		// An unset groupId reads back as -1, an empty children array as null, and loop without
		// overrideDefaults as false.
		assertEquals(-1, back.groupId);
		assertNull(back.children);
		assertFalse(back.spriteDefinition.loop);
		assertEquals(1, back.componentDefinition.fields.size());
		assertEquals(2, back.componentDefinition.fields.get("n"));
		// A polygon with no vertices reads back with null vertices, and an absent body stays null.
		assertNull(back.fixtureDefinition.<ShapePolygon>getShape().vertices);
		assertNull(back.bodyDefinition);

		// With overrideDefaults, frame 4 is kept and the sprite reads back as not animated; a null
		// shape stays null.
		n.spriteDefinition.setOverrideDefaults(true).setRegionFromFrame(4);
		n.fixtureDefinition.setShape(null);
		back = roundTrip(n, new NodeDefinition());
		assertEquals(4, back.spriteDefinition.frameIndex());
		assertFalse(back.spriteDefinition.isAnimated());
		assertNull(back.fixtureDefinition.shape);
		assertEquals(-1, new JSONObject(json(n, null)).getJSONObject("NodeDefinition").getInt("groupId"));
		ExternalComponentDefinition bare = new ExternalComponentDefinition();
		bare.className = "co.x.Bare";
		// A component definition whose fields were never set still writes an empty fields array.
		assertEquals(0, new JSONObject(json(bare, "c")).getJSONObject("c").getJSONArray("fields").length());
	}

	@Test public void polygonVerticesAndEdgeFixtureRoundTrip() throws Exception {
		ShapePolygon poly = new ShapePolygon(2);
		poly.addVertex(0, 0); poly.addVertex(5, 0);
		// After two addVertex calls the vertices list and verticesDirect must hold the same
		// values.
		assertArrayEquals(poly.vertices.toArray(), poly.verticesDirect);
		NodeDefinition root = node(new NodeDefinition(), "root");
		// after follows the edge node, so reading its name back shows the edge's data was read in
		// full.
		root.children = children(withFixture(node(new NodeDefinition(), "edge"), FixtureDefinition.SHAPE_EDGE, poly), node(new NodeDefinition(), "after"));
		NodeDefinition back = roundTrip(root, new NodeDefinition());
		assertEquals(FixtureDefinition.SHAPE_EDGE, back.children.get(0).fixtureDefinition.shapeType);
		assertEquals("after", back.children.get(1).name);
	}

	@Test public void componentFieldWriteFailureIsThrown() {
		ComponentDefinition c = new ComponentDefinition();
		c.fields = new Map<>();
		c.fields.put("lives", 3);
		// Accepts six bytes and throws on the seventh, so writing c fails partway and the
		// IOException must reach the caller.
		OutputStream full = new OutputStream() {
			int n;
			@Override public void write(int b) throws IOException { if (++n > 6) throw new IOException("disk full"); }
		};
		assertThrows(IOException.class, () -> new DataFile().setForWriting(full).write(c));
	}

	@Test public void oldLayoutTreeWithComponentReadsIntoEditorScene() throws Exception {
		NodeDefinition root = node(new NodeDefinition(), "old");
		root.componentDefinition = new ComponentDefinition();
		root.componentDefinition.classNameReference = 0;
		// The old layout is built by hand: int 9, int 2, a WorldDefinition, then the root, whose
		// component points at class name index 0.
		byte[] old = io.syremex.xy.TestScenes.bytes(d -> { d.writeInt(9); d.writeInt(2); d.write(new WorldDefinition()); d.write(root); });
		SceneFile file = new SceneFile("old", null);
		file.assets().classesNames = new Array<>();
		file.assets().classesNames.add("co.x.Comp");
		// read_v7 takes the class name from classesNames, which is why that list is filled first,
		// and puts the leading 9 into rendering.renderQuads.
		io.syremex.xy.scene.EditorScene scene = file.sceneTreeDefinition().read_v7(new DataFile().setForReading(new ByteArrayInputStream(old)));
		assertEquals("co.x.Comp", scene.root().component().getClassName());
		assertEquals(9, file.settings().rendering.renderQuads);
	}
}
