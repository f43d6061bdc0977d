// Stand-in for Minecraft's net.minecraft.server.packs.resources.ReloadableResourceManager (1.21.1): resources read from assets/<ns>/<path> on the class path, plus reload listeners.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

/**
 * Only the class path is searched, so no resource packs are stacked or overridden as in the game.
 */
public class ReloadableResourceManager implements ResourceManager {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    /** The registered listeners (the launcher prints how many). */
    public List<PreparableReloadListener> listeners() {
        return listeners;
    }

    /** Runs every registered listener once, in registration order. */
    public void reload() {
        for (PreparableReloadListener listener : listeners) {
            // Listeners that are not a ResourceManagerReloadListener are skipped, whereas the game
            // runs every PreparableReloadListener through its prepare and apply stages.
            if (listener instanceof ResourceManagerReloadListener simple) simple.onResourceManagerReload(this);
        }
    }

    private static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : ReloadableResourceManager.class.getClassLoader();
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        URL url = loader().getResource("assets/" + location.getNamespace() + "/" + location.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource(url.toString(), url::openStream));
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        // Paths are relative to assets/: "<namespace>/<path>/...".
        TreeSet<String> found = new TreeSet<>();
        try {
            Enumeration<URL> roots = loader().getResources("assets");
            while (roots.hasMoreElements()) collect(roots.nextElement(), found);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Map<ResourceLocation, Resource> out = new TreeMap<>((a, b) -> a.toString().compareTo(b.toString()));
        for (String rel : found) {
            int slash = rel.indexOf('/');
            if (slash <= 0 || !rel.startsWith(path + "/", slash + 1)) continue;
            ResourceLocation id = ResourceLocation.tryParse(rel.substring(0, slash) + ":" + rel.substring(slash + 1));
            if (id != null && filter.test(id)) getResource(id).ifPresent(r -> out.put(id, r));
        }
        return out;
    }

    private static void collect(URL root, Set<String> found) throws IOException {
        if ("file".equals(root.getProtocol())) {
            Path dir;
            try {
                dir = Paths.get(root.toURI());
            } catch (URISyntaxException e) {
                return;
            }
            try (Stream<Path> files = Files.walk(dir)) {
                files.filter(Files::isRegularFile)
                        .forEach(f -> found.add(dir.relativize(f).toString().replace('\\', '/')));
            }
        } else if ("jar".equals(root.getProtocol())) {
            JarURLConnection connection = (JarURLConnection) root.openConnection();
            connection.setUseCaches(false);
            try (JarFile jar = connection.getJarFile()) {
                for (Enumeration<JarEntry> e = jar.entries(); e.hasMoreElements(); ) {
                    JarEntry entry = e.nextElement();
                    if (!entry.isDirectory() && entry.getName().startsWith("assets/")) {
                        found.add(entry.getName().substring("assets/".length()));
                    }
                }
            }
        }
    }
}
