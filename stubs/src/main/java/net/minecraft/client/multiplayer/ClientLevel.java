// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

/**
 * The client's view of a level. Client and server run in one process, so it reads the server level it was made
 * from (time, blocks, light, entities); entities added on the client only (previews) are kept here as well.
 */
public class ClientLevel extends Level {
    private final Level source;

    public ClientLevel(Level source) {
        super(source.m_46472_(), true);
        this.source = source;
    }

    /** The level this view shows. */
    public Level source() { return source; }

    public Iterable<Entity> m_104735_() { return entityList(); } // entitiesForRendering

    // ---- time
    @Override public long m_46467_() { return source.m_46467_(); }
    @Override public long getDayTime() { return source.getDayTime(); }
    @Override public Difficulty m_46791_() { return source.m_46791_(); }

    // ---- blocks and light
    @Override public BlockState m_8055_(BlockPos pos) { return source.m_8055_(pos); }
    @Override public BlockEntity m_7702_(BlockPos pos) { return source.m_7702_(pos); }
    @Override public List<BlockEntity> blockEntityList() { return source.blockEntityList(); }
    @Override public int getBrightness(LightLayer layer, BlockPos pos) { return source.getBrightness(layer, pos); }
    @Override public int getHeight(Heightmap.Types type, int x, int z) { return source.getHeight(type, x, z); }
    @Override public boolean m_45527_(BlockPos pos) { return source.m_45527_(pos); }

    // ---- entities: the client's own player, the server level's, then the client-only ones
    @Override
    public Entity m_6815_(int id) {
        Entity local = Minecraft.m_91087_().f_91074_;
        if (local != null && local.m_19879_() == id) return local;
        Entity e = source.m_6815_(id);
        return e != null ? e : super.m_6815_(id);
    }

    @Override
    public List<Entity> entityList() {
        List<Entity> out = new ArrayList<>(source.entityList());
        out.addAll(super.entityList());
        return out;
    }

    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>(source.getEntities(except, box, predicate));
        out.addAll(super.getEntities(except, box, predicate));
        return out;
    }

    @Override
    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>(source.getEntities(test, box, predicate));
        out.addAll(super.getEntities(test, box, predicate));
        return out;
    }

    @Override
    public <T extends Entity> List<? extends T> m_143280_(EntityTypeTest<Entity, T> test, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>(source.m_143280_(test, predicate));
        out.addAll(super.m_143280_(test, predicate));
        return out;
    }

    @Override
    public List<? extends Player> m_6907_() { return source.m_6907_(); } // players

    public Player m_46003_(UUID id) { // getPlayerByUUID
        for (Player p : m_6907_()) if (p.m_20148_().equals(id)) return p;
        return null;
    }
}
