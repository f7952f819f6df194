/*
 * Plain building block with hardness 1.5, blast resistance 6 and no behaviour of its own.
 */
package fr.lorrelin.tardis.block;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Placeable building block for TARDIS interiors. */
public final class WallSlabBlock extends Block {
    public WallSlabBlock(ResourceKey<Block> key) { super(BlockBehaviour.Properties.of().strength(1.5F, 6.0F).setId(key)); }
}
