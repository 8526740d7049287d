package com.elvivex.spearnative.helper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.CopyOption;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemLoopException;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitResult;
import java.nio.file.FileVisitor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Collections;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Copies classpath resources, either single files or whole directories, out to the file system.
 */
public class ResourceUtils {

	private final static Logger logger = Logger.getLogger(ResourceUtils.class.getName());

	private ResourceUtils() {

	}

	/**
	 * Tree visitor that recreates each directory under target and copies each file to the same
	 * relative path.
	 */
	static final class DirectoryCopyVisitor implements FileVisitor<Path> {

		private final Path source;
		private final Path target;
		private final boolean overwrite;
		private final boolean copyAttributes;

		DirectoryCopyVisitor(Path source, Path target, boolean overwrite,
				boolean copyAttributes) {

			this.source = source;
			this.target = target;
			// both flags are always disabled, whatever is passed in
			this.overwrite = false;
			this.copyAttributes = false;
		}

		@Override
		public final FileVisitResult preVisitDirectory(Path dir,
				BasicFileAttributes attrs) throws IOException {

			// Each directory is created before its children are visited, so copied files always
			// have a parent.
			return copyDirectory(dir);
		}

		@Override
		public final FileVisitResult visitFile(Path file,
				BasicFileAttributes attrs) throws IOException {

			copyFile(file,
					target.resolve(source.relativize(file).toString()),
					overwrite,
					copyAttributes);
			return FileVisitResult.CONTINUE;
		}

		@Override
		public final FileVisitResult visitFileFailed(Path file,
				IOException ioe)
				throws IOException {
			if (ioe instanceof FileSystemLoopException) {
				logger.log(Level.SEVERE, "cycle detected: " + file);
			} else {
				logger.log(Level.SEVERE, "Unable to copy: " + file, ioe);
			}
			// A failure on one entry is logged and the walk goes on.
			return FileVisitResult.CONTINUE;
		}

		@Override
		public final FileVisitResult postVisitDirectory(Path dir,
				IOException exc)
				throws IOException {
			// This runs after the children are copied, so writing them cannot bump the restored
			// time.
			return restoreLastModified(dir, exc);
		}

		private FileVisitResult copyDirectory(Path dir) {

			CopyOption[] options = (copyAttributes)
					? new CopyOption[]{StandardCopyOption.COPY_ATTRIBUTES}
					: new CopyOption[0];

			// The relative part is resolved as text, since source may belong to a jar's file system.
			Path newDir = target.resolve(source.relativize(dir).toString());
			try {
				// An existing target directory is reused, so copying into a populated tree merges
				// into it.
				Files.copy(dir, newDir, options);
			} catch (FileAlreadyExistsException x) {
				// ignore
			} catch (IOException x) {
				logger.log(Level.SEVERE, "Unable to create: " + newDir, x);
				return FileVisitResult.SKIP_SUBTREE;
			}
			return FileVisitResult.CONTINUE;
		}

		private FileVisitResult restoreLastModified(Path dir,
				IOException exc) {

			if (exc == null && copyAttributes) {
				Path newDir = target.resolve(source.relativize(dir).toString());
				try {
					FileTime time = Files.getLastModifiedTime(dir);
					Files.setLastModifiedTime(newDir, time);
				} catch (IOException x) {
					logger.log(Level.SEVERE, "Unable to copy all attributes to: " + newDir, x);
				}
			}
			return FileVisitResult.CONTINUE;
		}
	}

	public static void copyResourceFromJar(String resourcePathInJarFile, File tempDir) throws IOException {

		// A path with no "/" has one part and is rejected. "dir/ab" fails the length check and
		// "dir/abc" passes. Resource names use "/" on every system.
		String[] split = resourcePathInJarFile.split("/");

		String fileName = split.length > 1 ? split[split.length - 1] : null;

		if (fileName == null || fileName.length() < 3) {
			throw new IllegalArgumentException("The filename has to be at least 3 characters long.");
		}

		// Create a file with the same name in the temporary folder.
		File file = new File(tempDir, fileName);

		// getResourceAsStream returns null for a missing resource, so Files.copy throws
		// NullPointerException, which becomes FileNotFoundException below.
		try (InputStream is = ResourceUtils.class.getResourceAsStream("/" + resourcePathInJarFile)) {
			Files.copy(is, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			// Delete temp file if an exception has occurred
			file.delete();
			throw e;
		} catch (NullPointerException e) {
			file.delete();
			throw new FileNotFoundException("File " + resourcePathInJarFile + " was not found inside JAR.");
		}

		// Make sure the temporary file is deleted on exit.
		file.deleteOnExit();

	}

	public static void copyResourceDirectoryFromJar(String resourcePathInJarFile, File tempDir) throws IOException {

		/*
		 * The destination has to be an existing directory.
		 */
		if (!tempDir.isDirectory()) {
			throw new IOException("Destination is not directory.");
		}

		/*
		 * Get a File object that references the current JAR.
		 */
		File jarFile;
		try {
			// The location is a URL, so it is decoded through its URI; a space is "%20" in it.
			jarFile = new File(ResourceUtils.class.getProtectionDomain()
					.getCodeSource()
					.getLocation()
					.toURI());
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
		logger.log(Level.INFO, "Abstract File pointing to this JAR created successfully.");

		/*
		 * Open the JAR and copy every entry below the given directory into
		 * the destination, recreating parent folders as needed.
		 */
		try (JarFile zip = new JarFile(jarFile)) {

			logger.log(Level.INFO, "JarFile reference created.");
			Enumeration<? extends JarEntry> entries = zip.entries();

			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				// This matches the directory's own entry and everything below it. Entries keep
				// their full jar path, so files land under tempDir/<resourcePathInJarFile>/.
				if (name.startsWith(resourcePathInJarFile + "/")) {
					File f = new File(tempDir, name);

					try (InputStream is = ResourceUtils.class.getResourceAsStream("/" + name)) {
						if (!name.endsWith("/")) {
							// Parent folders are created per file because directory entries are
							// skipped and may not exist in the jar.
							f.getParentFile().mkdirs();
							Files.copy(is, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
						}
					} catch (IOException e) {
						// Delete temp file if an exception has occurred
						f.delete();
						throw e;
					} catch (NullPointerException e) {
						f.delete();
						throw new FileNotFoundException("File " + name + " was not found inside JAR.");
					}
				}
			}
		} catch (IOException e) {
			// Any IOException from the loop, including the FileNotFoundException above, is
			// replaced by this message.
			throw new IOException("Failed to create JarFile reference, possibly because this class is being used outside the JAR in which it resides.");
		}

		/*
		 * Register the copied folder for deletion; its subfolders and files
		 * are registered recursively. Other files in tempDir are left alone.
		 */
		registerForDeletion(new File(tempDir, resourcePathInJarFile));
	}

	private static void registerForDeletion(File f) {

		logger.log(Level.INFO, "Registering " + f.getName() + " for deletion on JVM exit.");
		// deleteOnExit runs in reverse registration order, so registering a directory before its
		// children lets the children go first and leaves the directory empty.
		f.deleteOnExit();
		if (f.isDirectory()) {
			File[] files = f.listFiles();
			for (int i = 0; i < files.length; i++) {
				registerForDeletion(files[i]);
			}
		}
	}

	/**
	 * Works both from a jar, through a zip file system, and from a plain class directory.
	 */
	public static void copyResourceDirectoryContents(String resourcePathInJarFile, File destDir) throws URISyntaxException, IOException {

		// A name without a leading "/" resolves relative to this class's package.
		URL resource = ResourceUtils.class.getResource(resourcePathInJarFile);

		URI source;
		try {
			source = resource.toURI();

		} catch (URISyntaxException e) {
			e.printStackTrace();
			throw e;

		} catch (NullPointerException e) {
			e.printStackTrace();
			throw e;
		}

		FileSystem fs = null;

		try {
			Path path;

			if (source.getScheme().equals("jar")) {
				// The zip provider throws FileSystemAlreadyExistsException if a file system for
				// this jar is already open.
				fs = FileSystems.newFileSystem(source, Collections.<String, Object>emptyMap());
				path = fs.getPath(resourcePathInJarFile);
			} else {
				path = Paths.get(source);
			}
			Path target = destDir.toPath();

			Files.walkFileTree(path, new DirectoryCopyVisitor(path, target, false, false));
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Closing the zip file system invalidates every path obtained from it.
			if (fs != null && fs.isOpen()) {
				fs.close();
			}
		}

	}

	static void copyFile(Path source, Path target, boolean overwrite,
			boolean copyAttributes) {

		CopyOption[] options = (copyAttributes)
				? new CopyOption[]{StandardCopyOption.COPY_ATTRIBUTES,
							StandardCopyOption.REPLACE_EXISTING}
				: new CopyOption[]{StandardCopyOption.REPLACE_EXISTING};
		// With overwrite false, an existing target is replaced silently through REPLACE_EXISTING.
		// With overwrite true, a console is needed, and System.console() is null without a
		// terminal.
		if (overwrite && !Files.notExists(target)) {
			String answer = System.console()
					.readLine("overwrite %s (yes/no)? ", target);
			if (!(answer.equalsIgnoreCase("y")
					|| answer.equalsIgnoreCase("yes"))) {
				return;
			}
		}

		try {
			Files.copy(source, target, options);
		} catch (IOException x) {
			logger.log(Level.SEVERE, "Unable to copy: " + source, x);
		}
	}
}
