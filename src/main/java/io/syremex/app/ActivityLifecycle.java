package io.syremex.app;

/**
 * Activity lifecycle hooks that an {@link AppActivity} hands to its listeners on the UI thread.
 */
public interface ActivityLifecycle {

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onBackPressed();

}
