package io.syremex.app.pointer;

/**
 * One touch event in canvas pixels, with the origin at the bottom-left corner (y grows upwards).
 */
public class Pointer {

	public static final int DOWN = 0, MOVE = 1, UP = 2;

	/** DOWN, MOVE or UP. */
	public final int action;
	public final float x, y;

	public Pointer(int action, float x, float y) {
		this.action = action;
		this.x = x;
		this.y = y;
	}

	/**
	 * Calls the listener method that matches the action and returns its answer.
	 */
	public boolean sendTo(PointerListener listener) {
		switch (action) {
			case DOWN:
				return listener.onPointerDown(this);
			case MOVE:
				return listener.onPointerMove(this);
			default:
				return listener.onPointerUp(this);
		}
	}

}
