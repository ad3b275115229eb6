package cn.rensaza.host;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.extension.AfterAllCallback;
import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import cn.rensaza.console.CommonInfo;

/**
 * A fresh copy of web/ in a temporary folder, one per test. Registered for every test class
 * (META-INF/services): a test's roots go when the test ends, those of @BeforeAll when the class ends.
 */
public class TestRoot implements BeforeEachCallback, AfterEachCallback, AfterAllCallback {
	private static final List<Path> made = new ArrayList<>();
	private static int madeBeforeTest;

	public static String copy() throws IOException {
		Path dest = Files.createTempDirectory("rensaza-web");
		made.add(dest);
		copy(Paths.get("web").toAbsolutePath(), dest);
		// CommonInfo keeps the paths of the first root in statics: a new root starts without them
		for (String name : new String[] { "strutsPath", "daoPath" }) {
			try {
				Field field = CommonInfo.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, null);
			}
			catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return dest.toString();
	}

	public void beforeEach(ExtensionContext context) {
		// Roots made before this point, such as in @BeforeAll, are left for afterAll.
		madeBeforeTest = made.size();
	}

	public void afterEach(ExtensionContext context) throws IOException {
		remove(madeBeforeTest);
	}

	public void afterAll(ExtensionContext context) throws IOException {
		remove(0);
	}

	/** Removes the roots made after the first FROM */
	private static void remove(int from) throws IOException {
		// Removes the newest roots first until FROM remain.
		while (made.size() > from) {
			try (Stream<Path> files = Files.walk(made.remove(made.size() - 1))) {
				// Reverse order deletes children before their folders. Failed deletes are ignored.
				files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}

	/** Copies the tree src into dest, replacing what is there */
	public static void copy(Path src, Path dest) throws IOException {
		try (Stream<Path> files = Files.walk(src)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// Resolving by string keeps this working when src is on a different file system
				// from dest, where resolving a Path would throw.
				Path to = dest.resolve(src.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to);
				else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
