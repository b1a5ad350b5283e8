// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.server.packs.resources;

public class PreparableReloadListener {
}
