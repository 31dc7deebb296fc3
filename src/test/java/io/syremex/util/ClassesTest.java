/*
 * Tests Classes, which creates instances by class name, or by class plus one constructor argument.
 * It loads names from jar files, keeps that loader for later lookups and lists public fields. On
 * failure it returns null instead of throwing. A class is compiled at runtime into a jar so that
 * it is absent from the test class path.
 */
package io.syremex.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.tools.ToolProvider;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ClassesTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Only count and label are public, non-static and non-final, and they are the two fields the
	 * listing returns.
	 */
	public static class Fields {
		public int count = 3;
		public String label;
		public final int fixed = 1;
		public static int shared;
		int hidden;
	}

	public static class NoDefault {
		public NoDefault(ArrayList<?> list) { list.clear(); }
	}

	/**
	 * The loader found through a jar stays set, so it is cleared after each test.
	 */
	@After public void resetLoader() {
		Classes.setClassLoader(null);
	}

	/**
	 * Compiles a one-class source into a jar with the system Java compiler, which needs a JDK. The
	 * folders have fixed names, so this can run only once per test.
	 */
	File jarWith(String pkg, String name) throws Exception {
		File src = new File(tmp.newFolder("src"), name + ".java");
		Files.writeString(src.toPath(), "package " + pkg + "; public class " + name + " { public " + name + "() { } public " + name + "(Object o) { } }");
		File out = tmp.newFolder("out");
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(), src.getPath()));
		File jar = new File(tmp.getRoot(), "plugin.jar");
		try (JarOutputStream jos = new JarOutputStream(new FileOutputStream(jar))) {
			String entry = pkg + "/" + name + ".class";
			jos.putNextEntry(new JarEntry(entry));
			jos.write(Files.readAllBytes(new File(out, entry).toPath()));
		}
		return jar;
	}

	@Test public void instancesFieldsAndPresence() throws Exception {
		assertEquals(ArrayList.class, Classes.instanceOf("java.util.ArrayList").getClass());
		String hidden = "jar.Hidden";
		assertNull(Classes.instanceOf(hidden));
		File jar = jarWith("jar", "Hidden");
		// The missing none.jar is passed over, and after this the name resolves without any jars
		// too.
		Object o = Classes.instanceOf(hidden, new String[] {tmp.getRoot() + "/none.jar", jar.getPath()});
		assertEquals(hidden, o.getClass().getName());
		assertNotNull(Classes.instanceOf(hidden));
		assertTrue(Classes.isPresent(hidden));
		assertNotNull(Classes.instanceOf(o.getClass(), Object.class, null));

		var fields = Classes.getPublicFieldsOf(new Fields());
		assertEquals(2, fields.size());
		assertArrayEquals(new Object[] {"int", 3}, fields.get("count"));
		assertArrayEquals(new Object[] {"String", null}, fields.get("label"));
		assertTrue(Classes.isPresent("java.util.Base64"));
		assertFalse(Classes.isPresent("no.such.Type"));
	}

	@Test public void failuresGiveNull() {
		assertNull(Classes.instanceOf(""));
		assertNull(Classes.instanceOf((String) null));
		// NoDefault has no no-argument constructor, so the lookup by name fails. The lookup by
		// class needs the exact parameter type ArrayList, and List gives null.
		assertNull(Classes.instanceOf(NoDefault.class.getName()));
		assertNull(Classes.instanceOf("no.such.Type", new String[] {tmp.getRoot().getPath()}));
		assertNull(Classes.getClassLoader());
		assertTrue(Classes.isPresent(Fields.class.getName()));
		assertNotNull(Classes.instanceOf(NoDefault.class, ArrayList.class, new ArrayList<>()));
		assertNull(Classes.instanceOf(NoDefault.class, java.util.List.class, new ArrayList<>()));
		assertNull(Classes.getPublicFieldsOf(null));
		assertEquals("C", Classes.getClassName("a.b.C"));
		// A name whose only dot comes first is returned whole.
		assertEquals(".C", Classes.getClassName(".C"));
	}
}
