// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/** One file of a pack, opened on demand. */
public class Resource {
    @FunctionalInterface
    public interface Opener {
        InputStream open() throws IOException;
    }

    private final String sourcePackId;
    private final Opener opener;

    public Resource(String sourcePackId, Opener opener) {
        this.sourcePackId = sourcePackId;
        this.opener = opener;
    }

    public String sourcePackId() {
        return sourcePackId;
    }

    // open
    public InputStream m_215507_() throws IOException {
        return opener.open();
    }

    // openAsReader (UTF-8)
    public BufferedReader m_215508_() throws IOException {
        return new BufferedReader(new InputStreamReader(m_215507_(), StandardCharsets.UTF_8));
    }
}
