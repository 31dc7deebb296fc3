package io.syremex.util;

import io.syremex.collections.Map;
import io.syremex.log.Logger;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class Classes {
	/**
	 * When null, classes are resolved with plain Class.forName.
	 */
	private static ClassLoader classLoader;
	public static ClassLoader getClassLoader() {
		return classLoader;
	}
	
	public static void setClassLoader(ClassLoader loader) {
		classLoader = loader;
	}

	public static String getClassName(String name) {
		int k=name.lastIndexOf('.');
		// Only a dot after the first character strips the prefix: "a.b.C" gives "C", while ".C"
		// stays ".C".
		if(k>0) {
			name = name.substring(name.lastIndexOf('.')+1);
		}
		return name;
	}
	
	/**
	 * Try to instantiate the class with the current class loader, if it fails,
	 * try again with a class loader for each existing jar location
	 * @param className The name of the class to search
	 * @param jarLocations The jar paths to search in
	 * @return A new instance of the class or null if not found
	 */
	@SuppressWarnings("unchecked")
	public static <T> T instanceOf(String className, String[] jarLocations) {
		Object o = instanceOf(className);
		if (o != null) { return (T) o; }
		
		for (String jarPath: jarLocations) {
			File f = new File(jarPath);
			if (f.exists()) {
				try {
					// A jar loader that finds the class stays installed, so later
					// instanceOf(String) calls use it. Otherwise the loader is reset to null.
					setClassLoader(new CustomClassLoader(jarPath));
				} catch (MalformedURLException e) {
					setClassLoader(null);
					Logger.error(e);
					continue; // Try the next jar
				}
				o = instanceOf(className);
				if (o != null) {
					return (T) o;
				}
				try {
					((CustomClassLoader) classLoader).close(); // keeps no jar open
				} catch (IOException e) {
					Logger.error(e);
				}
				setClassLoader(null);
			}
		}
		return null;
	}

	/**
	 * Gives a new instance of the specified class
	 * if is found in the classpath (with the default
	 * inherited ClassLoader)
	 * 
	 * @param className The name of the class to search
	 * @return The instantiated object or null if not present
	 */
	public static <T> T instanceOf(String className) {
		return instanceOf(className, classLoader);
	}

	/**
	 * Gives a new instance of the specified class
	 * if is found in the classpath
	 * 
	 * @param className The name of the class to search
	 * @param classLoader The classloader used to delegate
	 * the search of the class
	 * 
	 * @return The instantiated object or null if not identified
	 */
	@SuppressWarnings("unchecked")
	public static <T> T instanceOf(String className, ClassLoader classLoader) {
		if (className == null || className.isEmpty()) return null;
		try {
			// Requires an accessible no-argument constructor. Any failure, including an exception
			// thrown by the constructor, returns null.
			return (T) (classLoader==null?Class.forName(className):
			Class.forName(className, true, classLoader)).newInstance();
		} catch (Exception e) {}
		return null;
	}
	
	public static <T> T instanceOf(Class<T> clazz, Class<?> parentType, Object param) {
		try {
			// Needs a public constructor whose single parameter is declared exactly as parentType.
			return clazz.getConstructor(parentType).newInstance(param);
		} catch (Exception e) {}
		return null;
	}

	public static Map<String, Object[]> getPublicFieldsOf(Object object) {
		if (object == null) return null;
		// getFields returns public fields only, inherited ones included.
		Field[] fields = object.getClass().getFields();
		Map<String, Object[]> fieldMap = new Map<String, Object[]>(4);
		for (Field field : fields) {
			int modifiers = field.getModifiers();
			if (Modifier.isFinal(modifiers) || Modifier.isStatic(modifiers))
				continue;
			if (Modifier.isPublic(modifiers)) {
				try {
					String name = field.getType().getSimpleName();
					Object value = field.get(object);
					Object[] dat = new Object[2];
					dat[0] = name;
					dat[1] = value;
					// Maps each field name to {simple type name, current value}. Fields that
					// cannot be read are left out.
					fieldMap.put(field.getName(), dat);
				} catch (Exception e) {}
			}
		}
		return fieldMap;
	}
	
	public static boolean isPresent(String className) {
		try {
			// Initialization is off, so a presence check never runs static initializers.
			Class.forName(className, false, classLoader == null ? Classes.class.getClassLoader() : classLoader);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static class CustomClassLoader extends URLClassLoader {
		public CustomClassLoader(String path) throws MalformedURLException {
			super(new URL[] {new File(path).toURI().toURL()});
		}
		
		public CustomClassLoader(String[] path) throws MalformedURLException {
			super(fromStrings(path));
		}
	
		private static URL[] fromStrings(String[] path) throws MalformedURLException {
			URL[] urls = new URL[path.length];
			for (int i=0;i<path.length;i++) {
				urls[i] = new File(path[i]).toURI().toURL();
			}
			return urls;
		}
	}
}
