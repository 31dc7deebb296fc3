/*
 * Runs a GameActivity under Robolectric on a scene with an orthographic camera, two buttons, an
 * event emitter and listener, and Canvas nodes, driving frames and touches by hand through the
 * view. It checks button looks and events, emitter-to-listener delivery, and how the camera matrix
 * and Canvas scale and children follow a screen-size change. Events from the screen channel and
 * the game channel are gathered in one list, in arrival order.
 */
package io.syremex.xy.scene.components;

import static io.syremex.xy.TestScenes.node;
import static org.junit.Assert.*;

import android.view.MotionEvent;
import io.syremex.app.GameActivity;
import io.syremex.events.BlockingChannel;
import io.syremex.lang.interfaces.Callback;
import io.syremex.xy.TestScenes;
import io.syremex.xy.scene.SceneNode;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {
	public static class Emitter extends EventEmitter {
		/**
		 * Set in onInit so the test can reach the emitter, and through it the screen and scene,
		 * once frames have run.
		 */
		static Emitter last;
		@Override public void onInit() { last = this; }
	}

	public static class Listener extends EventListener {
		/**
		 * Static, so clean() empties it after each test.
		 */
		static final List<String> heard = new ArrayList<>();
		@Override public void onEvent(String data) { heard.add(data); }
	}

	private io.syremex.app.Canvas view;
	private Emitter e;
	private final List<String> events = new ArrayList<>();
	/**
	 * Kept in a field so clean() can pass the same callback to stopListen.
	 */
	private final Callback<io.syremex.events.Event> onGame = ev -> events.add("game");

	@Before public void start() throws Exception {
		TestScenes.sprites("btn", 2, 64, 64);
		TestScenes.sprites("bg", 1, 640, 360);
		// b and g are 64×64 two-frame buttons at (200, 200) and (600, 200), and g sends its press
		// on the game channel; bg is a 640×360 Canvas with child corner at (600, 340); lone is a
		// Canvas with no children.
		TestScenes.write("menu", null, node("menu", 0, 0,
			node("cam", 0, 0).component(OrthoCam.class),
			node("b", 200, 200).sprite("btn").component(Button.class, "onPressEventName", "down", "onReleaseEventName", "up"),
			node("g", 600, 200).sprite("btn").component(Button.class, "onPressEventName", "gdown", "gameChannel", true),
			node("e", 0, 0).component(Emitter.class, "eventName", "ping", "eventData", "hello"),
			node("bg", 0, 0, node("corner", 600, 340)).sprite("bg").component(Canvas.class),
			node("lone", 0, 0).sprite("bg").component(Canvas.class),
			node("l", 0, 0).component(Listener.class, "eventName", "ping")));
		// Finds the view by resource name and drives surface creation, a 1280×720 size and two
		// frames by hand; after these Emitter.last is set.
		GameActivity a = Robolectric.buildActivity(GameActivity.class).setup().get();
		view = a.findViewById(a.getResources().getIdentifier("syremex_view", "id", a.getPackageName()));
		view.onSurfaceCreated(null, null);
		view.onSurfaceChanged(null, 1280, 720);
		frames(2);
		e = Emitter.last;
		// Each listener captures its own name, so the list records which event arrived.
		for (String name : new String[]{"down", "up", "gdown"}) e.screen().channel().listen(name, ev -> events.add(name));
		BlockingChannel.open("game").listen("gdown", onGame);
	}

	@After public void clean() {
		BlockingChannel.open("game").stopListen("gdown", onGame);
		Listener.heard.clear();
		TestScenes.deleteAll();
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) view.onDrawFrame(null);
	}

	private void touch(int action, float x, float y) {
		// Scene y is turned into view y with 720 - y, matching the 1280×720 surface from setup.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 720 - y, 0));
		frames(1);
	}

	private SceneNode find(String name) {
		return e.scene().root().findByName(name);
	}

	@Test public void buttonPressDragOutRelease() {
		SceneNode b = find("b");
		// A press inside shows frame 1; dragging out shows frame 0, and dragging back in shows 1
		// again.
		touch(MotionEvent.ACTION_DOWN, 200, 210);
		assertSame(b.sprite().animator().animation().region(1), b.sprite().region());
		touch(MotionEvent.ACTION_MOVE, 400, 400);
		assertSame(b.sprite().animator().animation().region(0), b.sprite().region());
		touch(MotionEvent.ACTION_MOVE, 190, 190);
		assertSame(b.sprite().animator().animation().region(1), b.sprite().region());
		touch(MotionEvent.ACTION_UP, 400, 400);
		assertSame(b.sprite().animator().animation().region(0), b.sprite().region());
		// Trace of the list: the first press gives down and its release up; the press and release
		// at (400, 400) miss the button; the press at (200, 200) gives down, but reset clears the
		// pressed look and its release sends no up; disabled b gives nothing; g's press is heard
		// only on the game channel, as game, never as gdown.
		touch(MotionEvent.ACTION_DOWN, 400, 400);
		touch(MotionEvent.ACTION_UP, 400, 400);
		touch(MotionEvent.ACTION_DOWN, 200, 200);
		e.scene().reset();
		assertSame(b.sprite().animator().animation().region(0), b.sprite().region());
		touch(MotionEvent.ACTION_UP, 200, 200);
		b.disable();
		touch(MotionEvent.ACTION_DOWN, 200, 200);
		touch(MotionEvent.ACTION_UP, 200, 200);
		touch(MotionEvent.ACTION_DOWN, 600, 200);
		touch(MotionEvent.ACTION_UP, 600, 200);
		assertEquals(List.of("down", "up", "down", "game"), events);
	}

	@Test public void emitterReachesListenerUntilDestroyed() {
		// The listener gets emit's "hello"; data 3 on ping reaches onEvent as null; after
		// destroyComponent nothing more arrives.
		e.emit();
		e.screen().channel().emit("ping", 3);
		find("l").destroyComponent();
		e.emit();
		assertEquals(java.util.Arrays.asList("hello", null), Listener.heard);
	}

	@Test public void orthoCamAndCanvasFollowTheScreenSize() {
		SceneNode bg = find("bg"), corner = find("corner");
		float[] matrix = e.scene().matrix();
		// The 640×360 bg fills 1280×720 at scale 2 on both axes.
		assertEquals(2f, bg.localTransform().s.x, 0);
		assertEquals(2f, bg.localTransform().s.y, 0);
		assertEquals(600, corner.position().x, 0);
		assertNull("a Canvas without children removes itself", find("lone").component());

		view.onSurfaceChanged(null, 640, 480);
		frames(1);
		// The scene keeps the same matrix array after the resize, and it matches the camera's,
		// with 2 / width and 2 / height on the diagonal.
		assertSame(matrix, e.scene().matrix());
		assertArrayEquals(find("cam").component() instanceof OrthoCam o ? o.camera().matrix() : null, matrix, 0);
		assertEquals(2f / 640, matrix[0], 1e-6);
		assertEquals(2f / 480, matrix[5], 1e-6);
		// Scale is set per axis: 640 / 640 = 1 and 480 / 360 = 4/3.
		assertEquals(1f, bg.localTransform().s.x, 0);
		assertEquals(4f / 3, bg.localTransform().s.y, 1e-6);
		// pinned to the top-right anchor (320, 240), 40 left and 20 below it
		assertEquals(280, corner.position().x, 1e-4);
		assertEquals(220, corner.position().y, 1e-4);
		assertEquals(1f, find("lone").localTransform().s.x, 0);
	}

	@Test public void canvasChildrenFollowAfterASceneChange() {
		// Calling onSceneChange again on bg's Canvas must not stop corner from following a later
		// resize.
		find("bg").component().onSceneChange();
		view.onSurfaceChanged(null, 640, 480);
		frames(1);
		assertEquals(280, find("corner").position().x, 1e-4);
		assertEquals(220, find("corner").position().y, 1e-4);
	}
}
