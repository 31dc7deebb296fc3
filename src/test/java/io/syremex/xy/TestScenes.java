package io.syremex.xy;

import android.view.MotionEvent;
import io.syremex.app.AppActivity;
import io.syremex.app.Canvas;
import io.syremex.app.GameActivity;
import io.syremex.collections.Array;
import io.syremex.collections.Map;
import io.syremex.colors.RGB;
import io.syremex.files.DataFile;
import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Transform;
import io.syremex.xy.physics.*;
import io.syremex.xy.scene.file.*;
import io.syremex.xy.scene.file.node.*;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.util.*;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Writes small scenes, sprites and textures into the test class path root (res://scenes/ etc.); starts the game. */
public final class TestScenes {
	private static final Set<File> written = new LinkedHashSet<>();
	public static ActivityController<GameActivity> activity;
	public static Canvas canvas;

	/** Under Robolectric: GameActivity set up, surface created, changed to w x h, then frames frames. */
	public static GameInstance start(int w, int h, int frames) throws Exception {
		activity = Robolectric.buildActivity(GameActivity.class).setup();
		canvas = activity.get().findViewById(io.syremex.firebase.R.id.syremex_view);
		canvas.onSurfaceCreated(null, null);
		canvas.onSurfaceChanged(null, w, h);
		frames(frames);
		java.lang.reflect.Field app = AppActivity.class.getDeclaredField("app");
		app.setAccessible(true);
		return (GameInstance) app.get(activity.get());
	}

	/** As start, but no frame: only the queued switch to "menu" runs, so nothing has stepped yet. */
	public static GameInstance startStill(int w, int h) throws Exception {
		GameInstance game = start(w, h, 0);
		game.queue.next();
		return game;
	}

	public static void frames(int n) {
		while (n-- > 0) canvas.onDrawFrame(null);
	}

	/** A touch (MotionEvent action at view pixels, y down) handed to the canvas, then a frame. */
	public static void touch(int action, float x, float y) {
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		frames(1);
	}

	public interface Section { void write(DataFile d) throws IOException; }

	public static Node node(String name, float x, float y, Node... children) {
		return new Node(name, x, y, children);
	}

	public static final class Node {
		public final NodeDefinition def = new NodeDefinition();
		final List<Node> all = new ArrayList<>();
		String className, sprite;

		Node(String name, float x, float y, Node[] children) {
			def.name = def.uuid = name;
			def.uuidHash = name.hashCode();
			def.local = new Transform();
			def.local.p.to(x, y);
			all.add(this);
			def.children = new Array<>(children.length);
			for (Node c : children) {
				def.children.add(c.def);
				all.addAll(c.all);
			}
		}

		public Node disabled() { def.isDisabled = true; return this; }

		/** type: a Class or a class name; fields: name, value, ... (String, Float, Integer or Boolean values). */
		public Node component(Object type, Object... fields) {
			className = type instanceof Class ? ((Class<?>) type).getName() : (String) type;
			ComponentDefinition c = def.componentDefinition = new ComponentDefinition();
			c.fields = new Map<>(fields.length + 1);
			for (int i = 0; i < fields.length; i += 2) c.fields.put((String) fields[i], fields[i + 1]);
			return this;
		}

		public Node body(boolean dynamic, boolean receiveCollisions) {
			BodyDefinition b = def.bodyDefinition = new BodyDefinition();
			b.type = dynamic ? BodyDefinition.BODY_TYPE_DYNAMIC : BodyDefinition.BODY_TYPE_STATIC;
			b.receiveCollisions = receiveCollisions;
			return this;
		}

		/** Box of full size w x h (node units) centred on the node. */
		public Node box(float w, float h, boolean sensor) {
			ShapeRectangle r = new ShapeRectangle();
			r.size.to(w, h);
			return fixture(FixtureDefinition.SHAPE_RECTANGLE, r, sensor);
		}

		public Node circle(float radius, boolean sensor) {
			ShapeCircle c = new ShapeCircle();
			c.radius = radius;
			return fixture(FixtureDefinition.SHAPE_CIRCLE, c, sensor);
		}

		private Node fixture(int type, Shape shape, boolean sensor) {
			FixtureDefinition f = def.fixtureDefinition = new FixtureDefinition();
			f.shapeType = type;
			f.shape = shape;
			f.sensor = sensor;
			return this;
		}

		/** Sprite written by sprites(name, ...). */
		public Node sprite(String name) {
			sprite = name;
			def.spriteDefinition = new SpriteDefinition();
			return this;
		}
	}

	public static File root() { return new File(TestScenes.class.getResource("/").getPath()); }

	/** scenes/sceneName.scene in SceneFile's layout; world null means none. */
	public static File write(String sceneName, WorldDefinition world, Node root) throws IOException {
		List<Node> all = root.all;
		Array<String> classes = new Array<>(), sprites = new Array<>(), textures = new Array<>();
		for (Node n : all) {
			if (n.className != null) n.def.componentDefinition.classNameReference = index(classes, n.className);
			if (n.sprite == null) continue;
			n.def.spriteDefinition.spriteNameReference = index(sprites, n.sprite);
			n.def.spriteDefinition.textureIndex = index(textures, n.sprite + ".png");
		}
		return save("scenes/" + sceneName + ".scene", d -> {
			d.writeSignature("%SSF");
			d.writeInt(1); // header: version, time, 3 sizes (unused)
			d.writeLong(0);
			for (int i = 0; i < 3; i++) d.writeInt(0);
			d.writeInt(4); // assets: texture slots, sprites, classes
			for (int i = 0; i < 4; i++) d.writeUTF(i < textures.size() ? textures.get(i) : "null");
			for (Array<String> names : List.of(sprites, classes)) {
				d.writeInt(names.size());
				for (String s : names) d.writeUTF(s);
			}
			d.writeUTF(""); // settings: seed, size, loop, rendering, world
			for (DataFile.Entity e : List.of(new Size(1280, 720), new Loop(), new RGB(0, 0, 0))) d.write(e);
			d.writeBoolean(true);
			d.writeInt(all.size()); // max quads
			d.writeInt(textures.size());
			if (d.writeBoolean(world != null)) d.write(world);
			d.writeInt(all.size()); // tree
			d.write(root.def);
		});
	}

	/** sprites/name.sprites: frames regions of w x h in textures/name.png (and its .png.atlas). */
	public static void sprites(String name, int frames, int w, int h) throws IOException {
		ImageIO.write(new BufferedImage(w * frames, h, BufferedImage.TYPE_INT_ARGB), "png", file("textures/" + name + ".png"));
		save("textures/" + name + ".png.atlas", d -> {
			d.writeInt(w * frames);
			d.writeInt(h);
			d.writeInt(frames);
			for (int i = 0; i < frames; i++) {
				d.writeUTF(name + i);
				for (int v : new int[]{i * w, 0, w, h}) d.writeInt(v);
			}
		});
		save("sprites/" + name + ".sprites", d -> {
			d.writeUTF(name + ".png");
			d.writeInt(frames);
			for (int i = 0; i < frames; i++) d.writeUTF(name + i);
		});
	}

	/** Deletes the files written (and the folders left empty). */
	public static void deleteAll() {
		written.forEach(File::delete);
		for (String dir : List.of("scenes", "sprites", "textures")) new File(root(), dir).delete();
		written.clear();
	}

	private static int index(Array<String> a, String s) {
		if (a.indexOf(s) < 0) a.add(s);
		return a.indexOf(s);
	}

	public static byte[] bytes(Section s) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (DataFile d = new DataFile().setForWriting(out)) { s.write(d); }
		return out.toByteArray();
	}

	private static File save(String path, Section s) throws IOException {
		return java.nio.file.Files.write(file(path).toPath(), bytes(s)).toFile();
	}

	static File file(String path) {
		File f = new File(root(), path);
		f.getParentFile().mkdirs();
		written.add(f);
		return f;
	}
}
