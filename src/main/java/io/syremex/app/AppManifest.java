/*
 * Fluent builder that collects an app's window settings, main class name, icon path and free-form
 * properties, with each setter returning the same instance so calls chain. Property keys are
 * lowercased on both write and read, which makes lookups case-insensitive. Window flags default to
 * decorated, not fullscreen, not resizable and not maximized. Title, icon, main class, size and
 * the property map stay null until set.
 */
package io.syremex.app;

import io.syremex.collections.Map;
import io.syremex.math.dimension.Size;

public class AppManifest {

	private String title;
	private String iconPath;
	private String appMainClass;
	private Map<String, Object> props;
	private boolean fullscreen = false;
	private boolean resizable = false;
	private boolean decorated = true;
	private boolean maximized = false;
	private Size size;

	public AppManifest setProperty(String key, Object value) {
		// The map is created lazily on the first write, so getProperty, hasProperty and properties
		// all handle a null map before any property is set.
		if (props == null) props = new Map<>();
		props.put(key.toLowerCase(), value);
		return this;
	}

	public AppManifest title(String title) {
		this.title = title;
		return this;
	}

	public AppManifest icon(String iconFilename) {
		return setIcon(iconFilename);
	}

	public AppManifest setIcon(String iconFilename) {
		this.iconPath = iconFilename;
		return this;
	}

	public AppManifest app(Class<?> mainClass) {
		// Primitive classes are rejected; otherwise the class's getName string is stored, the same
		// form setApp takes.
		if (mainClass.isPrimitive()) {
			throw new UnsupportedOperationException("");
		}
		return setApp(mainClass.getName());
	}

	public AppManifest app(String appMainClass) {
		return setApp(appMainClass);
	}

	public AppManifest setApp(String appMainClass) {
		this.appMainClass = appMainClass;
		return this;
	}

	public AppManifest size(Size size) {
		// Copies the width and height into a new Size rather than keeping the caller's object.
		return size(size.width, size.height);
	}

	public AppManifest size(int width, int height) {
		this.size = new Size(width, height);
		return this;
	}

	public AppManifest resizable() {
		return setResizable(true);
	}

	public AppManifest decorated() {
		return setDecorated(true);
	}

	public AppManifest fullscreen() {
		return setFullscreen(true);
	}

	public AppManifest maximized() {
		return setMaximized(true);
	}

	public <T> T getProperty(String key) {
		// The cast is unchecked, so a value of the wrong type surfaces as a ClassCastException
		// where the caller assigns the result.
		return props == null ? null : (T) props.get(key.toLowerCase());
	}

	public <T> T getProperty(String key, T defaultValue) {
		if (props == null) return defaultValue;
		T value = (T) props.get(key.toLowerCase());
		// A key stored with a null value also yields defaultValue.
		if (value == null) return defaultValue;
		return value;
	}

	public boolean hasProperty(String key) {
		return props != null && props.has(key.toLowerCase());
	}

	public Map<String, Object> properties() {
		// Returns the live backing map, or null if no property was ever set.
		return props;
	}

	public String title() {
		return title;
	}

	public String iconPath() {
		return iconPath;
	}

	public String appMainClass() {
		return appMainClass;
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	public AppManifest setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;
		return this;
	}

	public boolean isMaximized() {
		return maximized;
	}

	public AppManifest setMaximized(boolean maximized) {
		this.maximized = maximized;
		return this;
	}

	public boolean isResizable() {
		return resizable;
	}

	public AppManifest setResizable(boolean resizable) {
		this.resizable = resizable;
		return this;
	}

	public boolean isDecorated() {
		return decorated;
	}

	public AppManifest setDecorated(boolean decorated) {
		this.decorated = decorated;
		return this;
	}

	public Size size() {
		return size;
	}

}
