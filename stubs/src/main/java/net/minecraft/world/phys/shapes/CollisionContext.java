// Stand-in for Minecraft's CollisionContext (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.phys.shapes;

/** Who asks for a block's shape; only the "nobody" context is used. */
public interface CollisionContext {
    static CollisionContext empty() {
        return new CollisionContext() {
        };
    }
}
