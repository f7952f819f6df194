package fr.lorrelin.tardis.client.render.mesh;

import fr.lorrelin.tardis.TardisMod;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads a mesh from the class-path resource {@code /assets/tardis/meshes/<name>.mesh}.
 * Format: whitespace-separated floats, 8 per vertex (x y z u v nx ny nz), 3 vertices per triangle;
 * text after {@code #} on a line is a comment. A missing or unreadable mesh is logged and loads empty.
 */
public final class TardisMeshLoader {
    private static final int FLOATS_PER_TRIANGLE = 24;

    private TardisMeshLoader() {
    }

    public static TardisMesh load(String name) {
        String path = "/assets/" + TardisMod.MOD_ID + "/meshes/" + name + ".mesh";
        try (InputStream in = TardisMeshLoader.class.getResourceAsStream(path)) {
            if (in == null) {
                TardisMod.LOGGER.warn("Missing TARDIS mesh {}", path);
                return new TardisMesh(new float[0]);
            }
            return new TardisMesh(parse(name, new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException | NumberFormatException e) {
            TardisMod.LOGGER.warn("Unreadable TARDIS mesh {}: {}", path, e.toString());
            return new TardisMesh(new float[0]);
        }
    }

    private static float[] parse(String name, String text) {
        float[] values = new float[256];
        int count = 0;
        for (String line : text.split("\\R")) {
            int comment = line.indexOf('#');
            String content = (comment >= 0 ? line.substring(0, comment) : line).trim();
            if (content.isEmpty()) {
                continue;
            }
            for (String token : content.split("\\s+")) {
                if (count == values.length) {
                    values = Arrays.copyOf(values, values.length * 2);
                }
                values[count++] = Float.parseFloat(token);
            }
        }
        int whole = count - count % FLOATS_PER_TRIANGLE;
        if (whole != count) {
            TardisMod.LOGGER.warn("TARDIS mesh {} has {} trailing values that do not make a whole triangle", name, count - whole);
        }
        return Arrays.copyOf(values, whole);
    }
}
