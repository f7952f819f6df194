// Stand-in for the host (Fabric Loader plus the integrated server, which no registry these machines reach serves): starts the mods found on the class path.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

/**
 * Plays Fabric Loader and the integrated server: reads every fabric.mod.json on the class path, creates a server with the
 * vanilla dimensions and the mods' datapack dimensions, runs the entrypoints (once per JVM, as registries are static) and
 * joins a player. {@link #main} then reads chat lines typed by that player from standard input.
 */
public final class Launcher {
    private record Mod(URL descriptor, JsonObject json) {
    }

    private static List<Mod> mods;
    private static boolean initialized;

    private Launcher() {
    }

    /** Starts the game in ./run (or args[0]); prints what the player is sent, then one line per command and its answers. */
    public static void main(String[] args) throws IOException {
        Game game = start(Path.of(args.length > 0 ? args[0] : "run"));
        game.player().sentMessages().forEach(message -> System.out.println(message.getString()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) game.chat(line.strip()).forEach(System.out::println);
        }
    }

    /** A fresh server, levels, player and client; the entrypoints and mixin classes are loaded by the first start only. */
    public static synchronized Game start(Path gameDir) {
        try {
            Files.createDirectories(gameDir);
            FabricLoader.getInstance().setGameDir(gameDir);
            boolean first = !initialized;
            initialized = true;
            if (first) {
                mods = readMods();
                for (Mod mod : mods) loadMixins(mod);
            }
            MinecraftServer server = new MinecraftServer();
            Set<ResourceKey<Level>> dimensions = new LinkedHashSet<>(List.of(Level.OVERWORLD, Level.NETHER, Level.END));
            for (Mod mod : mods) dimensions.addAll(datapackDimensions(mod.descriptor()));
            dimensions.forEach(server::createLevel);
            if (first) {
                for (ModInitializer init : entrypoints("main", ModInitializer.class)) init.onInitialize();
            }
            CommandRegistrationCallback.EVENT.invoker().register(server.getCommands().getDispatcher(), new CommandBuildContext(),
                    Commands.CommandSelection.INTEGRATED);
            Game game = new Game(server);
            if (first) {
                for (ClientModInitializer init : entrypoints("client", ClientModInitializer.class)) init.onInitializeClient();
            }
            return game;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<Mod> readMods() throws IOException {
        List<Mod> found = new ArrayList<>();
        for (URL url : Collections.list(Launcher.class.getClassLoader().getResources("fabric.mod.json"))) {
            found.add(new Mod(url, readJson(url)));
        }
        return found;
    }

    private static JsonObject readJson(URL url) throws IOException {
        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /** Entrypoint classes of one kind from every mod ("Class" strings or {"value": "Class"} objects). */
    private static <T> List<T> entrypoints(String kind, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Mod mod : mods) {
            JsonObject entrypoints = mod.json().getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(kind)) continue;
            for (JsonElement entry : entrypoints.getAsJsonArray(kind)) {
                String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                try {
                    result.add(type.cast(Class.forName(name).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + name, e);
                }
            }
        }
        return result;
    }

    /** Loads each class a mixin config lists (the transformer that would apply them is not rebuilt). */
    private static void loadMixins(Mod mod) throws IOException {
        if (!mod.json().has("mixins")) return;
        for (JsonElement entry : mod.json().getAsJsonArray("mixins")) {
            String file = entry.isJsonObject() ? entry.getAsJsonObject().get("config").getAsString() : entry.getAsString();
            JsonObject config = readJson(new URL(mod.descriptor(), file));
            String pkg = config.get("package").getAsString();
            for (String side : List.of("mixins", "client", "server")) {
                if (!config.has(side)) continue;
                for (JsonElement name : config.getAsJsonArray(side)) {
                    try {
                        Class.forName(pkg + "." + name.getAsString(), false, Launcher.class.getClassLoader());
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException("Mixin class of " + file + " not found", e);
                    }
                }
            }
        }
    }

    /** data/<ns>/dimension/<path>.json beside the fabric.mod.json, in a folder or a jar. */
    private static List<ResourceKey<Level>> datapackDimensions(URL descriptor) throws IOException {
        try {
            URI uri = descriptor.toURI();
            if (!"jar".equals(uri.getScheme())) return dimensionsUnder(Path.of(uri).getParent());
            String spec = uri.getRawSchemeSpecificPart();
            try (FileSystem jar = FileSystems.newFileSystem(Path.of(new URI(spec.substring(0, spec.indexOf("!/")))))) {
                return dimensionsUnder(jar.getPath("/"));
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static List<ResourceKey<Level>> dimensionsUnder(Path root) throws IOException {
        List<ResourceKey<Level>> keys = new ArrayList<>();
        Path data = root.resolve("data");
        if (!Files.isDirectory(data)) return keys;
        try (Stream<Path> namespaces = Files.list(data)) {
            for (Path namespace : namespaces.sorted().toList()) {
                Path folder = namespace.resolve("dimension");
                if (!Files.isDirectory(folder)) continue;
                String ns = namespace.getFileName().toString().replace("/", "");
                try (Stream<Path> files = Files.walk(folder)) {
                    for (Path file : files.filter(p -> p.toString().endsWith(".json")).sorted().toList()) {
                        String path = folder.relativize(file).toString().replace('\\', '/');
                        path = path.substring(0, path.length() - ".json".length());
                        keys.add(ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath(ns, path)));
                    }
                }
            }
        }
        return keys;
    }
}
