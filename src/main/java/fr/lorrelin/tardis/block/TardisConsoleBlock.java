/*
 * Console anchor block: when a living entity places it, the server spawns one console entity
 * standing on the block's bottom centre; the entity, not the block, carries the controls.
 */
package fr.lorrelin.tardis.block;

import fr.lorrelin.tardis.entity.ModEntities;
import fr.lorrelin.tardis.entity.TardisConsoleEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** Anchor block of the console; placing it brings the console entity that draws and drives the controls. */
public final class TardisConsoleBlock extends Block {
    public TardisConsoleBlock(ResourceKey<Block> key) { super(BlockBehaviour.Properties.of().strength(3.0F).noOcclusion().setId(key)); }

    @Override public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Clients return here, so only the server creates the console entity.
        if (level.isClientSide()) return;
        TardisConsoleEntity console = new TardisConsoleEntity(ModEntities.TARDIS_CONSOLE_VISUAL, level);
        // Bottom centre of the block is x+0.5, y, z+0.5, so the console stands inside the anchor's
        // own cell.
        console.setPos(pos.getBottomCenter());
        level.addFreshEntity(console);
    }
}
