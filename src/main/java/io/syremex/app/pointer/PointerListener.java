package io.syremex.app.pointer;

/**
 * Receives pointer events. Returning true consumes the event, so later listeners do not get it.
 */
public interface PointerListener {

	boolean onPointerDown(Pointer pointer);

	boolean onPointerMove(Pointer pointer);

	boolean onPointerUp(Pointer pointer);

}
