// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A level: blocks in a map keyed by position (flat stone ground below y = 64 unless something else is placed
 * there, air above), block entities placed with their blocks, the entity list, game and day time, sky light.
 * ServerLevel and ClientLevel extend it and share the entity list.
 */
public class Level implements LevelAccessor, AutoCloseable {
    /** Top of the flat ground (first air layer) and sea level. */
    public static final int GROUND_TOP = 64;
    public static final long TICKS_PER_DAY = 24000L;
    private static final ResourceKey<net.minecraft.core.Registry<Level>> DIMENSION_REGISTRY =
            ResourceKey.createRegistryKey(new ResourceLocation("minecraft", "dimension"));
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(DIMENSION_REGISTRY, new ResourceLocation("minecraft", "overworld"));

    public final boolean f_46443_; // isClientSide
    public final RandomSource f_46441_ = RandomSource.m_216327_(); // random
    private final ResourceKey<Level> dimension;

    /** Every entity in the level, in the order added. Removed entities are dropped by tickEntities(). */
    protected final List<Entity> entities = new ArrayList<>();
    /** Placed blocks by column (x, z), then y. Absent: ground (stone) below GROUND_TOP, air above. */
    private final Map<Long, TreeMap<Integer, BlockState>> columns = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockEntity, BlockEntityTicker<BlockEntity>> tickers = new HashMap<>();
    private final DamageSources damageSources = new DamageSources();
    private boolean flatGround = true;
    private long gameTime;
    private long dayTime;
    private Difficulty difficulty = Difficulty.NORMAL;
    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Holder<Biome> biome = biomeStandIn(Biomes.PLAINS);
    private final GameRules gameRules = new GameRules();
    private final Map<Long, Holder<Biome>> biomeColumns = new HashMap<>();

    public Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
    }

    // ---------------------------------------------------------------- identity, time

    // dimension
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    // isClientSide
    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    // getServer (ServerLevel answers its server)
    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    // getGameTime
    public long m_46467_() {
        return gameTime;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long time) {
        this.dayTime = time;
    }

    /** One tick of time: game time and day time advance by one. */
    public void tickTime() {
        gameTime++;
        dayTime++;
    }

    /** Position of the sun in the day's cycle: 0 at noon (day time 6000), 0.5 at midnight. */
    public float sunAngle() {
        long dayTime = getDayTime();
        double f = ((dayTime % TICKS_PER_DAY) + TICKS_PER_DAY) % TICKS_PER_DAY / (double) TICKS_PER_DAY - 0.25;
        if (f < 0) f += 1.0;
        return (float) f;
    }

    // getSkyDarken: 0 at noon, 11 at midnight; the sky is still light at sunrise (day time 0) and sunset (12000)
    @Override
    public int getSkyDarken() {
        double d = 0.3 - Math.cos(sunAngle() * Math.PI * 2.0);
        d = Math.max(0.0, Math.min(1.0, d));
        return (int) (d * 11.0);
    }

    // isDay
    public boolean m_46461_() {
        return getSkyDarken() < 4;
    }

    // getRandom
    @Override
    public RandomSource m_213780_() {
        return f_46441_;
    }

    // damageSources
    public DamageSources m_269111_() {
        return damageSources;
    }

    // getDifficulty
    @Override
    public Difficulty m_46791_() {
        return difficulty;
    }

    // getCurrentDifficultyAt
    @Override
    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance(difficulty, getDayTime(), 0L, 1.0F);
    }

    // registryAccess
    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    // getBiome: plains, unless a biome was set for the position's column
    public Holder<Biome> m_204166_(BlockPos pos) {
        return biomeColumns.getOrDefault(columnKey(pos.m_123341_(), pos.m_123343_()), biome);
    }

    /** Stand-in: the biome of the column (x, z), as world generation would have laid it out. */
    public void setBiomeStandIn(int x, int z, ResourceKey<Biome> key) {
        biomeColumns.put(columnKey(x, z), biomeStandIn(key));
    }

    /**
     * Stand-in: the level's biome of that key, one a key in its biome registry, made on first use. Plains is the
     * vanilla data pack's: an Overworld biome whose monsters are zombies.
     */
    public Holder.Reference<Biome> biomeStandIn(ResourceKey<Biome> key) {
        Holder.Reference<Biome> holder = registryAccess.<Biome>m_175515_(Registries.f_256952_).m_246971_(key);
        if (holder.value() == null && key.equals(Biomes.PLAINS)) {
            holder.bind(new Biome(new MobSpawnSettings.Builder().m_48376_(MobCategory.MONSTER,
                    new MobSpawnSettings.SpawnerData(EntityType.f_20501_, 95, 4, 4)).m_48381_()));
            holder.bindTags(Set.of(BiomeTags.f_215817_));
        } else if (holder.value() == null) {
            holder.bind(new Biome());
        }
        return holder;
    }

    // getGameRules
    public GameRules m_46469_() {
        return gameRules;
    }

    // ---------------------------------------------------------------- blocks

    private static long columnKey(int x, int z) {
        return ((long) x << 32) ^ (z & 0xFFFFFFFFL);
    }

    private static long posKey(BlockPos pos) {
        return pos.m_121878_();
    }

    private BlockState unplacedState(int y) {
        return flatGround && y < GROUND_TOP && y >= m_141937_() ? Blocks.f_50069_.m_49966_() : Blocks.f_50016_.m_49966_();
    }

    // getBlockState
    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.f_50016_.m_49966_();
        TreeMap<Integer, BlockState> column = columns.get(columnKey(pos.m_123341_(), pos.m_123343_()));
        BlockState placed = column == null ? null : column.get(pos.m_123342_());
        return placed != null ? placed : unplacedState(pos.m_123342_());
    }

    // setBlockAndUpdate
    public boolean m_46597_(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    // setBlock(pos, state, flags, recursionLeft)
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockPos at = pos.m_7949_();
        BlockState old = m_8055_(at);
        if (old == state) return false;
        long ck = columnKey(at.m_123341_(), at.m_123343_());
        if (state == unplacedState(at.m_123342_())) {
            TreeMap<Integer, BlockState> column = columns.get(ck);
            if (column != null) {
                column.remove(at.m_123342_());
                if (column.isEmpty()) columns.remove(ck);
            }
        } else {
            columns.computeIfAbsent(ck, k -> new TreeMap<>()).put(at.m_123342_(), state);
        }
        Block oldBlock = old.m_60734_();
        Block newBlock = state.m_60734_();
        boolean moving = (flags & 64) != 0;
        if (!f_46443_) oldBlock.m_6810_(old, this, at, state, moving);
        if (oldBlock != newBlock && blockEntities.get(posKey(at)) != null && !(newBlock instanceof EntityBlock)) {
            removeBlockEntity(at);
        }
        if (newBlock instanceof EntityBlock entityBlock) {
            BlockEntity be = blockEntities.get(posKey(at));
            if (be == null || oldBlock != newBlock) {
                if (be != null) removeBlockEntity(at);
                BlockEntity made = entityBlock.m_142194_(at, state);
                if (made != null) setBlockEntity(made);
            } else {
                be.setBlockState(state);
                tickers.remove(be);
            }
        }
        if (!f_46443_) newBlock.m_6807_(state, this, at, old, moving);
        if ((flags & 16) == 0 && recursionLeft > 0) {
            for (Direction d : Direction.values()) {
                BlockPos npos = at.m_121945_(d);
                BlockState ns = m_8055_(npos);
                BlockState updated = ns.m_60734_().m_7417_(ns, d.getOpposite(), state, this, npos, at);
                if (updated != ns) {
                    setBlock(npos, updated, flags & ~32, recursionLeft - 1);
                }
            }
        }
        return true;
    }

    // setBlock(pos, state, flags)
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    // removeBlock
    @Override
    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3 | (isMoving ? 64 : 0));
    }

    // sendBlockUpdated: clients see the same level here
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    // blockEvent: hands the event to the block entity there
    public void m_7696_(BlockPos pos, Block block, int eventId, int param) {
        BlockState state = m_8055_(pos);
        if (state.m_60713_(block)) {
            BlockEntity be = m_7702_(pos);
            if (be != null) be.m_7531_(eventId, param);
        }
    }

    /** Positions of every placed (non-default) block, for tests and printing. */
    public Map<BlockPos, BlockState> placedBlocks() {
        Map<BlockPos, BlockState> out = new LinkedHashMap<>();
        for (Map.Entry<Long, TreeMap<Integer, BlockState>> c : columns.entrySet()) {
            int x = (int) (c.getKey() >> 32);
            int z = (int) (long) c.getKey();
            for (Map.Entry<Integer, BlockState> e : c.getValue().entrySet()) {
                out.put(new BlockPos(x, e.getKey(), z), e.getValue());
            }
        }
        return out;
    }

    // getHeight(type, x, z): one above the highest block of the column that the type counts
    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        Predicate<BlockState> counts = type.isOpaque();
        TreeMap<Integer, BlockState> column = columns.get(columnKey(x, z));
        int top = m_141937_();
        if (column != null) {
            for (Map.Entry<Integer, BlockState> e : column.descendingMap().entrySet()) {
                if (counts.test(e.getValue())) {
                    top = e.getKey() + 1;
                    break;
                }
            }
        }
        if (flatGround) {
            for (int y = GROUND_TOP - 1; y >= m_141937_() && y + 1 > top; y--) {
                BlockState s = column == null ? null : column.get(y);
                if (s == null || counts.test(s)) {
                    top = Math.max(top, y + 1);
                    break;
                }
            }
        }
        return top;
    }

    // getHeightmapPos
    @Override
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), getHeight(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    /** Does a block above pos (in its column) stop sky light. */
    private boolean skyBlockedAbove(BlockPos pos) {
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        TreeMap<Integer, BlockState> column = columns.get(columnKey(x, z));
        if (column != null) {
            NavigableMap<Integer, BlockState> above = column.tailMap(y, false);
            for (Map.Entry<Integer, BlockState> e : above.entrySet()) {
                BlockState s = e.getValue();
                if (!s.m_60734_().m_7420_(s, this, new BlockPos(x, e.getKey(), z))) return true;
            }
        }
        if (flatGround) {
            for (int yy = Math.max(y + 1, m_141937_()); yy < GROUND_TOP; yy++) {
                if (column == null || !column.containsKey(yy)) return true;
            }
        }
        return false;
    }

    // canSeeSky
    @Override
    public boolean m_45527_(BlockPos pos) {
        return !skyBlockedAbove(pos);
    }

    // getBrightness(layer, pos): sky 15 under open sky else 0; block light from the block itself
    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            return skyBlockedAbove(pos) ? 0 : 15;
        }
        BlockState here = m_8055_(pos);
        int light = here.getLightEmission();
        for (Direction d : Direction.values()) {
            light = Math.max(light, m_8055_(pos.m_121945_(d)).getLightEmission() - 1);
        }
        return Math.max(0, Math.min(15, light));
    }

    // noCollision(entity, box): no block's collision shape overlaps the box
    @Override
    public boolean m_45756_(Entity entity, AABB box) {
        return blockCollisions(entity, box).isEmpty();
    }

    // getBlockCollisions
    @Override
    public Iterable<VoxelShape> getBlockCollisions(Entity entity, AABB box) {
        List<VoxelShape> out = new ArrayList<>();
        for (AABB b : blockCollisions(entity, box)) {
            out.add(Shapes.box(b.f_82288_, b.minY, b.f_82290_, b.f_82291_, b.maxY, b.f_82293_));
        }
        return out;
    }

    /** World-space boxes of the block collision shapes overlapping box. */
    public List<AABB> blockCollisions(Entity entity, AABB box) {
        List<AABB> out = new ArrayList<>();
        CollisionContext ctx = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        int x0 = (int) Math.floor(box.f_82288_) - 1, x1 = (int) Math.floor(box.f_82291_) + 1;
        int y0 = (int) Math.floor(box.minY) - 1, y1 = (int) Math.floor(box.maxY) + 1;
        int z0 = (int) Math.floor(box.f_82290_) - 1, z1 = (int) Math.floor(box.f_82293_) + 1;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState s = m_8055_(p);
                    if (s.m_60795_()) continue;
                    VoxelShape shape = s.getCollisionShape(this, p, ctx);
                    for (double[] b : shape.boxes()) {
                        AABB world = new AABB(x + b[0], y + b[1], z + b[2], x + b[3], y + b[4], z + b[5]);
                        if (world.intersects(box)) out.add(world);
                    }
                }
            }
        }
        return out;
    }

    /**
     * Random ticks (server side): each randomly ticking placed block gets one with chance
     * randomTickSpeed / 4096 (vanilla's 3 picks per 16x16x16 section).
     */
    public void tickRandomBlocks(int randomTickSpeed) {
        if (f_46443_ || !(this instanceof net.minecraft.server.level.ServerLevel server) || randomTickSpeed <= 0) return;
        for (Map.Entry<BlockPos, BlockState> e : placedBlocks().entrySet()) {
            BlockState s = e.getValue();
            if (s.isRandomlyTicking() && f_46441_.m_188503_(4096) < randomTickSpeed && m_8055_(e.getKey()) == s) {
                s.m_60734_().randomTick(s, server, e.getKey(), f_46441_);
            }
        }
    }

    // ---------------------------------------------------------------- block entities

    // getBlockEntity
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(posKey(pos));
    }

    // setBlockEntity: placed at its own position; replaces what was there
    public void setBlockEntity(BlockEntity be) {
        BlockPos pos = be.m_58899_();
        BlockEntity old = blockEntities.get(posKey(pos));
        if (old != null && old != be) {
            old.setRemoved();
            tickers.remove(old);
        }
        be.setLevel(this);
        be.clearRemoved();
        blockEntities.put(posKey(pos), be);
    }

    public List<BlockEntity> blockEntityList() {
        return new ArrayList<>(blockEntities.values());
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.remove(posKey(pos));
        if (be != null) {
            be.setRemoved();
            tickers.remove(be);
        }
    }

    /** Runs each block entity's ticker (as its block hands it out for this side). */
    @SuppressWarnings("unchecked")
    public void tickBlockEntities() {
        for (BlockEntity be : new ArrayList<>(blockEntities.values())) {
            if (be.isRemoved()) continue;
            BlockState state = be.m_58900_();
            if (!(state.m_60734_() instanceof EntityBlock eb)) continue;
            BlockEntityTicker<BlockEntity> ticker = tickers.computeIfAbsent(be,
                    k -> (BlockEntityTicker<BlockEntity>) eb.m_142354_(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<BlockEntity>) k.getType()));
            if (ticker != null) ticker.tick(this, be.m_58899_(), state, be);
        }
    }

    // ---------------------------------------------------------------- entities

    // addFreshEntity
    public boolean m_7967_(Entity entity) {
        if (entity == null || entity.m_213877_() || entities.contains(entity)) return false;
        entities.add(entity);
        return true;
    }

    // getEntity(id)
    public Entity m_6815_(int id) {
        for (Entity e : entities) {
            if (e.m_19879_() == id && !e.m_213877_()) return e;
        }
        return null;
    }

    /** All entities not removed (a copy). */
    public List<Entity> entityList() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.m_213877_()) out.add(e);
        }
        return out;
    }

    /** Ticks every entity once (on a copy of the list), then drops the removed ones. */
    public void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (!e.m_213877_()) tickEntity(e);
        }
        entities.removeIf(Entity::m_213877_);
    }

    /** One entity's tick; ServerLevel may wrap it. */
    protected void tickEntity(Entity entity) {
        entity.m_8119_();
    }

    // getEntities(except, box, predicate)
    @Override
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e == except || e.m_213877_()) continue;
            if (e.m_20191_().intersects(box) && (predicate == null || predicate.test(e))) out.add(e);
        }
        return out;
    }

    // getEntities(test, box, predicate)
    @Override
    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e.m_213877_()) continue;
            T t = test.tryCast(e);
            if (t != null && e.m_20191_().intersects(box) && (predicate == null || predicate.test(t))) out.add(t);
        }
        return out;
    }

    // getEntities(test, predicate): the whole level
    public <T extends Entity> List<? extends T> m_143280_(EntityTypeTest<Entity, T> test, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e.m_213877_()) continue;
            T t = test.tryCast(e);
            if (t != null && (predicate == null || predicate.test(t))) out.add(t);
        }
        return out;
    }

    // players
    @Override
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) {
            if (!e.m_213877_() && e instanceof Player p) out.add(p);
        }
        return out;
    }

    // ---------------------------------------------------------------- effects (nothing shown or played)

    // playSound(player, x, y, z, sound, source, volume, pitch)
    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension + (f_46443_ ? ", client" : ", server") + "]";
    }
}
