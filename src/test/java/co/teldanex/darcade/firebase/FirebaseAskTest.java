/*
 * Checks that AdMob and RemoteConfig answer from the Firebase plugin only while a GameActivity
 * lives. Before setup and after destroy, the connection reads false. Required ads reads 2 until an
 * init event with defaults on the remoteConfig channel raises it to 3.
 */
package co.teldanex.darcade.firebase;

import static org.junit.Assert.*;

import io.syremex.app.GameActivity;
import io.syremex.collections.Map;
import io.syremex.events.BlockingChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FirebaseAskTest {
	@Test public void answersFromThePlugin() throws Exception {
		// Channels are static, so listeners left by activities from other tests are removed first;
		// the asserts before setup then see no plugin answering.
		io.syremex.firebase.SyremexFirebaseTest.freshChannels();
		assertFalse(AdMob.isConnected());
		assertEquals(2, RemoteConfig.getRequiredAds());
		ActivityController<GameActivity> c = Robolectric.buildActivity(GameActivity.class).setup();
		try {
			AdMob.checkNetworkState();
			assertTrue(AdMob.isConnected());
			assertEquals(2, RemoteConfig.getRequiredAds());
			Map<String, Object> defaults = new Map<>();
			defaults.put("required_ads", 3);
			BlockingChannel.open("firebase:remoteConfig").emit("init", defaults);
			assertEquals(3, RemoteConfig.getRequiredAds());
		} finally {
			c.destroy();
		}
		assertFalse(AdMob.isConnected());
	}
}
