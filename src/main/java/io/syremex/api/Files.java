package io.syremex.api;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Where the app reads and writes files: paths and URIs as FileUtils resolves them, plus the app's
 * own files directory.
 */
public interface Files {

	File internalDir();

	void setInternalDir(String dir);

	OutputStream write(File file);

	OutputStream write(String dir, String name);

	OutputStream write(String dstPath);

	InputStream open(File file);

	InputStream open(String path);

	InputStream open(String fromDir, String fileName);
}
