/*
 * Checks AppManifest properties: a new manifest has none, keys match regardless of case,
 * setProperty chains, and a key set to null counts as present yet yields the given default.
 */
package io.syremex.app;

import static org.junit.Assert.*;

import org.junit.Test;

public class AppManifestTest {
	@Test public void properties() {
		AppManifest m = new AppManifest();
		assertNull(m.properties());
		assertNull(m.getProperty("scenes"));
		assertEquals("res://scenes/", m.getProperty("scenes", "res://scenes/"));
		assertFalse(m.hasProperty("scenes"));
		m.setProperty("Scenes", "sd://s/").setProperty("empty", null);
		assertEquals("sd://s/", m.getProperty("SCENES"));
		assertEquals("sd://s/", m.getProperty("scenes", "x"));
		assertTrue(m.hasProperty("EMPTY"));
		assertEquals("x", m.getProperty("empty", "x"));
		assertEquals(2, m.properties().size());
	}

}
