/*
 * A command-line runner: main hands its arguments to the single JUnit test through a system
 * property so the test runs under Robolectric's runner, then exits 0 or 1 by the result. The test
 * copies the given folder's files into the test scene root and starts a 1280x720 game. It plays
 * frames and taps on the shared test canvas, then prints the current screen's node tree with its
 * overlays. It deletes what it copied even when a step fails.
 */
package io.syremex;

import android.view.MotionEvent;
import io.syremex.xy.GameInstance;
import io.syremex.xy.TestScenes;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.file.SceneFile;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs the game under Robolectric on the scenes of a folder (DIR/scenes, DIR/sprites, DIR/textures)
 * and prints what is on screen. Args: DIR [frames] [x,y ...] (touch taps in view pixels, y down).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private static final String[] DIRS = {"scenes", "sprites", "textures"};

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		// Args are joined with spaces here and split on whitespace in run(), so an argument
		// holding a space becomes two.
		System.setProperty("start.args", String.join(" ", args));
		Result result = JUnitCore.runClasses(Start.class);
		result.getFailures().forEach(f -> System.err.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		// trim keeps a leading space from producing an empty first element in split.
		String[] args = System.getProperty("start.args").trim().split("\\s+");
		// Ten frames by default; the same count is played once after start and again after each
		// tap.
		int frames = args.length > 1 ? Integer.parseInt(args[1]) : 10;
		List<File> copied = new ArrayList<>();
		for (String dir : DIRS) {
			File[] files = new File(args[0], dir).listFiles();
			// listFiles gives null when the subfolder is missing or not a directory, and that kind
			// is then skipped.
			if (files == null) continue;
			for (File f : files) {
				// Each copy is recorded so the finally block can delete it; REPLACE_EXISTING
				// overwrites a file of the same name already in the scene root.
				File to = new File(TestScenes.root(), dir + "/" + f.getName());
				to.getParentFile().mkdirs();
				Files.copy(f.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
				copied.add(to);
			}
		}
		try {
			GameInstance game = TestScenes.start(1280, 720, 0);
			// The loop's clock runs from the app's start; the game time begins with the first frame.
			game.loop().now();
			frames(game, frames);
			for (int i = 2; i < args.length; i++) {
				String[] xy = args[i].split(",");
				// A tap is a down then an up at the same point, with one frame after each so they
				// are handled in separate frames.
				for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
					TestScenes.canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
					frames(game, 1);
				}
				frames(game, frames);
			}
			print("scene", game.currentScreen(), "");
		} finally {
			// Only copied files are removed; deleting a folder fails while it still holds other
			// files, so those stay.
			copied.forEach(File::delete);
			for (String dir : DIRS) new File(TestScenes.root(), dir).delete();
		}
	}

	/** n frames at the loop's frame rate, as a display calls the GL thread's frame. */
	private static void frames(GameInstance game, int n) throws InterruptedException {
		// period is nanoseconds per frame, e.g. 60 fps gives 16,666,666 ns; next moves by whole
		// periods so a slow frame shortens the following wait instead of shifting the schedule.
		long period = 1_000_000_000L / game.loop().fps(), next = System.nanoTime();
		while (n-- > 0) {
			TestScenes.canvas.onDrawFrame(null);
			next += period;
			long wait = next - System.nanoTime();
			// The wait is split into milliseconds and leftover nanoseconds as Thread.sleep takes
			// them; when behind schedule there is no sleep.
			if (wait > 0) Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
		}
	}

	@SuppressWarnings("unchecked")
	private static void print(String kind, SceneScreen screen, String indent) throws Exception {
		if (screen == null) {
			System.out.println(indent + kind + " (none)");
			return;
		}
		// file and overlays are private fields of SceneScreen, read by reflection.
		System.out.println(indent + kind + " " + ((SceneFile) get(screen, SceneScreen.class, "file")).fileName());
		print(screen.scene().root(), indent + "  ");
		for (SceneScreen overlay : (List<SceneScreen>) get(screen, SceneScreen.class, "overlays"))
			print("overlay", overlay, indent + "  ");
	}

	private static void print(SceneNode node, String indent) {
		// A disabled node is skipped together with its whole subtree.
		if (node == null || node.isDisabled()) return;
		var p = node.globalTransform().p;
		System.out.printf("%s%s (%.2f, %.2f)%n", indent, node.name(), p.x, p.y);
		if (node.hasChildren()) for (SceneNode child : node.children()) print(child, indent + "  ");
	}

	private static Object get(Object o, Class<?> type, String name) throws Exception {
		// getDeclaredField finds only fields declared in that exact class, so the declaring type
		// is passed in.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
