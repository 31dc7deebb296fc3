package io.syremex.events;

import io.syremex.collections.Array;
import io.syremex.collections.Map;
import io.syremex.lang.interfaces.Callback;

/**
 * A named event channel. Listeners run in the emitting thread, before emit returns, so a listener
 * can answer into a Bucket sent as the payload.
 */
public class BlockingChannel {

	private static final Map<String, BlockingChannel> channels = new Map<>();

	private final Map<String, Array<Callback<Event>>> listeners = new Map<>();

	private BlockingChannel() {
	}

	/**
	 * The same name always gives the same channel.
	 */
	public static synchronized BlockingChannel open(String name) {
		BlockingChannel channel = channels.get(name);
		if (channel == null) {
			channel = new BlockingChannel();
			channels.put(name, channel);
		}
		return channel;
	}

	public synchronized void listen(String eventName, Callback<Event> callback) {
		Array<Callback<Event>> list = listeners.get(eventName);
		if (list == null) {
			list = new Array<>(1);
			listeners.put(eventName, list);
		}
		list.add(callback);
	}

	/**
	 * Removes the registration of this very callback instance.
	 */
	public synchronized void stopListen(String eventName, Callback<Event> callback) {
		Array<Callback<Event>> list = listeners.get(eventName);
		if (list != null)
			list.remove(callback);
	}

	public void emit(String eventName) {
		emit(eventName, null);
	}

	/**
	 * Calls the listeners of eventName with an Event carrying data; data that already is an Event
	 * is passed as it is. Listeners may stop listening meanwhile.
	 */
	@SuppressWarnings("unchecked")
	public void emit(String eventName, Object data) {
		Object[] callbacks;
		synchronized (this) {
			Array<Callback<Event>> list = listeners.get(eventName);
			if (list == null)
				return;
			callbacks = list.toArray();
		}
		Event event = data instanceof Event e ? e : new Event(data, null);
		for (Object callback : callbacks)
			((Callback<Event>) callback).run(event);
	}
}
