package co.teldanex.darcade.firebase;

import io.syremex.collections.Map;
import io.syremex.events.BlockingChannel;
import io.syremex.events.Bucket;

/**
 * Reads values from the Firebase plugin's Remote Config channel.
 */
public class RemoteConfig {

	private static final String CHANNEL = "firebase:remoteConfig";

	/**
	 * Initialises the plugin's Remote Config with the game's defaults, required_ads among them, then
	 * asks it to fetch.
	 */
	public static void init(long requiredAds) {
		Map<String, Object> defaults = new Map<>(1);
		defaults.put("required_ads", requiredAds);
		BlockingChannel.open(CHANNEL).emit("init", defaults);
		BlockingChannel.open(CHANNEL).emit("fetch");
	}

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
