// Stand-in for Minecraft's net.minecraft.locale.Language (1.21.1): the en_us translations of every assets/<namespace>/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static Language instance;

    private final Map<String, String> entries;

    protected Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static synchronized Language getInstance() {
        // The game builds its instance when the class loads. Here it is built on the first call
        // from every en_us.json found on the class path and by the class loader, with a later
        // file's key replacing an earlier one.
        if (instance == null) instance = new Language(loadFromClassPath());
        return instance;
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public String getOrDefault(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }

    private static Map<String, String> loadFromClassPath() {
        Map<String, String> entries = new HashMap<>();
        // Class-path entries (directories and jars) ...
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!entry.isEmpty()) loadFrom(Paths.get(entry), entries);
        }
        // ... and the "assets" roots the class loader sees (covers launchers with their own class path).
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            if (loader == null) loader = Language.class.getClassLoader();
            Enumeration<URL> roots = loader.getResources("assets");
            while (roots.hasMoreElements()) {
                URL url = roots.nextElement();
                if ("file".equals(url.getProtocol())) {
                    loadFrom(Paths.get(url.toURI()).getParent(), entries);
                } else {
                    URLConnection connection = url.openConnection();
                    if (connection instanceof JarURLConnection jar) loadFrom(Paths.get(jar.getJarFileURL().toURI()), entries);
                }
            }
        } catch (Exception e) {
            // Whatever was found so far is kept.
        }
        return entries;
    }

    private static void loadFrom(Path root, Map<String, String> entries) {
        try {
            if (Files.isDirectory(root)) {
                Path assets = root.resolve("assets");
                if (!Files.isDirectory(assets)) return;
                try (Stream<Path> files = Files.walk(assets, 3)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String relative = root.relativize(file).toString().replace(File.separatorChar, '/');
                        if (LANG_FILE.matcher(relative).matches()) {
                            try (InputStream in = Files.newInputStream(file)) {
                                read(in, entries);
                            }
                        }
                    }
                }
            } else if (Files.isRegularFile(root) && root.toString().endsWith(".jar")) {
                try (JarFile jar = new JarFile(root.toFile())) {
                    Enumeration<JarEntry> all = jar.entries();
                    while (all.hasMoreElements()) {
                        JarEntry e = all.nextElement();
                        if (LANG_FILE.matcher(e.getName()).matches()) {
                            try (InputStream in = jar.getInputStream(e)) {
                                read(in, entries);
                            }
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // An unreadable file is skipped, as the game skips a broken language file.
        }
    }

    private static void read(InputStream in, Map<String, String> entries) {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                // Values are kept as written. The game's reader also rewrites %d and %f style
                // placeholders to %s, and fails on a value that is not a primitive, which is
                // skipped here.
                if (e.getValue().isJsonPrimitive()) entries.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (IOException | RuntimeException e) {
            // Skipped, as above.
        }
    }
}
