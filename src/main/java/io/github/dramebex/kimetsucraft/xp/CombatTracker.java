package io.github.dramebex.kimetsucraft.xp;

import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * Traccia lo stato di combattimento per-giocatore necessario al calcolo XP della Tecnica:
 * entità già colpite, combo counter (uccisioni consecutive entro la finestra combo), XP guadagnata nel giorno.
 *
 * Tutti i dati sono in-memory (perduti al riavvio del server).
 */
public final class CombatTracker {

    private CombatTracker() {}

    // ── Stato per-player (WeakHashMap: libera quando il player è GC'd) ─────

    private static final WeakHashMap<ServerPlayer, PlayerCombatState> STATES = new WeakHashMap<>();

    private static PlayerCombatState getOrCreate(ServerPlayer player) {
        return STATES.computeIfAbsent(player, k -> new PlayerCombatState());
    }

    // ── "Ever Hit" Flag ────────────────────────────────────────────────────

    private static final int FIRST_HIT_SLOTS = 16;

    /**
     * Registra che il player ha colpito questa entità almeno una volta (se non già registrato).
     * Usa un ring buffer di 16 slot — se l'entità è già nei 16 slot, non sovrascrive.
     */
    public static void recordFirstHit(ServerPlayer player, int entityId, long tick) {
        PlayerCombatState s = getOrCreate(player);
        for (int i = 0; i < FIRST_HIT_SLOTS; i++) {
            if (s.hitEntityIds[i] == entityId && s.hitTicks[i] > 0) {
                return; // già registrato, non sovrascrivere
            }
        }
        int slot = s.hitWriteIndex % FIRST_HIT_SLOTS;
        s.hitEntityIds[slot] = entityId;
        s.hitTicks[slot]     = tick;
        s.hitWriteIndex++;
    }

    /**
     * @return tick del primo hit su questa entità, o -1 se il player non l'ha mai colpita.
     */
    public static long getFirstHitTick(ServerPlayer player, int entityId) {
        PlayerCombatState s = STATES.get(player);
        if (s == null) return -1L;
        for (int i = 0; i < FIRST_HIT_SLOTS; i++) {
            if (s.hitEntityIds[i] == entityId && s.hitTicks[i] > 0) {
                return s.hitTicks[i];
            }
        }
        return -1L;
    }

    /**
     * Rimuove il record di hit per questa entità.
     */
    public static void clearEntity(ServerPlayer player, int entityId) {
        PlayerCombatState s = STATES.get(player);
        if (s == null) return;
        for (int i = 0; i < FIRST_HIT_SLOTS; i++) {
            if (s.hitEntityIds[i] == entityId) {
                s.hitEntityIds[i] = 0;
                s.hitTicks[i]     = 0L;
                return;
            }
        }
    }

    // ── Combo Counter ─────────────────────────────────────────────────────

    /**
     * Registra un'uccisione per il conteggio combo.
     * Se l'ultima kill è troppo vecchia (> comboTimerTicks), il contatore si resetta.
     *
     * @param comboTimerTicks      durata finestra combo in tick
     */
    public static void recordKill(ServerPlayer player, long tick, int comboTimerTicks) {
        PlayerCombatState s = getOrCreate(player);
        if (tick - s.lastKillTick <= comboTimerTicks) {
            s.comboCount++;
        } else {
            s.comboCount   = 1;
        }
        s.lastKillTick = tick;
    }

    /**
     * @return numero di uccisioni consecutive attuali (0 se la finestra combo è scaduta)
     */
    public static int getComboCount(ServerPlayer player, long currentTick, int comboTimerTicks) {
        PlayerCombatState s = STATES.get(player);
        if (s == null) return 0;
        if (currentTick - s.lastKillTick > comboTimerTicks) {
            s.comboCount   = 0;
            return 0;
        }
        return s.comboCount;
    }

    // ── Daily XP Cap ──────────────────────────────────────────────────────

    /**
     * @return XP guadagnata in combat nel giorno di gioco corrente (il contatore si azzera dopo un giorno di gioco).
     * Il cap giornaliero è controllato dal chiamante leggendo il valore restituito.
     */
    public static float getDailyXp(ServerPlayer player, long currentTick) {
        PlayerCombatState s = STATES.get(player);
        if (s == null) return 0f;
        if (currentTick - s.dayStartTick >= GAME_DAY_TICKS) {
            s.dailyXpAccumulated = 0f;
            s.dayStartTick       = currentTick;
        }
        return s.dailyXpAccumulated;
    }

    /**
     * Incrementa il contatore XP giornaliero del player.
     */
    public static void addDailyXp(ServerPlayer player, float amount, long currentTick) {
        PlayerCombatState s = getOrCreate(player);
        if (currentTick - s.dayStartTick >= GAME_DAY_TICKS) {
            s.dailyXpAccumulated = 0f;
            s.dayStartTick       = currentTick;
        }
        s.dailyXpAccumulated += amount;
    }

    private static final int GAME_DAY_TICKS = 24000;

    // ── Stato interno per-player ───────────────────────────────────────────

    private static final class PlayerCombatState {
        /** Ring buffer per "ever hit" flag: entityId dell'entità colpita. */
        final int[]  hitEntityIds   = new int[FIRST_HIT_SLOTS];
        /** Tick del primo hit per lo slot corrispondente. */
        final long[] hitTicks       = new long[FIRST_HIT_SLOTS];
        /** Puntatore di scrittura circolare nel ring buffer. */
        int hitWriteIndex = 0;

        /** Numero di uccisioni consecutive nella finestra combo. */
        int  comboCount     = 0;
        /** Tick dell'ultima uccisione registrata. */
        long lastKillTick   = Long.MIN_VALUE;

        /** XP accumulato oggi in combat (reset ogni 24000 tick). */
        float dailyXpAccumulated = 0f;
        /** Tick di inizio del giorno di gioco corrente (per daily reset). */
        long  dayStartTick       = 0L;
    }
}
