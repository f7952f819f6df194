// Stand-in for Mixin's @Inject (SpongePowered Mixin is not served by any registry these machines reach; its transformer is not rebuilt, the launcher only loads mixin classes); only what TARDIS Reimagined calls.
package org.spongepowered.asm.mixin.injection;

public @interface Inject {
    String[] method();

    At[] at();
}
