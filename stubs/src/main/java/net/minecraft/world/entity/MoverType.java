// Stand-in for Minecraft's MoverType (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package net.minecraft.world.entity;

public enum MoverType {
    SELF
}
