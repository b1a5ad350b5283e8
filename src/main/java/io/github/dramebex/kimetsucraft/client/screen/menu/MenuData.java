package io.github.dramebex.kimetsucraft.client.screen.menu;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.player.Rank;
import io.github.dramebex.kimetsucraft.player.StatDescriptions;
import io.github.dramebex.kimetsucraft.player.StatType;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;
import io.github.dramebex.kimetsucraft.xp.XpCalculator;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.player.Player;

/**
 * Snapshot of the capability state the menu paints, plus the derived form order.
 */
public final class MenuData {

    /** A form of the current breath; {@link #forms} is ordered by {@code minLevel}, then name. */
    public record Entry(TechniqueId id, Techniques.Def def, boolean unlocked) {}

    private final IPlayerBreathData cap;     // for statTooltip

    public final BreathType breath;
    public final Rank rank;
    public final int level;
    public final int points;
    public final float exp;                  // {@code getBreathExp()}
    public final int xpRequired;             // {@code xpRequiredForLevel(current level)}
    public final Map<StatType, Integer> stats;
    public final Set<TechniqueId> unlocked;
    public final List<Entry> forms;          // immutable

    /** Returns {@code null} for a null player or when the capability is not attached. */
    public static MenuData read(Player player) {
        if (player == null) return null;
        return player.getCapability(PlayerBreathProvider.CAPABILITY).map(MenuData::new).orElse(null);
    }

    private MenuData(IPlayerBreathData cap) {
        this.cap = cap;
        this.breath = cap.getBreath();
        this.rank = cap.getRank();
        this.level = cap.getBreathLevel();
        this.points = cap.getAvailablePoints();
        this.exp = cap.getBreathExp();
        this.xpRequired = XpCalculator.xpRequiredForLevel(cap.getBreathLevel(),
                GameplayConfig.COMMON.xpCurveBase.get(),
                GameplayConfig.COMMON.xpCurveGrowth.get());

        Map<StatType, Integer> statMap = new EnumMap<>(StatType.class);
        for (StatType t : StatType.values()) statMap.put(t, Math.max(0, cap.getStats().getOrDefault(t, 0)));
        this.stats = statMap;

        Set<TechniqueId> uns = EnumSet.noneOf(TechniqueId.class);
        uns.addAll(cap.getUnlockedTechniques());
        this.unlocked = uns;

        List<TechniqueId> ids = cap.getBreath() == BreathType.NONE
                ? new ArrayList<>()
                : new ArrayList<>(Techniques.listByBreath(cap.getBreath()));
        ids.sort((a, b) -> {
            Techniques.Def da = Techniques.get(a), db = Techniques.get(b);
            int la = da == null ? Integer.MAX_VALUE : da.minLevel();
            int lb = db == null ? Integer.MAX_VALUE : db.minLevel();
            if (la != lb) return Integer.compare(la, lb);
            String na = da == null ? "" : da.name(), nb = db == null ? "" : db.name();
            return na.compareToIgnoreCase(nb);
        });
        List<Entry> built = new ArrayList<>(ids.size());
        for (TechniqueId id : ids) {
            Techniques.Def d = Techniques.get(id);
            if (d != null) built.add(new Entry(id, d, uns.contains(id)));
        }
        this.forms = List.copyOf(built);
    }

    /** Compares breath, level, points, rank, unlocked techniques and stats. */
    public boolean differsFrom(MenuData other) {
        if (other == null) return true;
        return this.breath != other.breath || this.level != other.level || this.points != other.points
                || this.rank != other.rank
                || !this.unlocked.equals(other.unlocked) || !this.stats.equals(other.stats);
    }

    public int stat(StatType t) { return stats.getOrDefault(t, 0); }

    /** Tooltip for a stat, built from the capability this snapshot was read from. */
    public StatDescriptions.StatTooltip statTooltip(StatType t) {
        return StatDescriptions.of(t, cap);
    }

    /** True while points are left and the stat is below 12. */
    public boolean canAllocate(StatType t) {
        return points > 0 && stat(t) < 12;
    }

    /** Index of {@code id} in {@link #forms}, or -1. */
    public int indexOf(TechniqueId id) {
        for (int i = 0; i < forms.size(); i++) if (forms.get(i).id() == id) return i;
        return -1;
    }
}
