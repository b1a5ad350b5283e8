package io.github.dramebex.kimetsucraft.xp;

/**
 * Calcolo puro della formula XP per le uccisioni.
 *
 * Nessuna dipendenza da Minecraft — facilmente testabile senza avviare il game.
 */
public final class XpCalculator {

    private XpCalculator() {}

    // ── Formula XP per livello ────────────────────────────────────────────

    /**
     * XP richiesti per raggiungere il livello successivo.
     * Progressione lineare (growth_rate configurabile).
     *
     * @param level   livello corrente del giocatore
     * @param base    xp_required_base
     * @param growth  xp_required_growth_rate
     */
    public static int xpRequiredForLevel(int level, int base, double growth) {
        return (int) Math.floor(base * (1.0 + level * growth));
    }

    // ── Fattore arma ──────────────────────────────────────────────────────

    /**
     * Moltiplicatore arma: Nichirin = 1.0, vanilla/altro = {@code nonNichirinFraction}.
     */
    public static double computeWeaponFactor(boolean isNichirin, double nonNichirinFraction) {
        return isNichirin ? 1.0 : nonNichirinFraction;
    }

    // ── Diminishing Returns ───────────────────────────────────────────────

    /**
     * Fattore di penalità per mob troppo deboli rispetto al player.
     *
     * <pre>
     * diff = player_level - demon_effective_level
     * factor = max(floor, 1.0 - diff × per_level)
     * </pre>
     *
     * Se {@code player_level} ≤ {@code demon_effective_level} non c'è penalità (factor = 1.0).
     *
     * @param playerLevel          livello totale del player
     * @param demonEffectiveLevel  effective level del mob
     * @param perLevel             diminishing_per_level
     * @param floor                diminishing_floor
     */
    public static double computeDiminishingFactor(int playerLevel, int demonEffectiveLevel,
                                                   double perLevel, double floor) {
        int diff = playerLevel - demonEffectiveLevel;
        if (diff <= 0) return 1.0;
        return Math.max(floor, 1.0 - diff * perLevel);
    }

    // ── Bonus Multipliers ─────────────────────────────────────────────────

    /**
     * Somma dei bonus attivi, con cap al {@code bonusCap}.
     * Il chiamante riceve la somma già clampata.
     *
     * @param quickKill        true se l'uccisione è rapida
     * @param quickKillBonus   bonus quick kill
     * @param comboCount       numero uccisioni consecutive (il bonus si applica dalla seconda)
     * @param comboBonus       bonus per uccisione combo
     * @param comboMaxBonus    numero massimo di uccisioni combo conteggiate
     * @param playerLevel      livello totale del player
     * @param demonTier        effective level del mob
     * @param minLevelDiffTiers soglia di differenza livello per il bonus
     * @param disadvPerTier    bonus per livello di differenza dalla soglia in poi
     * @param disadvMax        cap del bonus differenza livello
     * @param underdog         true se in condizione di svantaggio
     * @param underdogBonus    bonus underdog
     * @param slayerFocusLevel livello Slayer Focus equipaggiato (0/1/2/3)
     * @param sfI              bonus Slayer Focus livello 1
     * @param sfII             bonus Slayer Focus livello 2
     * @param sfIII            bonus Slayer Focus livello 3
     * @param bonusCap         cap finale
     */
    public static double computeBonuses(
        // Quick Kill
        boolean quickKill, double quickKillBonus,
        // Combo
        int comboCount, double comboBonus, int comboMaxBonus,
        // Disadvantage livello
        int playerLevel, int demonTier,
        int minLevelDiffTiers, double disadvPerTier, double disadvMax,
        // Underdog
        boolean underdog, double underdogBonus,
        // Slayer Focus
        int slayerFocusLevel, double sfI, double sfII, double sfIII,
        // Cap
        double bonusCap
    ) {
        double total = 0.0;

        if (quickKill) total += quickKillBonus;

        // Combo: +comboBonus per uccisione dalla seconda in poi (max comboMaxBonus uccisioni)
        if (comboCount > 1) {
            int effectiveCombo = Math.min(comboCount - 1, comboMaxBonus);
            total += effectiveCombo * comboBonus;
        }

        // Disadv livello
        int levelDiff = demonTier - playerLevel;
        if (levelDiff >= minLevelDiffTiers) {
            // (level_diff - soglia + 1) × disadvPerTier, fino a disadvMax
            double disadv = Math.min(disadvMax,
                    (levelDiff - minLevelDiffTiers + 1) * disadvPerTier);
            total += disadv;
        }

        if (underdog) total += underdogBonus;

        // Slayer Focus
        total += switch (slayerFocusLevel) {
            case 1 -> sfI;
            case 2 -> sfII;
            case 3 -> sfIII;
            default -> 0.0;
        };

        return Math.min(total, bonusCap);
    }

    // ── Formula finale xp ─────────────────────────────────────────────────

    /**
     * Calcola l'XP finale per un'uccisione.
     *
     * <pre>
     * xp = xp_base × weapon_factor × diminishing_factor × (1 + bonus_total) × global_mult
     * </pre>
     *
     * @param xpBase            xp_base del mob
     * @param weaponFactor      fattore arma
     * @param diminishingFactor fattore diminishing returns
     * @param bonusTotal        somma bonus già clampata
     * @param globalMultiplier  moltiplicatore server
     * @return XP finale arrotondato (round, min 0)
     */
    public static int computeFinalXp(double xpBase, double weaponFactor,
                                      double diminishingFactor, double bonusTotal,
                                      double globalMultiplier) {
        double xp = xpBase
                * weaponFactor
                * diminishingFactor
                * (1.0 + bonusTotal)
                * globalMultiplier;
        return Math.max(0, (int) Math.round(xp));
    }
}
