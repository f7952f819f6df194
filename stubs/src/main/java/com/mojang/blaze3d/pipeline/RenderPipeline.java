// Stand-in for Minecraft's RenderPipeline (the real game is not on Maven Central); only what TARDIS Reimagined calls.
package com.mojang.blaze3d.pipeline;

/** A named draw pipeline; the stand-in only records which one a GUI blit asked for. */
public record RenderPipeline(String location) {
}
