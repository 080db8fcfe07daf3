// Part of the stand-in launcher: lists resources on the class path (directories and jars), as the game's resource loading would see them.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.stream.Stream;

public final class Classpath {
    private Classpath() {}

    public static ClassLoader loader() { return Classpath.class.getClassLoader(); }

    public static List<URL> resources(String path) {
        try {
            return Collections.list(loader().getResources(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Every resource file path (relative, with '/') under the folder prefix (ending in '/'), over all roots. */
    public static List<String> list(String prefix) {
        TreeSet<String> out = new TreeSet<>();
        String dir = prefix.endsWith("/") ? prefix.substring(0, prefix.length() - 1) : prefix;
        for (URL url : resources(dir)) {
            try {
                if (url.getProtocol().equals("file")) {
                    Path base = Path.of(url.toURI());
                    try (Stream<Path> s = Files.walk(base)) {
                        s.filter(Files::isRegularFile).forEach(p -> out.add(dir + "/" + base.relativize(p).toString().replace('\\', '/')));
                    }
                } else if (url.getProtocol().equals("jar")) {
                    JarURLConnection c = (JarURLConnection) url.openConnection();
                    c.setUseCaches(false);
                    try (JarFile jar = c.getJarFile()) {
                        jar.stream().filter(e -> !e.isDirectory() && e.getName().startsWith(dir + "/")).forEach(e -> out.add(e.getName()));
                    }
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Cannot list " + url, e);
            }
        }
        return new ArrayList<>(out);
    }

    /** The class-path roots (folders or jars) that hold the given resource. */
    public static List<Path> roots(String resource) {
        List<Path> out = new ArrayList<>();
        for (URL url : resources(resource)) {
            try {
                if (url.getProtocol().equals("file")) {
                    Path p = Path.of(url.toURI());
                    for (String ignored : resource.split("/")) p = p.getParent();
                    out.add(p);
                } else if (url.getProtocol().equals("jar")) {
                    out.add(Path.of(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()));
                }
            } catch (IOException | URISyntaxException e) {
                throw new IllegalStateException("Bad class-path root " + url, e);
            }
        }
        return out;
    }

    /** Binary class names below a class-path root. */
    public static List<String> classNames(Path root) {
        List<String> out = new ArrayList<>();
        try {
            if (Files.isDirectory(root)) {
                try (Stream<Path> s = Files.walk(root)) {
                    s.filter(p -> p.toString().endsWith(".class")).forEach(p -> out.add(toName(root.relativize(p).toString())));
                }
            } else {
                try (JarFile jar = new JarFile(root.toFile())) {
                    jar.stream().filter(e -> e.getName().endsWith(".class")).forEach(e -> out.add(toName(e.getName())));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        out.removeIf(n -> n.endsWith("module-info") || n.endsWith("package-info"));
        Collections.sort(out);
        return out;
    }

    private static String toName(String path) {
        return path.replace('\\', '/').replaceAll("\\.class$", "").replace('/', '.');
    }
}
