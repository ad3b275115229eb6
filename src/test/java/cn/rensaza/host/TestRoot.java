package cn.rensaza.host;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import cn.rensaza.console.CommonInfo;

/** A fresh copy of web/ in a temporary folder, one per test */
public class TestRoot {
	public static String copy() throws IOException {
		Path dest = Files.createTempDirectory("rensaza-web");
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

	/** Copies the tree src into dest, replacing what is there */
	public static void copy(Path src, Path dest) throws IOException {
		try (Stream<Path> files = Files.walk(src)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = dest.resolve(src.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to);
				else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}
