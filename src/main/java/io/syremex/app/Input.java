package io.syremex.app;

import android.content.Context;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;

import io.syremex.app.pointer.Pointer;
import io.syremex.collections.Array;

/**
 * Touches the canvas view receives on the UI thread wait here until {@link #pollEvents()} hands
 * them to the app on the render thread.
 */
public class Input implements View.OnTouchListener {

	private final App app;
	private final Array<Pointer> queued = new Array<>();
	private final Array<Pointer> polled = new Array<>();

	Input(App app) {
		this.app = app;
	}

	/**
	 * Queues the pointer of the event's action; y is turned to grow upwards from the bottom of the
	 * canvas buffer.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				action = Pointer.DOWN;
				break;
			case MotionEvent.ACTION_MOVE:
				action = Pointer.MOVE;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_CANCEL:
				action = Pointer.UP;
				break;
			default:
				return false;
		}

		int i = event.getActionIndex();
		Pointer pointer = new Pointer(action, event.getX(i),
			app.canvas().buffer().height - event.getY(i));

		synchronized (queued) {
			queued.add(pointer);
		}
		return true;
	}

	/**
	 * Hands every queued pointer, in arrival order, to {@link App#onPointer(Pointer)}.
	 */
	public void pollEvents() {
		synchronized (queued) {
			for (int i = 0; i < queued.size; i++) polled.add(queued.get(i));
			queued.clear();
		}

		for (int i = 0; i < polled.size; i++) app.onPointer(polled.get(i));
		polled.clear();
	}

	/**
	 * Drops the pointers not yet polled.
	 */
	public void cancel() {
		synchronized (queued) {
			queued.clear();
		}
	}

	public void vibrate(int milliseconds) {
		Vibrator vibrator = (Vibrator) app.activity().getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) vibrator.vibrate(milliseconds);
	}

}
