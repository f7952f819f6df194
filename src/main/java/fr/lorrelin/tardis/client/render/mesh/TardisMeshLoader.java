package fr.lorrelin.tardis.client.render.mesh;

import fr.lorrelin.tardis.TardisMod;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a mesh from the class-path resource {@code /assets/tardis/meshes/<name>.mesh}.
 * Format: whitespace-separated floats, 8 per vertex (x y z u v nx ny nz), 3 vertices per triangle.
 * A missing or unreadable mesh is logged and loads empty.
 */
public final class TardisMeshLoader {
    private TardisMeshLoader() {
    }

    public static TardisMesh load(String name) {
        String path = "/assets/" + TardisMod.MOD_ID + "/meshes/" + name + ".mesh";
        try (InputStream in = TardisMeshLoader.class.getResourceAsStream(path)) {
            if (in == null) {
                TardisMod.LOGGER.warn("Missing TARDIS mesh {}", path);
                return new TardisMesh(new float[0]);
            }
            return new TardisMesh(parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        } catch (IOException | NumberFormatException e) {
            TardisMod.LOGGER.warn("Unreadable TARDIS mesh {}: {}", path, e.toString());
            return new TardisMesh(new float[0]);
        }
    }

    private static float[] parse(String text) {
        String[] tokens = text.isBlank() ? new String[0] : text.trim().split("\\s+");
        float[] values = new float[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            values[i] = Float.parseFloat(tokens[i]);
        }
        return values;
    }
}
