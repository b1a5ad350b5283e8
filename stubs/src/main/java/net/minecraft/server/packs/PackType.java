// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.server.packs;

/** Client assets ("assets/") or server data ("data/"). */
public enum PackType {
    CLIENT_RESOURCES("assets"),
    SERVER_DATA("data");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }
}
