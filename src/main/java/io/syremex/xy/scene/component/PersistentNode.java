package io.syremex.xy.scene.component;

/**
 * Marker interface for node components.
 */
public interface PersistentNode {}
