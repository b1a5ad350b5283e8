/*
 * Rewrites a stale damageTiePolicy value in the gameplay TOML before Forge loads it. The public
 * entry resolves the file in the config directory and logs a warning on I/O failure. The path
 * overload skips a missing or non-regular file and writes only when the content changed. The
 * string overload performs the regex replacement.
 */
package io.github.dramebex.kimetsucraft;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * One-time config migrations for persisted legacy values.
 */
public final class LegacyConfigMigrations {
    private static final String GAMEPLAY_CONFIG_FILE = "kimetsucraft-gameplay-common.toml";
    private static final String LEGACY_DAMAGE_TIE_POLICY = "BOTH_HIT";
    private static final String CURRENT_DAMAGE_TIE_POLICY = "ATTACKER_WINS";

    /**
     * Matches a whole line such as damageTiePolicy = "BOTH_HIT" # note. Group 1 keeps the key,
     * spacing and opening quote, and group 2 keeps the closing quote and the rest of the line, so
     * only the value changes.
     */
    private static final Pattern LEGACY_DAMAGE_TIE_POLICY_PATTERN = Pattern.compile(
            "(?m)^(\\s*damageTiePolicy\\s*=\\s*\")BOTH_HIT(\".*)$"
    );

    private LegacyConfigMigrations() {}

    public static void migrateLegacyDamageTiePolicy() {
        Path configPath = FMLPaths.CONFIGDIR.get().resolve(GAMEPLAY_CONFIG_FILE);
        try {
            migrateLegacyDamageTiePolicy(configPath);
        } catch (IOException ex) {
            KimetsuCraft.LOGGER.warn("Failed to migrate legacy damageTiePolicy value in {}: {}", configPath, ex.getMessage());
        }
    }

    static void migrateLegacyDamageTiePolicy(Path configPath) throws IOException {
        if (configPath == null || !Files.exists(configPath) || !Files.isRegularFile(configPath)) {
            return;
        }

        String original = Files.readString(configPath, StandardCharsets.UTF_8);
        String migrated = migrateLegacyDamageTiePolicyContent(original);
        // Skipping the write when nothing matched leaves the file untouched and avoids a log line
        // on every start.
        if (original.equals(migrated)) {
            return;
        }

        Files.writeString(configPath, migrated, StandardCharsets.UTF_8);
        KimetsuCraft.LOGGER.info(
                "Migrated legacy damageTiePolicy value from {} to {} in {}",
                LEGACY_DAMAGE_TIE_POLICY,
                CURRENT_DAMAGE_TIE_POLICY,
                configPath.getFileName()
        );
    }

    static String migrateLegacyDamageTiePolicyContent(String content) {
        if (content == null || content.isEmpty()) {
            return content;
        }
        // Null and empty input are returned unchanged. In multiline mode, replaceAll rewrites
        // every matching line.
        return LEGACY_DAMAGE_TIE_POLICY_PATTERN.matcher(content).replaceAll("$1" + CURRENT_DAMAGE_TIE_POLICY + "$2");
    }
}
