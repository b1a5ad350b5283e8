package io.github.dramebex.kimetsucraft.xp;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.advancement.AdvancementHelper;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.network.BreathSync;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.S2C_FloatingText;
import io.github.dramebex.kimetsucraft.network.S2C_LevelUpNotification;
import io.github.dramebex.kimetsucraft.network.S2C_RankUpNotification;
import io.github.dramebex.kimetsucraft.player.Rank;
import io.github.dramebex.kimetsucraft.system.TechUnlocker;

import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

/**
 * Gestisce la logica di level-up: dopo la concessione XP, se il giocatore
 * raggiunge una soglia di livello, aggiunge punti e aggiorna il rango.
 *
 * XP curve: xp_required(level) = floor( XP_CURVE_BASE * (1 + level * XP_CURVE_GROWTH) )
 *
 * Rank thresholds:
 *   level >= 6  → MIZUNOTO
 *   level >= 12 → MIZUNOE
 *   level >= 18 → KANOTO
 *   level >= 24 → KANOE
 *   level >= 30 → TSUCHINOTO
 *   level >= 36 → TSUCHINOE
 *   level >= 42 → HINOTO
 *   level >= 48 → HINOE
 *   level >= 54 → KINOTO
 *   level >= 60 → KINOE
 *   level >= 66 → HASHIRA
 */
public final class LevelUpHandler {

    /** Soglie di livello → rank, in ordine crescente. */
    private static final NavigableMap<Integer, Rank> RANK_THRESHOLDS =
        new TreeMap<>();

    static {
        RANK_THRESHOLDS.put( 6, Rank.MIZUNOTO);
        RANK_THRESHOLDS.put(12, Rank.MIZUNOE);
        RANK_THRESHOLDS.put(18, Rank.KANOTO);
        RANK_THRESHOLDS.put(24, Rank.KANOE);
        RANK_THRESHOLDS.put(30, Rank.TSUCHINOTO);
        RANK_THRESHOLDS.put(36, Rank.TSUCHINOE);
        RANK_THRESHOLDS.put(42, Rank.HINOTO);
        RANK_THRESHOLDS.put(48, Rank.HINOE);
        RANK_THRESHOLDS.put(54, Rank.KINOTO);
        RANK_THRESHOLDS.put(60, Rank.KINOE);
        RANK_THRESHOLDS.put(66, Rank.HASHIRA);
    }

    private LevelUpHandler() {}

    // ── API ───────────────────────────────────────────────────────────────────

    /**
     * Restituisce il rank corrispondente al livello dato, o {@code null} sotto la prima soglia.
     */
    public static Rank rankForLevel(int level) {
        Map.Entry<Integer, Rank> entry = RANK_THRESHOLDS.floorEntry(level);
        return entry != null ? entry.getValue() : null;
    }

    /**
     * Notifica il giocatore del level-up e aggiorna il rango se appropriato.
     *
     * @param player   giocatore
     * @param cap      capability breath
     * @param oldLevel livello prima del guadagno XP
     * @param newLevel livello dopo il guadagno XP
     * @param oldRank  rango prima del guadagno XP
     */
    public static void notifyIfLevelChanged(ServerPlayer player,
                                             IPlayerBreathData cap,
                                             int oldLevel, int newLevel,
                                             Rank oldRank) {
        if (newLevel <= oldLevel) return;

        // Aggiungi punti
        int levelsGained = newLevel - oldLevel;
        cap.setAvailablePoints(cap.getAvailablePoints() + levelsGained);

        // ── Rank up ─────────────────────────────────────────────────────────
        updateRank(cap, newLevel);
        KCNetwork.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new S2C_LevelUpNotification(oldLevel, newLevel, cap.getBreath())
        );
        Rank newRank = cap.getRank();
        if (newRank.ordinal() > oldRank.ordinal()) {
            KCNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new S2C_RankUpNotification(newRank, cap.getBreath())
            );
            if (newRank.ordinal() >= Rank.MIZUNOTO.ordinal())
                AdvancementHelper.grant(player, "slayer/rank_mizunoto", "ranked");
            if (newRank.ordinal() >= Rank.TSUCHINOE.ordinal())
                AdvancementHelper.grant(player, "slayer/rank_tsuchinoe", "ranked");
            if (newRank.ordinal() >= Rank.HASHIRA.ordinal())
                AdvancementHelper.grant(player, "slayer/rank_hashira", "ranked");
        }
    }

    // ── Funzioni di servizio ──────────────────────────────────────────────────

    /**
     * Aggiunge XP al giocatore e gestisce i level-up.
     *
     * @param player   giocatore che riceve l'XP
     * @param amount   quantità di XP (ignorata se ≤ 0)
     * @param entityPos posizione dell'entità uccisa (per il floating text)
     */
    public static void awardXp(ServerPlayer player, int amount, Vec3 entityPos) {
        if (amount <= 0) return;

        player.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> {

            int MAX_LEVEL = GameplayConfig.COMMON.xpMaxLevel.get();
            int CURVE_BASE = GameplayConfig.COMMON.xpCurveBase.get();
            double CURVE_GROWTH = GameplayConfig.COMMON.xpCurveGrowth.get();

            int currentLevel = Math.max(1, cap.getBreathLevel());
            if (currentLevel >= MAX_LEVEL) return;

            float xp = cap.getBreathExp() + amount;
            boolean leveledUp = false;
            int startLevel = currentLevel;
            Rank oldRank = cap.getRank();

            while (currentLevel < MAX_LEVEL) {
                int required = XpCalculator.xpRequiredForLevel(currentLevel, CURVE_BASE, CURVE_GROWTH);
                if (xp < required) break;
                xp -= required;
                currentLevel++;
                leveledUp = true;
            }

            cap.setBreathExp(xp);
            cap.setBreathLevel(currentLevel);

            if (leveledUp) {
                TechUnlocker.ensureUnlockedFor(player, cap);
            }

            // Floating text — colore in base alla quantità (verde=poco, rosso=medio, viola=tanto)
            sendFloatingText(player, entityPos.m_82520_(0, 1.0, 0), "+" + amount + " XP", colorForXpAmount(amount));

            // Level-up notification
            if (leveledUp) {
                notifyIfLevelChanged(player, cap, startLevel, currentLevel, oldRank);
            }

            if (leveledUp) BreathSync.syncRankChange(player);
            else           BreathSync.to(player);
        });
    }

    private static void sendFloatingText(ServerPlayer player,
                                          Vec3 pos,
                                          String text, int color) {
        KCNetwork.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> player),
            new S2C_FloatingText(pos, text, color));
    }

    // ── Colore floating text XP ────────────────────────────────────────────────
    // Interpola basso (verde) → metà (rosso) → alto (viola) in base all'importo.
    static int colorForXpAmount(int amount) {
        final int MIN_XP = 15, MID_XP = 45, MAX_XP = 90;
        if (amount <= MIN_XP) return 0x55FF55;   // verde
        if (amount >= MAX_XP) return 0xAA55FF;   // viola
        if (amount <= MID_XP) {
            float t = (float)(amount - MIN_XP) / (MID_XP - MIN_XP);
            return lerpColor(0x55FF55, 0xFF5555, t); // verde → rosso
        }
        float t = (float)(amount - MID_XP) / (MAX_XP - MID_XP);
        return lerpColor(0xFF5555, 0xAA55FF, t);     // rosso → viola
    }

    private static int lerpColor(int a, int b, float t) {
        int r = Math.round(((a >> 16) & 0xFF) + t * (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)));
        int g = Math.round(((a >>  8) & 0xFF) + t * (((b >>  8) & 0xFF) - ((a >>  8) & 0xFF)));
        int bv = Math.round((a & 0xFF) + t * ((b & 0xFF) - (a & 0xFF)));
        return (r << 16) | (g << 8) | bv;
    }

    private static void updateRank(IPlayerBreathData cap, int level) {
        Map.Entry<Integer, Rank> entry = RANK_THRESHOLDS.floorEntry(level);
        if (entry != null && entry.getValue().ordinal() > cap.getRank().ordinal()) {
            cap.setRank(entry.getValue());
        }
    }

    /** Nome leggibile del rank, es. MIZUNOTO → "Mizunoto". */
    public static String formatRankName(Rank rank) {
        String name = rank.name();
        return name.charAt(0) + name.substring(1).toLowerCase();
    }
}
