// Stand-in for Fabric Loader's ClientModInitializer (Fabric is not served by any registry these machines reach); only what TARDIS Reimagined calls.
package net.fabricmc.api;

@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
