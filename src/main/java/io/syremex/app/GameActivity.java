/*
 * Builds the game from package resources. It requires a layout resource, instantiates the main app
 * class named by a string resource and loads plugin classes named by a string array. It then finds
 * the Canvas view, registers it for lifecycle callbacks, applies the requested orientation and
 * launches the game. The app's activity is set before plugins are loaded, so each plugin receives
 * an app that already has its activity.
 */
package io.syremex.app;

import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Bundle;

import io.syremex.collections.Array;
import io.syremex.game.Game;
import io.syremex.log.Logger;
import io.syremex.util.Classes;

public class GameActivity extends AppActivity {

	private String[] pluginsList;
	private Array<Plugin> plugins;

	/**
	 * Reads the layout, main app class, plugins and orientation from the
	 * package resources, then launches the game.
	 */
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Resources res = this.getResources();

		int layoutId = res.getIdentifier("layout", "layout", getPackageName());
		if (layoutId == 0) {
			throw new Resources.NotFoundException("\"res/layout/layout.xml\"" +
				" not found!");
		}

		int appId = res.getIdentifier("SyremexAppMain", "string", getPackageName());
		// If SyremexAppMain is absent, appId is 0 and getString throws
		// Resources.NotFoundException; a name that cannot be instantiated instead leaves the
		// activity without content.
		this.app = Classes.instanceOf(res.getString(appId));
		if (app == null) {
			Logger.trace(new ClassNotFoundException(res.getString(appId)));
			return;
		}

		// The app must also be a Game, or this cast throws ClassCastException.
		Game game = (Game) app;

		this.app.setActivity(this);

		this.loadPlugins(res, getPackageName());

		// setContentView must come before findViewById, or the canvas lookup finds nothing.
		this.setContentView(layoutId);

		int canvasId = res.getIdentifier("syremex_view", "id", getPackageName());
		if (canvasId == 0) {
			throw new RuntimeException("\"res/layout/layout.xml#syremex-view\"" +
				" not declared!");
		}

		Canvas canvas = findViewById(canvasId);

		this.addLifecycleListener(canvas);

		// getString returns "" for a missing resource, so an absent or unrecognised value leaves
		// the orientation unchanged.
		switch (getString(res, "SyremexAppOrientation").toLowerCase()) {
			case "portrait":
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case "landscape":
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				break;
			case "user":
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				break;
		}

		game.setCanvas(canvas);
		game.launch();
	}

	private void loadPlugins (Resources res, String packageName) {
		int pluginsId = res.getIdentifier("SyremexPlugins", "array", packageName);

		// A missing or empty array leaves pluginsList and plugins null; class names that fail to
		// instantiate are skipped.
		this.pluginsList = pluginsId == 0 ? null : res.getStringArray(pluginsId);
		if (pluginsList != null && pluginsList.length > 0) {
			this.plugins = new Array<>(pluginsList.length);
			for (String className : pluginsList) {
				Plugin plugin = Classes.instanceOf(className);
				if (plugin != null) {
					plugin.setActivity(this);
					plugin.setApp(app);
					plugins.add(plugin);
				}
			}
		} else {
			pluginsList = null;
		}
	}

	private void reloadPlugins() {
		// pluginsList is non-null only when loadPlugins created the plugins array, so that array
		// can be emptied and rebuilt from the same names.
		if (pluginsList != null) {
			plugins.empty();

			for (String className : pluginsList) {
				Plugin plugin = Classes.instanceOf(className);
				if (plugin != null) {
					plugin.setActivity(this);
					plugin.setApp(app);
					plugins.add(plugin);
				}
			}
		}
	}

	private String getString (Resources res, String name) {
		int id = res.getIdentifier(name, "string", getPackageName());
		String str = id == 0 ? null : res.getString(id);
		return str == null ? "" : str;
	}

	public Array<Plugin> plugins() {
		// null when no plugins were declared.
		return plugins;
	}

}
