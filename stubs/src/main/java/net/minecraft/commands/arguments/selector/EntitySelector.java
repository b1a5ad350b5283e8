// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandErrors;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A parsed target: a player name or UUID, or @s/@p/@a/@r/@e with options
 * type=[!]id, name=, limit=, sort=nearest|furthest|random|arbitrary, distance=a..b.
 */
public class EntitySelector {
    private String playerName;
    private UUID uuid;
    private char kind;
    private boolean playersOnly;
    private ResourceLocation type;
    private boolean typeInverted;
    private String name;
    private int limit = Integer.MAX_VALUE;
    private String sort = "arbitrary";
    private Double minDistance;
    private Double maxDistance;

    private EntitySelector() {}

    public boolean includesEntities() { return !playersOnly; }

    public int getMaxResults() { return limit; }

    public static EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        EntitySelector s = new EntitySelector();
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) throw CommandErrors.at(reader, "Missing selector type");
            s.kind = reader.read();
            switch (s.kind) {
                case 's' -> s.limit = 1;
                case 'p' -> { s.limit = 1; s.sort = "nearest"; s.playersOnly = true; }
                case 'r' -> { s.limit = 1; s.sort = "random"; s.playersOnly = true; }
                case 'a' -> s.playersOnly = true;
                case 'e' -> { }
                default -> {
                    reader.setCursor(start);
                    throw CommandErrors.at(reader, "Unknown selector type '@" + s.kind + "'");
                }
            }
            if (reader.canRead() && reader.peek() == '[') {
                reader.skip();
                s.parseOptions(reader);
            }
            return s;
        }
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        if (text.isEmpty()) throw CommandErrors.at(reader, "Invalid name or UUID");
        if (text.length() > 16) {
            try {
                s.uuid = UUID.fromString(text);
            } catch (IllegalArgumentException e) {
                reader.setCursor(start);
                throw CommandErrors.at(reader, "Invalid name or UUID");
            }
        } else {
            s.playerName = text;
            s.playersOnly = true;
        }
        s.limit = 1;
        return s;
    }

    private void parseOptions(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            int keyStart = reader.getCursor();
            String key = reader.readUnquotedString();
            reader.skipWhitespace();
            reader.expect('=');
            reader.skipWhitespace();
            switch (key) {
                case "type" -> {
                    if (reader.canRead() && reader.peek() == '!') {
                        reader.skip();
                        typeInverted = true;
                    }
                    int at = reader.getCursor();
                    while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']') reader.skip();
                    // This stub accepts any well-formed id without a registry lookup, and a #tag
                    // fails as invalid. Minecraft checks type= against the entity registry and
                    // allows tags.
                    type = ResourceLocation.m_135820_(reader.getString().substring(at, reader.getCursor()).trim());
                    if (type == null) {
                        reader.setCursor(at);
                        throw CommandErrors.at(reader, "Invalid entity type");
                    }
                    if (!typeInverted && type.m_135815_().equals("player")) playersOnly = true;
                }
                case "limit" -> {
                    int at = reader.getCursor();
                    limit = reader.readInt();
                    if (limit < 1) {
                        reader.setCursor(at);
                        throw CommandErrors.at(reader, "Limit must be at least 1");
                    }
                }
                case "sort" -> {
                    int at = reader.getCursor();
                    sort = reader.readUnquotedString();
                    if (!List.of("nearest", "furthest", "random", "arbitrary").contains(sort)) {
                        reader.setCursor(at);
                        throw CommandErrors.at(reader, "Invalid or unknown sort type '" + sort + "'");
                    }
                }
                // In this stub name=!x fails to parse, because ! cannot start the value. Minecraft
                // reads the ! as excluding that name.
                case "name" -> name = reader.readString();
                case "distance" -> {
                    int at = reader.getCursor();
                    while (reader.canRead() && reader.peek() != ',' && reader.peek() != ']') reader.skip();
                    String range = reader.getString().substring(at, reader.getCursor()).trim();
                    // Negative bounds pass in this stub. Minecraft rejects them with "Distance
                    // cannot be negative".
                    try {
                        int dots = range.indexOf("..");
                        if (dots < 0) {
                            minDistance = maxDistance = Double.parseDouble(range);
                        } else {
                            String lo = range.substring(0, dots), hi = range.substring(dots + 2);
                            if (!lo.isEmpty()) minDistance = Double.parseDouble(lo);
                            if (!hi.isEmpty()) maxDistance = Double.parseDouble(hi);
                        }
                    } catch (NumberFormatException e) {
                        reader.setCursor(at);
                        throw CommandErrors.at(reader, "Invalid range '" + range + "'");
                    }
                }
                default -> {
                    reader.setCursor(keyStart);
                    throw CommandErrors.at(reader, "Unknown option '" + key + "'");
                }
            }
            reader.skipWhitespace();
            if (reader.canRead() && reader.peek() == ',') {
                reader.skip();
                reader.skipWhitespace();
            } else {
                break;
            }
        }
        reader.expect(']');
    }

    /** Entities the selector names, seen from the source. */
    public List<? extends Entity> findEntities(CommandSourceStack source) {
        if (playerName != null) {
            ServerPlayer p = source.m_81377_().m_6846_().getPlayerByName(playerName);
            return p == null ? List.of() : List.of(p);
        }
        List<Entity> candidates = new ArrayList<>();
        if (uuid != null) {
            // This stub looks for a UUID only in the source's level. Minecraft searches every
            // loaded level.
            for (Entity e : source.m_81372_().m_8583_()) if (uuid.equals(e.m_20148_())) candidates.add(e);
            return candidates;
        }
        if (kind == 's') {
            Entity self = source.m_81373_();
            return self != null && matches(self, source.m_81371_()) ? List.of(self) : List.of();
        }
        if (playersOnly) {
            candidates.addAll(source.m_81377_().m_6846_().m_11314_());
        } else {
            for (Entity e : source.m_81372_().m_8583_()) candidates.add(e);
        }
        Vec3 origin = source.m_81371_();
        candidates.removeIf(e -> !matches(e, origin));
        switch (sort) {
            case "nearest" -> candidates.sort(Comparator.comparingDouble(e -> e.m_20182_().m_82557_(origin)));
            case "furthest" -> candidates.sort(Comparator.comparingDouble((Entity e) -> e.m_20182_().m_82557_(origin)).reversed());
            case "random" -> Collections.shuffle(candidates);
            default -> { }
        }
        return candidates.size() > limit ? candidates.subList(0, limit) : candidates;
    }

    private boolean matches(Entity e, Vec3 origin) {
        // In this stub, dead entities never match for any selector kind. Minecraft's @a still
        // returns dead players.
        if (!e.m_6084_()) return false;
        if (playersOnly && !(e instanceof Player)) return false;
        if (type != null) {
            ResourceLocation id = typeId(e);
            boolean same = type.equals(id);
            if (same == typeInverted) return false;
        }
        if (name != null && !name.equals(e.m_7755_().getString())) return false;
        if (minDistance != null || maxDistance != null) {
            double d = Math.sqrt(e.m_20182_().m_82557_(origin));
            if (minDistance != null && d < minDistance) return false;
            if (maxDistance != null && d > maxDistance) return false;
        }
        return true;
    }

    @Nullable
    private static ResourceLocation typeId(Entity e) {
        EntityType<?> t = e.m_6095_();
        if (t == null) return e instanceof Player ? new ResourceLocation("minecraft", "player") : null;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(t);
        return id != null ? id : ResourceLocation.m_135820_(t.getIdStandIn());
    }

    @Nullable
    public String describe() { return playerName != null ? playerName : uuid != null ? uuid.toString() : "@" + kind; }

    @Override
    public String toString() { return "EntitySelector[" + describe() + "]"; }

    public String lower() { return describe().toLowerCase(Locale.ROOT); }
}
