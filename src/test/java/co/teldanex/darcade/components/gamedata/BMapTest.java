/*
 * Runs BMap components inside a real GameActivity to check how they seed, save and report their
 * key-value data. Each test writes a menu scene holding two Prefs nodes, one of them read-only,
 * then starts the activity and draws frames so their onInit runs. Prefs records each instance by
 * file name so the tests can reach it. Values are checked both through the component and by
 * reading the file back with BinaryMapFile.
 */
package co.teldanex.darcade.components.gamedata;

import static io.syremex.xy.TestScenes.node;
import static org.junit.Assert.*;

import io.syremex.app.Canvas;
import io.syremex.app.GameActivity;
import io.syremex.bmap.BinaryMapFile;
import io.syremex.bmap.MapDataType;
import io.syremex.xy.TestScenes;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class BMapTest {
	public static class Prefs extends BMap {
		/**
		 * onInit fills this map and clean() empties it after each test. It is static, so without
		 * the clear the next test would find instances from the previous one.
		 */
		static final Map<String, Prefs> made = new HashMap<>();

		@Override public void onInit() {
			super.onInit();
			made.put(fileName, this);
		}

		@Override public MapDataType defaultValues() {
			MapDataType m = super.defaultValues();
			m.put("coins", 5);
			m.put("sound", true);
			return m;
		}
	}

	/**
	 * Files are read back from the application's files directory. The trailing slash lets a file
	 * name be appended directly, as in dir + "ro.bmap".
	 */
	private final String dir = RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/";

	@After public void clean() {
		TestScenes.deleteAll();
		Prefs.made.clear();
	}

	private void start() throws Exception {
		TestScenes.write("menu", null, node("menu", 0, 0,
			node("p", 0, 0).component(Prefs.class, "fileName", "prefs"),
			node("r", 0, 0).component(Prefs.class, "fileName", "ro", "readOnly", true)));
		GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
		Canvas canvas = a.findViewById(a.getResources().getIdentifier("syremex_view", "id", a.getPackageName()));
		// The surface is created and sized before any frame is drawn. The tests read Prefs.made
		// only after the three frames.
		canvas.onSurfaceCreated(null, null);
		canvas.onSurfaceChanged(null, 1280, 720);
		for (int i = 0; i < 3; i++) canvas.onDrawFrame(null);
	}

	private static Object saved(String dir, String name, String key) {
		return new BinaryMapFile().loadFrom(dir, name).find(key).value();
	}

	@Test public void defaultsSavedUnlessReadOnlyAndListenedPerKey() throws Exception {
		start();
		Prefs p = Prefs.made.get("prefs"), r = Prefs.made.get("ro");
		assertEquals(5, (int) p.find("coins").value());
		assertEquals(true, r.find("sound").value());
		assertEquals(5, saved(dir, "prefs", "coins"));
		assertFalse(new File(dir + "ro.bmap").exists());

		List<Object> heard = new ArrayList<>();
		// The listener is tied to the coins entry only. Setting 7 twice must report once, as 5 to
		// 7, and changing sound must not report at all.
		p.onDataChange(p.find("coins"), (key, old, now) -> heard.addAll(List.of(key, old, now)));
		p.find("coins").set(7);
		p.find("coins").set(7);
		p.find("sound").set(false);
		assertEquals(List.of(p.find("coins"), 5, 7), heard);

		p.save();
		// Changes to the read-only map stay in memory, and saving it must still not create
		// ro.bmap.
		r.find("coins").set(9);
		r.save();
		assertEquals(7, saved(dir, "prefs", "coins"));
		assertEquals(false, saved(dir, "prefs", "sound"));
		assertFalse(new File(dir + "ro.bmap").exists());
	}

	@Test public void existingFileIsLoadedNotDefaults() throws Exception {
		// A prefs file written before start holds only coins = 42. The component must load it
		// instead of its defaults, so sound stays absent and the file keeps 42 rather than the
		// default 5.
		BinaryMapFile f = new BinaryMapFile();
		f.get().put("coins", 42);
		f.saveTo(dir, "prefs");
		start();
		Prefs p = Prefs.made.get("prefs");
		assertEquals(42, (int) p.find("coins").value());
		assertNull(p.find("sound"));
		assertEquals(42, saved(dir, "prefs", "coins"));
	}
}
