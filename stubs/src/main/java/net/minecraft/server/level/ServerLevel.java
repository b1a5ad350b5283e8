// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.OverworldBiomeBuilder;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/** A level on the server: knows its server, posts EntityJoinLevelEvent for fresh entities, ticks. */
public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final Set<ResourceKey<Biome>> possibleBiomes = new LinkedHashSet<>();

    /** The Overworld gathers its biomes from OverworldBiomeBuilder when it is made. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        if (dimension == Level.OVERWORLD) new OverworldBiomeBuilder().addBiomes(point -> possibleBiomes.add(point.getSecond()));
    }

    /** The biomes world generation can place in this level. */
    public Set<ResourceKey<Biome>> possibleBiomesStandIn() { return possibleBiomes; }

    @Override
    public MinecraftServer m_7654_() { return server; } // getServer

    @Override
    public ServerLevel m_6018_() { return this; } // getLevel

    public ServerChunkCache m_7726_() { return chunkSource; } // getChunkSource

    /** addFreshEntity: posts EntityJoinLevelEvent (cancelable), then adds. */
    @Override
    public boolean m_7967_(Entity entity) {
        if (entity == null || entity.m_213877_() || entityList().contains(entity)) return false;
        if (entity.m_9236_() != this) entity.setLevelStandIn(this);
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        return super.m_7967_(entity);
    }

    /** tryAddFreshEntityWithPassengers */
    public boolean m_8860_(Entity entity) {
        if (m_8791_(entity.m_20148_()) != null) return false;
        return m_7967_(entity);
    }

    public Iterable<Entity> m_8583_() { return entityList(); } // getAllEntities

    public Entity m_8791_(UUID id) { // getEntity(uuid)
        for (Entity e : entityList()) if (e.m_20148_().equals(id)) return e;
        return null;
    }

    @Override
    public List<ServerPlayer> m_6907_() { // players
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entityList()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    /** sendParticles: nothing is shown; returns how many would be sent. */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                    double dx, double dy, double dz, double speed) {
        return 0;
    }

    /** setChunkForced: chunks are always there. */
    public boolean m_8602_(int chunkX, int chunkZ, boolean forced) { return true; }

    /** findNearestMapStructure: no structures are generated here. */
    public BlockPos m_215011_(TagKey<Structure> tag, BlockPos from, int radius, boolean skipKnown) { return null; }

    /** tick: time, random block ticks (3 per section, as the default game rule), natural spawns, block entities, entities. */
    public void tick(BooleanSupplier hasTime) {
        tickTime();
        tickRandomBlocks(3);
        NaturalSpawner.spawnMonsters(this);
        tickBlockEntities();
        tickEntities();
    }

    @Override
    public String toString() { return "ServerLevel[" + m_46472_() + "]"; }
}
