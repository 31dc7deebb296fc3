package io.syremex.xy.scene;

import io.syremex.collections.Map;

/**
 * The component of an editor node: its class name and field values as the scene file holds them,
 * without making the class itself.
 */
public class EditorComponent extends ComponentAdapter {

	private final String className;
	private final Map<String, Object> fields;

	EditorComponent(String className, Map<String, Object> fields) {
		this.className = className;
		this.fields = fields;
	}

	@Override
	public String getClassName() {
		return className;
	}

	public Map<String, Object> getFields() {
		return fields;
	}
}
