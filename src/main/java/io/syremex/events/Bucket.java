package io.syremex.events;

/**
 * A holder sent as an event payload: the sender puts a request (a key, say) in it, a listener
 * replaces it with the answer, and since channels deliver in the emitting thread the sender reads
 * the answer as soon as emit returns.
 */
public class Bucket {

	private Object data;

	public Bucket(Object data) {
		this.data = data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}
}
