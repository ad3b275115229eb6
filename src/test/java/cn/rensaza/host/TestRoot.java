package cn.rensaza.host;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** A fresh copy of web/ in a temporary folder, one per test */
public class TestRoot {
	public static String copy() throws IOException {
		Path src = Paths.get("web").toAbsolutePath();
		Path dest = Files.createTempDirectory("rensaza-web");
		try (Stream<Path> files = Files.walk(src)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = dest.resolve(src.relativize(p).toString());
				if (Files.isDirectory(p)) Files.createDirectories(to);
				else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
			}
		}
		return dest.toString();
	}
}
