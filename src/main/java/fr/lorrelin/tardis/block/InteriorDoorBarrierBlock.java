/*
 * Block type with fixed unbreakable properties and no behaviour of its own.
 */
package fr.lorrelin.tardis.block;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Invisible, unbreakable barrier. */
public final class InteriorDoorBarrierBlock extends Block {
    /**
     * Hardness -1 makes mining impossible, and the 3600000 resistance withstands explosions.
     */
    public InteriorDoorBarrierBlock(ResourceKey<Block> key) { super(BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F).noOcclusion().setId(key)); }
}
