// Stand-in for Minecraft's ClientLevel (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The level the client sees. Its entities are client copies (added by Minecraft.tick());
 * blocks and biomes are read from the server level it mirrors, as the chunks the server sent.
 */
public class ClientLevel extends Level {
    private final Level source;

    /** S: the client view of a server level. */
    public ClientLevel(Level source) {
        super(source.dimension(), true);
        this.source = source;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return source.getBlockState(pos);
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        return source.getBiome(pos);
    }
}
