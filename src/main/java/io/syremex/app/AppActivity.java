package io.syremex.app;

import android.app.Activity;

import io.syremex.collections.Array;

/**
 * Activity base that holds the app and hands its lifecycle to the registered listeners, in the
 * order they were added.
 */
public class AppActivity extends Activity {

	protected App app;

	private final Array<ActivityLifecycle> listeners = new Array<>();

	public void addLifecycleListener(ActivityLifecycle listener) {
		listeners.add(listener);
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (int i = 0; i < listeners.size; i++) listeners.get(i).onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (int i = 0; i < listeners.size; i++) listeners.get(i).onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (int i = 0; i < listeners.size; i++) listeners.get(i).onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (int i = 0; i < listeners.size; i++) listeners.get(i).onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (int i = 0; i < listeners.size; i++) listeners.get(i).onDestroy();
	}

	/**
	 * Does not finish the activity: the listeners decide (the canvas queues App.onBackPressed).
	 */
	@Override
	public void onBackPressed() {
		for (int i = 0; i < listeners.size; i++) listeners.get(i).onBackPressed();
	}

}
