package co.teldanex.darcade.firebase;

import io.syremex.events.BlockingChannel;
import io.syremex.events.Bucket;

/**
 * Reads values from the Firebase plugin's Remote Config channel.
 */
public class RemoteConfig {

	private static final String CHANNEL = "firebase:remoteConfig";

	/**
	 * Number of ads that fill the rose, key "required_ads"; 2 when nobody answers. The plugin
	 * leaves the key in the Bucket until Remote Config is initialised.
	 */
	public static int getRequiredAds() {
		Bucket bucket = new Bucket("required_ads");
		BlockingChannel.open(CHANNEL).emit("getLong", bucket);
		return bucket.getData() instanceof Long value ? value.intValue() : 2;
	}
}
