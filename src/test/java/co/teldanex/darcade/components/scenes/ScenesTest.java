/*
 * Runs whole scenes through a real GameActivity. start() writes the menu, room, network-error,
 * loading and gameplay overlay scenes, builds the activity, takes its GameInstance from the
 * private app field and draws two frames. Each frame advances Robolectric's clock by 1/60 s before
 * drawing, and each tap is a pair of real touch events followed by one frame, so the timing checks
 * count frames and clock steps. Gameplay tests write a chapter scene, load it with SceneFileUtils,
 * and inspect the overlay screens GamePlay keeps in private fields, the HUD digits and the saved
 * gamedata.gd file.
 */
package co.teldanex.darcade.components.scenes;

import static io.syremex.xy.TestScenes.node;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.MotionEvent;

import co.teldanex.darcade.character.Character;
import co.teldanex.darcade.components.gameplay.Checkpoint;
import co.teldanex.darcade.components.gui.ViewsCounter;
import co.teldanex.darcade.framework.Item;

import io.syremex.app.Canvas;
import io.syremex.app.GameActivity;
import io.syremex.xy.GameInstance;
import io.syremex.xy.TestScenes;
import io.syremex.xy.TestScenes.Node;
import io.syremex.xy.scene.Scene;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.SceneScreen;
import io.syremex.xy.scene.components.Button;
import io.syremex.xy.scene.file.SceneFileUtils;
import io.syremex.xy.scene.file.WorldDefinition;
import io.syremex.xy.sprites.Sprites;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVibrator;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;

/** The scenes driven through GameActivity and Darcade; the game and its loop read Robolectric's clock, 1/60 s on each frame. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"co.teldanex.darcade", "io.syremex.game.core"})
public class ScenesTest {
	private ActivityController<GameActivity> controller;
	private GameActivity activity;
	private GameInstance game;
	private Canvas canvas;

	@Before
	public void start() throws Exception {
		// The button and digit sprite strips are written before the scenes that use them.
		TestScenes.sprites("btn", 2, 64, 64);
		TestScenes.sprites("digits", 10, 16, 16);
		// The activity shows this scene after start, as menuTapOpensRoom expects. Its Tap button
		// sends the tap event.
		TestScenes.write("menu", null, node("root", 0, 0, node("Menu", 0, 0).component(Menu.class), button("Tap", 640, 360, "tap")));
		TestScenes.write("room", null, node("room", 0, 0));
		TestScenes.write("nic", null, node("root", 0, 0, node("Nic", 0, 0).component(NetworkError.class), button("Check", 640, 360, "checkConnection")));
		TestScenes.write("loading", null, node("root", 0, 0).component(Loading.class));
		TestScenes.write("hud", null, node("root", 0, 0, node("Lives", 40, 40).sprite("digits"), button("Pause", 100, 650, null),
			node("Views", 600, 40, digits("Collected"), digits("Total")).component(ViewsCounter.class)).component(HUD.class));
		TestScenes.write("pause", null, node("root", 0, 0, button("Resume", 300, 650, null)).component(GamePause.class));
		TestScenes.write("gameover", null, node("root", 0, 0, button("Restart", 500, 650, null), button("Continue", 700, 650, null)).component(GameOver.class));
		TestScenes.write("skip", null, node("root", 0, 0, button("Retry", 900, 650, null), button("Skip", 1100, 650, null)).component(SkipArea.class));
		// setup() takes the activity through its start-up lifecycle, so the view can be found by
		// id.
		controller = Robolectric.buildActivity(GameActivity.class).setup();
		activity = controller.get();
		canvas = activity.findViewById(activity.getResources().getIdentifier("syremex_view", "id", activity.getPackageName()));
		// GameActivity keeps its GameInstance in a private field named app.
		game = get(activity, "app");
		canvas.onSurfaceCreated(null, null);
		canvas.onSurfaceChanged(null, 1280, 720);
		frames(2);
	}

	@After
	public void clean() {
		controller.destroy();
		TestScenes.deleteAll();
	}

	private static Node button(String name, float x, float y, String event) {
		Node button = node(name, x, y).sprite("btn");
		// A null event leaves onPressEventName unset on the button.
		return event == null ? button.component(Button.class) : button.component(Button.class, "onPressEventName", event);
	}

	private static Node digits(String name) {
		return node(name, 0, 0, node("0", 0, 0).sprite("digits"), node("1", 20, 0).sprite("digits"), node("2", 40, 0).sprite("digits"));
	}

	/** A field of o's class or a superclass, private ones too. */
	@SuppressWarnings("unchecked")
	private static <T> T get(Object o, String name) {
		// Walks up from o's own class through each superclass until one declares the field.
		// setAccessible lets private fields be read.
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// next superclass
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			// 16 666 667 ns is 1/60 s rounded up. The clock moves before each frame, so the game's
			// loop sees that much time pass.
			ShadowSystemClock.advanceBy(Duration.ofNanos(16_666_667));
			canvas.onDrawFrame(null);
		}
	}

	/** A press and release at scene point (x, y), then a frame. */
	private void tap(float x, float y) {
		// Both events are sent at view row 720 - y, so scene y counts up from the bottom of the
		// 720-high surface.
		for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
			canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 720 - y, 0));
		frames(1);
	}

	private Scene scene() {
		return game.currentScreen().scene();
	}

	private static int shown(SceneNode node) {
		Sprites sprites = node.sprite().animator().animation();
		// Returns the frame index whose region the sprite shows, or -1 if none matches.
		for (int i = 0; i < sprites.frames; i++) if (sprites.region(i) == node.sprite().region()) return i;
		return -1;
	}

	@Test
	public void menuTapOpensRoom() {
		assertNotNull(scene().root().findByName("Menu"));
		tap(640, 360);
		// The tap's own frame handles the button, and two more frames let the menu switch to room.
		frames(2);
		assertEquals("room", scene().root().name());
	}

	private NetworkInfo connected;

	/** The device's connection, which the Firebase plugin made from SyremexPlugins reports. */
	private void online(boolean online) {
		ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The first call keeps the real network info so that going online again restores it.
		// Passing null makes the device offline.
		if (connected == null) connected = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(online ? connected : null);
	}

	@Test
	public void networkErrorChecksThrottledStaysOfflineThenOpensMenu() {
		online(false);
		NetworkError.show(game, "nic");
		frames(1);
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Opening the network error starts a 2000 ms gap, so this first tap is ignored and nothing
		// vibrates.
		tap(640, 360);
		assertFalse("within 2000 ms of opening", shadowOf(vibrator).isVibrating());
		ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
		// After 2000 ms a tap checks the connection. It vibrates for 500 ms, and because the
		// device is still offline the scene stays.
		tap(640, 360);
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		frames(40);
		assertNotNull("offline: stays", scene().root().findByName("Nic"));

		online(true);
		// Clearing the vibrator's record means 0 shows the next tap was throttled. Since the last
		// check, 16.7 + 40 × 16.7 + 1200 ≈ 1883 ms have passed, which is under 2000.
		ShadowVibrator.reset();
		ShadowSystemClock.advanceBy(Duration.ofMillis(1200));
		tap(640, 360);
		assertEquals("1883 ms after the last check", 0, shadowOf(vibrator).getMilliseconds());
		// 117 ms more, together with the frame of the refused tap, takes the gap past 2000 ms, so
		// this check runs and vibrates.
		ShadowSystemClock.advanceBy(Duration.ofMillis(117));
		tap(640, 360);
		assertEquals(500, shadowOf(vibrator).getMilliseconds());
		// Online, Nic is still shown after 28 frames and the menu appears after 3 more.
		frames(28);
		assertNotNull(scene().root().findByName("Nic"));
		frames(3);
		assertNotNull(scene().root().findByName("Menu"));
	}

	@Test
	public void loadingTakesEveryTouchAndStaysWithoutNextScene() {
		SceneScreen menu = game.currentScreen();
		// While loading is shown, the tap is taken and no scene opens even over 120 frames. Once
		// loading is hidden, the same tap opens room.
		game.showLoading();
		tap(640, 360);
		frames(120);
		assertSame(menu, game.currentScreen());
		game.hideLoading();
		tap(640, 360);
		frames(2);
		assertEquals("room", scene().root().name());
	}

	private GamePlay play(String name, boolean challenge) throws Exception {
		return play(name, challenge, 2);
	}

	private GamePlay play(String name, boolean challenge, int reqAds) throws Exception {
		// Hero is written at (600, 600) but is expected at Start's (100, 300). View is a sensor
		// item at x 1500, and the checkpoints' triggers sit at x 2000 and 4000.
		TestScenes.write(name, null, node("root", 0, 0,
			node("Start", 100, 300).component(GamePlay.class, "lives", 2, "isChallenge", challenge, "reqAds", reqAds),
			node("Hero", 600, 600).component(Character.class).body(true, true).box(20, 20, false),
			node("View", 1500, 300).component(Item.class).body(false, false).box(40, 40, true),
			node("Checkpoints", 0, 0, checkpoint("CP1", 2000), checkpoint("CP2", 4000))));
		SceneFileUtils.loadAndSet(game, name);
		frames(1);
		return (GamePlay) scene().getMainClass();
	}

	private static Node checkpoint(String name, float x) {
		// The trigger is a 100×100 sensor child. Reaching the checkpoint removes it, as the views
		// test checks.
		return node(name, x, 300, node("Trigger", 0, 0).box(100, 100, true)).component(Checkpoint.class).body(false, false);
	}

	private SceneNode hero() {
		return scene().root().findByName("Hero");
	}

	/** Puts the hero at (x, y) and runs the frames its contacts take. */
	private void moveHero(float x, float y) {
		hero().body().setTransform(x, y, 0);
		frames(2);
	}

	private void die() {
		// The tests treat (100, 3000) as a deadly spot: each call costs one life.
		moveHero(100, 3000);
	}

	private SceneNode overlay(GamePlay play, String field) {
		// GamePlay keeps each overlay screen in a private field. This reads the field and returns
		// the screen's scene root.
		return ((SceneScreen) get(play, field)).scene().root();
	}

	private int lives(GamePlay play) {
		// The number of lives is the frame index the Lives sprite shows.
		return shown(overlay(play, "hudScreen").findByName("Lives"));
	}

	@Test
	public void gameplayStartDeathGameOverContinue() throws Exception {
		GamePlay play = play("chapter_1", false);
		assertFalse(overlay(play, "hudScreen").isDisabled());
		for (String hidden : new String[]{"pauseScreen", "gameOverScreen", "skipAreaScreen"})
			assertTrue(hidden, overlay(play, hidden).isDisabled());
		assertEquals(100, hero().body().getX(), 6);
		assertEquals(300, hero().body().getY(), 0.01);
		assertEquals("the HUD shows the lives from the start", 2, lives(play));

		die();
		assertEquals(1, lives(play));
		// Pause is at (100, 650). While the reset after a death is pending, the tap is refused and
		// the step scale stays 1.
		tap(100, 650);
		assertTrue("pause refused while the reset is pending", overlay(play, "pauseScreen").isDisabled());
		assertEquals(1, scene().fixedStepScale(), 0);
		// Counting the two frames of die() and the tap's one, 45 more frames keep the hero
		// disabled. The next frame, 49 after the move and about 800 ms after the death, brings it
		// back at Start.
		frames(45);
		assertTrue(hero().isDisabled());
		frames(1);
		assertFalse("reset 800 ms after the death", hero().isDisabled());
		assertEquals(100, hero().body().getX(), 6);

		die();
		assertEquals(0, lives(play));
		frames(47);
		// With the last life lost, game over replaces the HUD. Continue at (700, 650) restores 2
		// lives, and 7 frames later game over is hidden and the HUD and hero are back.
		assertFalse(overlay(play, "gameOverScreen").isDisabled());
		assertTrue(overlay(play, "hudScreen").isDisabled());
		tap(700, 650);
		assertEquals(2, lives(play));
		frames(7);
		assertTrue(overlay(play, "gameOverScreen").isDisabled());
		assertFalse(overlay(play, "hudScreen").isDisabled());
		assertFalse(hero().isDisabled());
	}

	@Test
	public void gameplayLivesOutWithoutConnectionShowNetworkError() throws Exception {
		online(false);
		play("chapter_1", false);
		die();
		frames(48);
		die();
		// Offline, losing the last life must put a NetworkError component in the scene.
		assertNotNull(scene().root().findComponentByClass(NetworkError.class, true));
	}

	@Test
	public void gameplayPauseResumeAndRestart() throws Exception {
		GamePlay play = play("chapter_1", false);
		for (int round = 0; round < 2; round++) {
			// Pause at (100, 650) swaps the HUD for the pause screen and freezes the hero. Resume
			// at (300, 650) swaps them back, and the hero's x grows again.
			tap(100, 650);
			assertFalse(overlay(play, "pauseScreen").isDisabled());
			assertTrue(overlay(play, "hudScreen").isDisabled());
			float x = hero().body().getX();
			frames(10);
			assertEquals(x, hero().body().getX(), 0);
			tap(300, 650);
			assertTrue(overlay(play, "pauseScreen").isDisabled());
			assertFalse(overlay(play, "hudScreen").isDisabled());
			frames(10);
			assertTrue(hero().body().getX() > x);
		}

		for (int round = 0; round < 2; round++) {
			die();
			frames(48);
			die();
			frames(48);
			Object before = hero().component();
			// Restart at (500, 650) shows the loading overlay. The overlay takes the Continue tap,
			// so lives stay 0.
			tap(500, 650);
			tap(700, 650);
			assertEquals("the loading overlay takes the touch", 0, lives(play));
			// The scene is reloaded between frames 147 and 150, about 2.5 s. Only then is Hero a
			// new component, with 2 lives, the HUD back and the hero at Start.
			frames(147);
			assertSame(before, hero().component());
			frames(3);
			assertNotSame(before, hero().component());
			assertEquals(2, lives(play));
			assertTrue(overlay(play, "gameOverScreen").isDisabled());
			assertFalse(overlay(play, "hudScreen").isDisabled());
			assertEquals(100, hero().body().getX(), 6);
		}
		tap(100, 650);
		assertFalse("loading gone, pause works", overlay(play, "pauseScreen").isDisabled());
	}

	/** The saved game data: chapter 0 as {completed, views, skipped}, then challenge 0 as {completed, ms} if any. */
	private long[] saved() throws Exception {
		try (DataInputStream in = new DataInputStream(new FileInputStream(new File(activity.getFilesDir(), "gamedata.gd")))) {
			// The first int must be 1. After the chapter's three fields, one int is read and
			// dropped, and the next one decides whether a challenge record follows.
			assertEquals(1, in.readInt());
			long[] chapter = {in.readBoolean() ? 1 : 0, in.readInt(), in.readInt()};
			in.readInt();
			return in.readInt() == 0 ? chapter : new long[]{in.readBoolean() ? 1 : 0, in.readLong()};
		}
	}

	@Test
	public void gameplayViewsCheckpointsAndCompletion() throws Exception {
		GamePlay play = play("chapter_1", false);
		moveHero(1500, 300);
		// Collecting the view shows 1 in the last digit of Collected and disables View.
		assertEquals(1, shown(overlay(play, "hudScreen").findByName("Collected").findByName("2")));
		assertTrue(scene().root().findByName("View").isDisabled());
		moveHero(2000, 300);
		// Reaching CP1 saves the chapter as not completed, with one view and none skipped, and
		// removes CP1's trigger.
		assertArrayEquals(new long[]{0, 1, 0}, saved());
		assertNull(scene().root().findByName("CP1").findByName("Trigger"));
		die();
		frames(48);
		// After a death the hero respawns at CP1, and the view committed there stays collected.
		assertEquals(2000, hero().body().getX(), 6);
		assertTrue("a committed view stays collected", scene().root().findByName("View").isDisabled());
		moveHero(4000, 300);
		// CP2 is the last checkpoint, and reaching it marks the chapter completed.
		assertArrayEquals(new long[]{1, 1, 0}, saved());

		play("challenge_1", true);
		ShadowSystemClock.advanceBy(Duration.ofMillis(1234));
		moveHero(4000, 300);
		// In the challenge, the saved time is the 1234 ms added to the clock plus one 16 ms frame,
		// 1250 ms in all, with completed set.
		assertArrayEquals("1234 ms and the frame that reaches the checkpoint", new long[]{1, 1234 + 16}, saved());
	}

	@Test
	public void gameplayViewCountsOncePerSession() throws Exception {
		GamePlay play = play("chapter_1", false);
		moveHero(1500, 300);
		die();
		frames(48);
		// Dying before any checkpoint brings the view back. Collecting it again still shows 1, and
		// CP1 saves 1 view.
		assertFalse("brought back", scene().root().findByName("View").isDisabled());
		moveHero(1500, 300);
		assertEquals(1, shown(overlay(play, "hudScreen").findByName("Collected").findByName("2")));
		moveHero(2000, 300);
		assertArrayEquals(new long[]{0, 1, 0}, saved());
	}

	@Test
	public void gameplayRequiredAdsFromRemoteConfig() throws Exception {
		GamePlay play = play("chapter_1", false, 3);
		// With reqAds 3 the session's rose loading is expected to be 17/7.
		assertEquals(17 / 7f, ((co.teldanex.darcade.gameplay.GamePlaySession) get(play, "session")).getRoseLoading(), 1e-6f);
	}

	/** A rolling runner on a floor, under gravity 10 (y down). */
	private GamePlay runner() throws Exception {
		WorldDefinition world = new WorldDefinition();
		// With gravity (0, 10), y points down. The floor's top is at 332 - 16 = 316, so the hero
		// of radius 16 rests with its centre at 300 after the 31 settling frames.
		world.gravity.to(0, 10);
		TestScenes.write("run", world, node("root", 0, 0,
			node("Start", 100, 300).component(GamePlay.class, "lives", 2),
			node("Hero", 100, 300).component(Character.class).body(true, true).circle(16, false),
			node("Floor", 5000, 332).body(false, false).box(10000, 32, false)));
		SceneFileUtils.loadAndSet(game, "run");
		frames(31);
		return (GamePlay) scene().getMainClass();
	}

	@Test
	public void gameplayRunnerRollsAndJumpsOnTap() throws Exception {
		runner();
		assertEquals(300, hero().body().getY(), 1);
		// A tap in the middle of the screen makes the hero jump: 10 frames later it is more than
		// 40 above its resting y.
		tap(640, 360);
		frames(10);
		assertTrue(hero().body().getY() < 260);
	}

	@Test
	public void gameplayTapWhilePausedMovesNothing() throws Exception {
		runner();
		// Pause, a tap in the middle and then Resume: the tap made while paused must not make the
		// hero jump.
		tap(100, 650);
		tap(640, 360);
		tap(300, 650);
		frames(10);
		assertEquals(300, hero().body().getY(), 1);
	}
}
