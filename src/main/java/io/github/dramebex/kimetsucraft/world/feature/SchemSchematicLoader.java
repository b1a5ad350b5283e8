/*
 * Reads a schematic resource by file name, decodes its packed block indices into relative
 * positions, and turns each block-state string into one of a few mod block states, dropping
 * everything else. load is the entry point: it checks a shared static cache, then calls
 * loadFromResource, which uses decodeVarints and mapBlockState. Missing files and parse errors
 * both yield null. Only successful results are cached, so clearCache forces a full reparse on the
 * next load.
 */
package io.github.dramebex.kimetsucraft.world.feature;

import io.github.dramebex.kimetsucraft.block.ModBlocks;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads Sponge-format .schem files from the mod's schematics resource folder
 * and maps their blocks to wisteria blocks. Parsed schematics are cached.
 */
public final class SchemSchematicLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger(SchemSchematicLoader.class);
    private static final String SCHEMATICS_PATH = "assets/kimetsucraft/schematics_temporal/";

    /**
     * Keyed by the file name as passed in; a null result is never stored, so a missing or broken
     * file is read again on every call.
     */
    private static final Map<String, ParsedSchematic> CACHE = new HashMap<>();

    private SchemSchematicLoader() {}

    @Nullable
    public static ParsedSchematic load(String fileName) {
        if (CACHE.containsKey(fileName)) {
            return CACHE.get(fileName);
        }
        try {
            ParsedSchematic schematic = loadFromResource(fileName);
            if (schematic != null) {
                CACHE.put(fileName, schematic);
                LOGGER.debug("Loaded schematic '{}': {}x{}x{}, {} blocks",
                        fileName, schematic.getWidth(), schematic.getHeight(), schematic.getLength(),
                        schematic.getBlocks().size());
            }
            return schematic;
        } catch (Exception e) {
            LOGGER.error("Failed to load schematic '{}'", fileName, e);
            return null;
        }
    }

    public static void clearCache() {
        CACHE.clear();
    }

    @Nullable
    private static ParsedSchematic loadFromResource(String fileName) throws Exception {
        // The leading slash makes Class.getResourceAsStream resolve from the classpath root
        // instead of this class's package.
        String resourcePath = "/" + SCHEMATICS_PATH + fileName;

        try (InputStream is = SchemSchematicLoader.class.getResourceAsStream(resourcePath)) {
            if (is == null) {
                LOGGER.warn("Schematic file not found in resources: {}", resourcePath);
                return null;
            }

            CompoundTag root = NbtIo.m_128939_(is);
            // Some files wrap every field in a "Schematic" compound; unwrapping it lets the reads
            // below use the same keys either way.
            if (root.m_128441_("Schematic")) {
                root = root.m_128469_("Schematic");
            }

            int width = root.m_128448_("Width");
            int height = root.m_128448_("Height");
            int length = root.m_128448_("Length");

            // When "Blocks" is a compound, the palette and data sit inside it, with the data under
            // "Data"; otherwise both sit on the root, with the data under "BlockData".
            boolean nestedBlocks = root.m_128425_("Blocks", 10);
            CompoundTag blockContainer = nestedBlocks ? root.m_128469_("Blocks") : root;
            CompoundTag palette = blockContainer.m_128469_("Palette");
            Map<Integer, String> reversePalette = new HashMap<>();
            // The palette maps state string to index; it is inverted so each decoded index can
            // look up its string.
            for (String key : palette.m_128431_()) {
                reversePalette.put(palette.m_128451_(key), key);
            }

            byte[] rawData = nestedBlocks ? blockContainer.m_128463_("Data") : blockContainer.m_128463_("BlockData");
            int totalBlocks = width * height * length;
            // If the data ends early, the remaining slots stay 0 and resolve to whichever palette
            // entry has index 0.
            int[] blockIds = decodeVarints(rawData, totalBlocks);

            List<ParsedSchematic.Entry> blocks = new ArrayList<>();
            for (int i = 0; i < blockIds.length; i++) {
                String stateStr = reversePalette.get(blockIds[i]);
                if (stateStr == null) continue;

                // Indices run x fastest, then z, then y, so i = x + z*width + y*width*length; for
                // example, width 4, length 3 and i = 17 give x = 1, z = 1, y = 1.
                int x = i % width;
                int z = (i / width) % length;
                int y = i / (width * length);

                BlockState mapped = mapBlockState(stateStr);
                if (mapped != null) {
                    blocks.add(new ParsedSchematic.Entry(new BlockPos(x, y, z), mapped));
                }
            }

            return new ParsedSchematic(width, height, length, blocks);
        }
    }

    /**
     * Each value is stored low 7 bits first, and the high bit marks that another byte follows, so
     * bytes 0xAC 0x02 give 44 + (2 << 7) = 300. Decoding stops after count values or at the end of
     * data.
     */
    private static int[] decodeVarints(byte[] data, int count) {
        int[] result = new int[count];
        int idx = 0;
        int resultIdx = 0;
        while (resultIdx < count && idx < data.length) {
            int value = 0, shift = 0, b;
            do {
                b = data[idx++] & 0xFF;
                value |= (b & 0x7F) << shift;
                shift += 7;
            } while ((b & 0x80) != 0 && idx < data.length);
            result[resultIdx++] = value;
        }
        return result;
    }

    @Nullable
    private static BlockState mapBlockState(String stateStr) {
        Map<String, String> props = new HashMap<>();
        String name;

        // The text before '[' is the name; the last character is assumed to be ']' and is dropped.
        // Pairs without '=' are ignored.
        if (stateStr.contains("[")) {
            int bracketIdx = stateStr.indexOf('[');
            name = stateStr.substring(0, bracketIdx);
            String propsStr = stateStr.substring(bracketIdx + 1, stateStr.length() - 1);
            for (String pair : propsStr.split(",")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) props.put(kv[0].trim(), kv[1].trim());
            }
        } else {
            name = stateStr;
        }

        // Skip air
        if (name.contains("air")) return null;

        // Skip sign blocks
        if (name.contains("sign")) return null;

        // Lime stained glass → Wisteria Vine (hanging vines)
        if (name.contains("lime_stained_glass")) {
            return ModBlocks.WISTERIA_VINE.get().m_49966_();
        }

        // All wood/log variants → Wisteria Log
        if (name.contains("_log") || name.contains("_wood")) {
            BlockState state = ModBlocks.WISTERIA_LOG.get().m_49966_();
            String axis = props.getOrDefault("axis", "y");
            Direction.Axis blockAxis = switch (axis) {
                case "x" -> Direction.Axis.X;
                case "z" -> Direction.Axis.Z;
                default -> Direction.Axis.Y;
            };
            return state.m_61124_(RotatedPillarBlock.f_55923_, blockAxis);
        }

        // All leaf variants → Wisteria Leaves
        if (name.contains("leaves")) {
            return ModBlocks.WISTERIA_LEAVES.get().m_49966_();
        }

        // Any block not matched above is left out of the entry list entirely.
        return null;
    }
}
