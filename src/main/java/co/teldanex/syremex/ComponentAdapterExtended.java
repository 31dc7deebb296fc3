package co.teldanex.syremex;

import io.syremex.collections.Array;
import io.syremex.events.Event;
import io.syremex.lang.interfaces.Callback;
import io.syremex.log.Logger;
import io.syremex.xy.GameAssets;
import io.syremex.xy.scene.ComponentAdapter;
import io.syremex.xy.scene.SceneNode;

/**
 * Game component base: node lookups that call back only when something is found, screen channel
 * callables, and an init that logs what it throws instead of passing it on.
 */
public class ComponentAdapterExtended extends ComponentAdapter {

	private static final Device DEVICE = new Device();

	/** Undoes the registrations of registerCallable, for onDestroyed. */
	private final Array<Runnable> unregister = new Array<>(0);

	/**
	 * Runs safeInit. An exception it throws is logged and goes no further.
	 */
	@Override
	public void onInit() {
		try {
			safeInit();
		} catch (Exception e) {
			Logger.trace(e);
		}
	}

	/**
	 * Init work for subclasses that do not override onInit.
	 */
	public void safeInit() {

	}

	@Override
	public void onDestroyed() {
		for (int i = 0; i < unregister.size(); i++) unregister.get(i).run();
		unregister.clear();
	}

	/**
	 * The assets of the game, which load scene files.
	 */
	public GameAssets files() {
		return game().assets();
	}

	public Device device() {
		return DEVICE;
	}

	/**
	 * The event `name` on the screen channel calls callable with the event's data, a string or null.
	 */
	public void registerCallable(String name, Callback<String> callable) {
		Callback<Event> listener = event -> callable.run((String) event.getData());
		unregister.add(() -> screen().channel().stopListen(name, listener));
		screen().channel().listen(name, listener);
	}

	public void findByName(SceneNode from, String name, Callback<SceneNode> onFound) {
		SceneNode node = from.findByName(name);
		if (node != null) onFound.run(node);
	}

	/**
	 * onError gets a message naming the node that was not found.
	 */
	public void findByName(SceneNode from, String name, Callback<SceneNode> onFound, Callback<String> onError) {
		SceneNode node = from.findByName(name);
		if (node != null) onFound.run(node);
		else onError.run(getClassName() + ": node '" + name + "' not found");
	}

	public void findByHashString(SceneNode from, String hashString, Callback<SceneNode> onFound) {
		SceneNode node = from.findByHashString(hashString);
		if (node != null) onFound.run(node);
	}

	/**
	 * onNotFound gets the hash string that matched no node.
	 */
	public void findByHashString(SceneNode from, String hashString, Callback<SceneNode> onFound, Callback<String> onNotFound) {
		SceneNode node = from.findByHashString(hashString);
		if (node != null) onFound.run(node);
		else onNotFound.run(hashString);
	}

	/**
	 * Calls onFound only when the node's component is of the given type.
	 */
	public <T> void getComponent(SceneNode node, Class<T> type, Callback<T> onFound) {
		getComponent(node, type, onFound, null);
	}

	/**
	 * onNotFound, if not null, gets the node when its component is not of the given type.
	 */
	public <T> void getComponent(SceneNode node, Class<T> type, Callback<T> onFound, Callback<SceneNode> onNotFound) {
		if (type.isInstance(node.component())) onFound.run(type.cast(node.component()));
		else if (onNotFound != null) onNotFound.run(node);
	}

	/**
	 * The platform the game runs on.
	 */
	public static class Device {

		/**
		 * True on Android's runtime, Robolectric's included: the framework reports an SDK level.
		 */
		public boolean isAndroid() {
			return android.os.Build.VERSION.SDK_INT > 0;
		}
	}
}
