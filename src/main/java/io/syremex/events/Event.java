package io.syremex.events;

/**
 * What a channel hands its listeners: the payload given at emit time and, for logged exceptions,
 * the message logged with it.
 */
public class Event implements io.syremex.lang.interfaces.Event {

	private final Object data;
	private final String error;

	public Event(Object data, String error) {
		this.data = data;
		this.error = error;
	}

	public Object getData() {
		return data;
	}

	public String error() {
		return error;
	}
}
