package co.teldanex.darcade.firebase;

import io.syremex.events.BlockingChannel;
import io.syremex.events.Bucket;

/**
 * Asks the Firebase plugin's rewarded video ad channel about the network.
 */
public class AdMob {

	private static final String CHANNEL = "firebase:rewardedVideoAd";

	/**
	 * Asks the plugin to check the network again.
	 */
	public static void checkNetworkState() {
		BlockingChannel.open(CHANNEL).emit("checkIC");
	}

	/**
	 * The network state the plugin writes into the Bucket; false when nobody answers.
	 */
	public static boolean isConnected() {
		Bucket bucket = new Bucket(null);
		BlockingChannel.open(CHANNEL).emit("getIC", bucket);
		return Boolean.TRUE.equals(bucket.getData());
	}
}
