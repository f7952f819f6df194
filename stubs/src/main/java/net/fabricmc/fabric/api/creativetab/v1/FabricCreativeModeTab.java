// Stand-in for Fabric API's FabricCreativeModeTab (Fabric is not served by any registry these machines reach); only what TARDIS Reimagined calls.
package net.fabricmc.fabric.api.creativetab.v1;

import net.minecraft.world.item.CreativeModeTab;

public final class FabricCreativeModeTab {
    private FabricCreativeModeTab() {
    }

    public static CreativeModeTab.Builder builder() {
        return CreativeModeTab.builder();
    }
}
