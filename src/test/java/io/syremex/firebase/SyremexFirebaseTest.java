/*
 * Tests the Firebase plugin of GameActivity through its static BlockingChannel channels and
 * Robolectric shadows. It covers Crashlytics settings kept in a .firebase file, remote config
 * lookups, the rewarded video ad connectivity check, and the messaging service's notification.
 * Each channel test checks the answer while an activity lives and again after it is destroyed,
 * when events go unanswered. Crashlytics effects are observed as log entries under the
 * FirebaseCrashlytics tag.
 */
package io.syremex.firebase;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.firebase.messaging.RemoteMessage;

import io.syremex.app.GameActivity;
import io.syremex.collections.Map;
import io.syremex.events.BlockingChannel;
import io.syremex.events.Bucket;
import io.syremex.files.DataFile;
import io.syremex.log.Logger;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SyremexFirebaseTest {
	private ActivityController<GameActivity> c;

	@Before public void fresh() throws Exception {
		freshChannels();
	}

	/** Drops listeners left by activities other tests never destroyed (channels are static). */
	public static void freshChannels() throws Exception {
		// channels is a private static map; removing these names drops every listener on them.
		Field f = BlockingChannel.class.getDeclaredField("channels");
		f.setAccessible(true);
		for (String n : new String[] {"firebase:crashlytics", "firebase:remoteConfig", "firebase:rewardedVideoAd", Logger.LOGGING_CHANNEL})
			((Map<String, ?>) f.get(null)).remove(n);
	}

	private GameActivity start() {
		c = Robolectric.buildActivity(GameActivity.class).setup();
		// Each test that starts an activity expects the first plugin to be the Firebase one.
		assertTrue(c.get().plugins().get(0) instanceof SyremexFirebase);
		return c.get();
	}

	@After public void stop() {
		// stop() is also called mid-test, where c is then set to null so @After does not destroy
		// twice.
		if (c != null) c.destroy();
	}

	private static Object[] saved(File f) throws Exception {
		// The file holds the user id then the Crashlytics flag, read in that order.
		try (DataFile d = new DataFile(f.getAbsolutePath())) {
			return new Object[] {d.readString(), d.readBoolean()};
		}
	}

	private static boolean recorded(Exception e) {
		// Identity, not equality: only this exact exception object counts.
		return ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().anyMatch(l -> l.throwable == e);
	}

	private static boolean userIdSet(Object id) {
		return ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().anyMatch(l -> l.msg.equals("user id: " + id));
	}

	@Test public void crashlytics() throws Exception {
		File f = new File(start().getFilesDir(), ".firebase");
		Object[] first = saved(f);
		// The first start writes a 32-hex-digit id with Crashlytics off, so a traced exception is
		// not recorded.
		assertTrue(((String) first[0]).matches("[0-9a-f]{32}"));
		assertEquals(false, first[1]);
		Exception off = new Exception("off");
		Logger.trace(off);
		assertFalse(recorded(off));

		BlockingChannel ch = BlockingChannel.open("firebase:crashlytics");
		ch.emit("enableCrashlytics", true);
		assertArrayEquals(new Object[] {first[0], true}, saved(f));
		assertTrue(userIdSet(first[0]));
		Exception on = new Exception("on");
		Logger.trace("while on", on);
		assertTrue(recorded(on));
		assertTrue(ShadowLog.getLogsForTag("FirebaseCrashlytics").stream().anyMatch(l -> "while on".equals(l.msg)));

		// resetUserId replaces the id, keeps the flag on, and sets the new id.
		ch.emit("resetUserId");
		Object[] reset = saved(f);
		assertNotEquals(first[0], reset[0]);
		assertEquals(true, reset[1]);
		assertTrue(userIdSet(reset[0]));

		// The log is cleared so the check after restart sees only what the new start set.
		stop();
		ShadowLog.clear();
		start();
		assertTrue(userIdSet(reset[0]));
		ch.emit("enableCrashlytics", false);
		assertArrayEquals(new Object[] {reset[0], false}, saved(f));
		Exception offAgain = new Exception("off again");
		Logger.error(offAgain);
		assertFalse(recorded(offAgain));
		ch.emit("enableCrashlytics", true);

		stop();
		c = null;
		// With the activity destroyed nothing handles the event, so the file keeps its id and
		// tracing records nothing.
		ch.emit("resetUserId");
		assertEquals(reset[0], saved(f)[0]);
		Exception freed = new Exception("freed");
		Logger.trace(freed);
		assertFalse(recorded(freed));
	}

	private static Object ask(String event, Object key) {
		// The bucket starts with the key as data; when no default exists or no listener answers,
		// the key comes back unchanged.
		Bucket b = new Bucket(key);
		BlockingChannel.open("firebase:remoteConfig").emit(event, b);
		return b.getData();
	}

	@Test public void remoteConfig() {
		start();
		BlockingChannel ch = BlockingChannel.open("firebase:remoteConfig");
		ch.emit("fetch");
		assertEquals("l", ask("getLong", "l"));
		Map<String, Object> defaults = new Map<>();
		defaults.put("l", 5L);
		ch.emit("init", defaults);
		ch.emit("fetch");
		assertEquals(5L, ask("getLong", "l"));
		stop();
		c = null;
		assertEquals("l", ask("getLong", "l"));
	}

	@Test public void rewardedVideoAd() {
		start();
		BlockingChannel ch = BlockingChannel.open("firebase:rewardedVideoAd");
		Bucket b = new Bucket(null);
		ch.emit("getIC", b);
		assertEquals(true, b.getData());
		// Clearing the active network through the connectivity shadow turns the answer false.
		shadowOf((ConnectivityManager) c.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ch.emit("getIC", b);
		assertEquals(false, b.getData());
		stop();
		c = null;
		// Data is set to null so an unanswered event shows as null.
		b.setData(null);
		ch.emit("getIC", b);
		assertNull(b.getData());
	}

	@Test public void messaging() {
		MyFirebaseMessagingService s = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
		NotificationManager nm = (NotificationManager) s.getSystemService(Context.NOTIFICATION_SERVICE);
		// A message built from null posts nothing; one with text posts one notification.
		s.onMessageReceived(new RemoteMessage(null));
		assertEquals(0, shadowOf(nm).size());
		s.onMessageReceived(new RemoteMessage("hello"));
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("darcade", n.getChannelId());
		assertEquals("Darcade", nm.getNotificationChannel("darcade").getName());
		assertEquals("hello", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(GameActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(n.contentIntent).isImmutable());
	}
}
