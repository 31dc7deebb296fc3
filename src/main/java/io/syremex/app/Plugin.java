package io.syremex.app;

/**
 * Extension created from the SyremexPlugins resource array. It receives the activity and the app;
 * setActivity registers it with {@link AppActivity#addLifecycleListener(ActivityLifecycle)}, so it
 * gets the activity's lifecycle.
 */
public interface Plugin extends ActivityLifecycle {

	void setActivity(AppActivity activity);

	void setApp(App app);

}
