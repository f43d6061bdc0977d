// Part of the stand-in launcher: finds the JSON files the mod ships on the class path, as a data pack loader would.
package net.minecraft.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

final class Resources {
    private Resources() {}

    /** `<root>/<namespace>/<kind>/<name>.json` files, by `namespace:name`. */
    static Map<ResourceLocation, JsonObject> jsonFiles(String root, String kind) throws IOException {
        Map<ResourceLocation, JsonObject> found = new TreeMap<>();
        Enumeration<URL> roots = Main.class.getClassLoader().getResources(root);
        while (roots.hasMoreElements()) {
            URL url = roots.nextElement();
            try {
                Path base;
                FileSystem fs = null;
                if (url.getProtocol().equals("jar")) {
                    String jar = url.toString().substring(4, url.toString().indexOf("!/"));
                    fs = FileSystems.newFileSystem(Path.of(new java.net.URI(jar)));
                    base = fs.getPath(root);
                } else {
                    base = Path.of(url.toURI());
                }
                try (Stream<Path> files = Files.walk(base)) {
                    for (Path p : files.filter(f -> f.toString().endsWith(".json")).toList()) {
                        Path rel = base.relativize(p);
                        // Only files directly inside the kind folder are taken, so
                        // `kind/sub/name.json` is skipped, while the game's data pack loader keeps
                        // such a file under the path `sub/name`.
                        if (rel.getNameCount() != 3 || !rel.getName(1).toString().equals(kind)) continue;
                        String name = rel.getName(2).toString().replace(".json", "");
                        found.put(ResourceLocation.fromNamespaceAndPath(rel.getName(0).toString(), name),
                                JsonParser.parseString(Files.readString(p)).getAsJsonObject());
                    }
                } finally {
                    if (fs != null) fs.close();
                }
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
        }
        return found;
    }
}
