/*
 * Keeps per-entity status marks on the server. apply adds or replaces a mark after config-driven
 * exclusivity and duration rules, clear and consume remove one, and expireTick drops marks whose
 * expiry has passed. Each reads the entity's IPlayerMarks capability and, after a change, calls
 * syncToTrackers, which sends a full NBT snapshot of the marks to the entity and to everyone
 * tracking it. Durations, tags, priorities and overrides are read from GameplayConfig.COMMON on
 * every call, so config changes apply from the next call.
 */
package io.github.dramebex.kimetsucraft.marks;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.network.S2C_PlayerMarks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.network.PacketDistributor;

public final class MarksApi {
    private MarksApi() {}

    /**
     * Pose ou met à jour un mark sur l’entité.
     * @param p Cible
     * @param id Identifiant du mark
     * @param level Niveau (>=1). Un niveau <= 0 retire le mark.
     * @param durationTicks Durée en ticks (<= 0 = défaut pour l’id via config)
     */
    public static void apply(LivingEntity p, MarkId id, int level, int durationTicks) {
        // Passing a null sourceId means no ability duration override is looked up.
        apply(p, id, level, durationTicks, null);
    }

    /**
     * Pose ou met à jour un mark avec support des overrides par capacité (sourceId).
     */
    public static void apply(LivingEntity p, MarkId id, int level, int durationTicks, String sourceId) {
        // Like the other mutators, this stops with no effect when the level's f_46443_ flag is
        // set, when m_6084_ is false, when m_213877_ is true, or when the capability is absent.
        if (p.m_9236_().f_46443_) return;
        if (!p.m_6084_() || p.m_213877_()) return;
        LazyOptional<IPlayerMarks> optMarks = p.getCapability(PlayerMarksProvider.CAPABILITY);
        if (!optMarks.isPresent()) return;
        // Cannot throw here, because presence was checked just above.
        IPlayerMarks cap = optMarks.orElseThrow(() -> new IllegalStateException("Missing PlayerMarks capability"));

        // Priorités extrêmes au niveau 5
        if (id == MarkId.PRIORITY_SHIELD || id == MarkId.ATTACK_PRIORITY) {
            // Because the level is forced to 5, a level of 0 or below does not remove these two
            // marks through apply; clear or consume removes them.
            level = 5; // conserve la sémantique “priorité/niveau maximal”
        }

        // Interaction spéciale: Immunité remplace éléments si activé
        if (id == MarkId.IMMUNITY) {
            // A null or empty list acts like one containing "elemental". This runs before the
            // exclusivity check, so FIRE is removed even if the immunity mark is then rejected
            // below.
            List<? extends String> tags = GameplayConfig.COMMON.marksRulesImmunityReplaceTags.get();
            if (tags == null || tags.isEmpty() || tags.contains("elemental")) {
                cap.remove(MarkId.FIRE); // seul FIRE est “élémentaire” dans l’enum
            }
        }

        // Exclusivités par tags
        List<? extends String> exGroups = GameplayConfig.COMMON.marksRulesExclusiveGroups.get();
        // Exclusivity is skipped when clearing (level <= 0) and when no exclusive groups are
        // configured.
        if (level > 0 && exGroups != null && !exGroups.isEmpty()) {
            Set<String> newTags = tagsOf(id);
            // Only a new mark carrying at least one exclusive tag can displace others.
            boolean sharesExclusive = newTags.stream().anyMatch(exGroups::contains);
            if (sharesExclusive) {
                int newPrio = priorityOf(id);
                List<MarkId> toRemove = new ArrayList<>();
                for (Map.Entry<MarkId, MarkInstance> e : cap.getAll().entrySet()) {
                    MarkId other = e.getKey();
                    if (other == id) continue;
                    Set<String> otherTags = tagsOf(other);
                    // An existing mark conflicts when it has any exclusive tag and shares any tag
                    // at all with the new mark; the shared tag need not be the exclusive one.
                    if (otherTags.stream().anyMatch(exGroups::contains) && intersects(newTags, otherTags)) {
                        int otherPrio = priorityOf(other);
                        // Ties go to the new mark. Example: groups ["control"], ROOT and STASIS
                        // both tagged "control", ROOT present at priority 3. STASIS at priority 5
                        // replaces ROOT, while STASIS at priority 2 returns and changes nothing.
                        if (newPrio >= otherPrio) {
                            toRemove.add(other);
                        } else {
                            // l’existant a une priorité supérieure → ne pas appliquer
                            return;
                        }
                    }
                }
                // Removals are collected first and done after the loop, so an early return leaves
                // every existing mark in place and the map is not modified while its entries are
                // iterated.
                for (MarkId r : toRemove) cap.remove(r);
            }
        }

        // Durée effective
        long now = ((ServerLevel) p.m_9236_()).m_46467_();
        // Permet un override par capacité si seulement la durée n'est pas fournie
        if (durationTicks <= 0 && sourceId != null && !sourceId.isEmpty()) {
            // The override is consulted only when the caller gave no positive duration, and a
            // non-positive override is ignored.
            Integer ovr = findAbilityOverride(sourceId, id);
            if (ovr != null && ovr > 0) {
                durationTicks = ovr;
            }
        }
        // Example: durationTicks 0, now 2000 and a FIRE default of 100 give 2100. A negative
        // default is clamped to 0, so the mark expires at now. An explicit 40 gives 2040.
        long expiresAt = (durationTicks <= 0)
                ? switch (id) {
                    case FIRE -> now + Math.max(0, GameplayConfig.COMMON.marksFireDefaultDurationTicks.get());
                    case THUNDER -> now + Math.max(0, GameplayConfig.COMMON.marksThunderDefaultDurationTicks.get());
                    case IMMUNITY -> now + Math.max(0, GameplayConfig.COMMON.marksImmunityDefaultDurationTicks.get());
                    case STASIS -> now + Math.max(0, GameplayConfig.COMMON.marksStasisDefaultDurationTicks.get());
                    case ROOT -> now + Math.max(0, GameplayConfig.COMMON.marksRootDefaultDurationTicks.get());
                    case SILENCE -> now + Math.max(0, GameplayConfig.COMMON.marksSilenceDefaultDurationTicks.get());
                    case INVULNERABLE -> now + Math.max(0, GameplayConfig.COMMON.marksInvulnerableDefaultDurationTicks.get());
                    case PRIORITY_SHIELD -> now + Math.max(0, GameplayConfig.COMMON.marksPriorityShieldDefaultDurationTicks.get());
                    case SUPER_ARMOR -> now + Math.max(0, GameplayConfig.COMMON.marksSuperArmorDefaultDurationTicks.get());
                    case ATTACK_PRIORITY -> now + Math.max(0, GameplayConfig.COMMON.marksAttackPriorityDefaultDurationTicks.get());
                }
                : now + durationTicks;

        // Reached only when the mark was not rejected, so a clear request also passes through the
        // immunity and override steps.
        if (level <= 0) {
            // Clear si demandé
            cap.remove(id);
        } else {
            // Replaces any existing instance of this id, resetting both level and expiry rather
            // than stacking them.
            cap.set(id, new MarkInstance(level, expiresAt));
        }

        // Sync
        syncToTrackers(p);
    }

    /** Supprime un mark spécifique. */
    public static void clear(LivingEntity p, MarkId id) {
        if (p.m_9236_().f_46443_) return;
        if (!p.m_6084_() || p.m_213877_()) return;
        p.getCapability(PlayerMarksProvider.CAPABILITY).ifPresent(cap -> {
            cap.remove(id);
            syncToTrackers(p);
        });
    }

    /** Retire les marks expirés ; appelé à chaque tick par MarksServerTick. */
    public static void expireTick(LivingEntity p) {
        if (p.m_9236_().f_46443_) return;
        if (!p.m_6084_() || p.m_213877_()) return;
        LazyOptional<IPlayerMarks> opt = p.getCapability(PlayerMarksProvider.CAPABILITY);
        if (!opt.isPresent()) return;
        IPlayerMarks cap = opt.orElseThrow(() -> new IllegalStateException("Missing PlayerMarks capability"));

        // The level's m_46467_ value serves as the same clock that apply used for expiresAt.
        long now = ((ServerLevel) p.m_9236_()).m_46467_();
        boolean changed = false;

        // ConcurrentModification-safe
        Iterator<Map.Entry<MarkId, MarkInstance>> it = cap.getAll().entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<MarkId, MarkInstance> e = it.next();
            MarkInstance m = e.getValue();
            // Whether a mark is active is left to MarkInstance.isActive for the current tick.
            if (!m.isActive(now)) {
                it.remove();
                changed = true;
            }
        }

        // When nothing expired, no packet is sent, which keeps this per-tick call from syncing
        // every tick.
        if (changed) {
            // la suppression directe dans la map ne met pas les tags à jour
            cap.recomputeActiveTags();
            syncToTrackers(p);
        }
    }

    /** Envoie l’état à soi-même + trackers. */
    public static void syncToTrackers(LivingEntity player) {
        // Does nothing when the entity lacks the capability. It has no side check itself, so
        // callers run it only on the server.
        player.getCapability(PlayerMarksProvider.CAPABILITY).ifPresent(cap -> {
            CompoundTag tag = MarksNbt.write(cap);
            // The packet carries the whole marks state, not a delta, keyed by the entity's
            // m_20148_ value.
            KCNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                    new S2C_PlayerMarks(player.m_20148_(), tag)
            );
        });
    }
    /**
     * Consomme un mark s'il est présent.
     * @return true si le mark existait et a été consommé
     */
    public static boolean consume(LivingEntity p, MarkId id) {
        if (p.m_9236_().f_46443_) return false;
        if (!p.m_6084_() || p.m_213877_()) return false;
        LazyOptional<IPlayerMarks> optMarks2 = p.getCapability(PlayerMarksProvider.CAPABILITY);
        if (!optMarks2.isPresent()) return false;
        IPlayerMarks cap = optMarks2.orElseThrow(() -> new IllegalStateException("Missing PlayerMarks capability"));
        // A level above 0 counts as present. A second consume of the same mark returns false.
        if (cap.getLevel(id) > 0) {
            cap.remove(id);
            syncToTrackers(p);
            return true;
        }
        return false;
    }

    // ---------% Helpers exclusivité ---------%
    private static Set<String> tagsOf(MarkId id) {
        Set<String> s = new HashSet<>();
        // This is a switch statement, so a new MarkId without a case yields an empty tag set and
        // never takes part in exclusivity.
        switch (id) {
            case FIRE -> s.addAll(GameplayConfig.COMMON.marksFireTags.get());
            case THUNDER -> s.addAll(GameplayConfig.COMMON.marksThunderTags.get());
            case IMMUNITY -> s.addAll(GameplayConfig.COMMON.marksImmunityTags.get());
            case STASIS -> s.addAll(GameplayConfig.COMMON.marksStasisTags.get());
            case ROOT -> s.addAll(GameplayConfig.COMMON.marksRootTags.get());
            case SILENCE -> s.addAll(GameplayConfig.COMMON.marksSilenceTags.get());
            case INVULNERABLE -> s.addAll(GameplayConfig.COMMON.marksInvulnerableTags.get());
            case PRIORITY_SHIELD -> s.addAll(GameplayConfig.COMMON.marksPriorityShieldTags.get());
            case SUPER_ARMOR -> s.addAll(GameplayConfig.COMMON.marksSuperArmorTags.get());
            case ATTACK_PRIORITY -> s.addAll(GameplayConfig.COMMON.marksAttackPriorityTags.get());
        }
        return s;
    }
    private static int priorityOf(MarkId id) {
        // This is a switch expression over the enum, so adding a MarkId without a case here fails
        // to compile.
        return switch (id) {
            case FIRE -> GameplayConfig.COMMON.marksFirePriority.get();
            case THUNDER -> GameplayConfig.COMMON.marksThunderPriority.get();
            case IMMUNITY -> GameplayConfig.COMMON.marksImmunityPriority.get();
            case STASIS -> GameplayConfig.COMMON.marksStasisPriority.get();
            case ROOT -> GameplayConfig.COMMON.marksRootPriority.get();
            case SILENCE -> GameplayConfig.COMMON.marksSilencePriority.get();
            case INVULNERABLE -> GameplayConfig.COMMON.marksInvulnerablePriority.get();
            case PRIORITY_SHIELD -> GameplayConfig.COMMON.marksPriorityShieldPriority.get();
            case SUPER_ARMOR -> GameplayConfig.COMMON.marksSuperArmorPriority.get();
            case ATTACK_PRIORITY -> GameplayConfig.COMMON.marksAttackPriorityPriority.get();
        };
    }
    private static boolean intersects(Set<String> a, Set<String> b) {
        // Returns true as soon as one shared tag is found, and false when either set is empty.
        for (String s : a) if (b.contains(s)) return true;
        return false;
    }

    /**
     * Lit les overrides "<sourceId>:<markId>:<ticks>" et retourne la durée telle quelle, ou null si absente ou invalide.
     */
    private static Integer findAbilityOverride(String sourceId, MarkId id) {
        List<? extends String> list = GameplayConfig.COMMON.marksAbilityDurationOverrides.get();
        if (list == null || list.isEmpty()) return null;
        for (String entry : list) {
            // Example: "breath:fire:100" with sourceId "breath" and mark FIRE returns 100. Entries
            // whose source contains a colon split into more than three parts and are skipped. A
            // non-numeric third part falls through to the next entry, and the first matching valid
            // entry wins.
            String[] parts = entry.split(":");
            if (parts.length != 3) continue;
            if (!parts[0].equalsIgnoreCase(sourceId)) continue;
            if (!parts[1].equalsIgnoreCase(id.id())) continue;
            try {
                int ticks = Integer.parseInt(parts[2]);
                return ticks;
            } catch (NumberFormatException ignored) { }
        }
        return null;
    }
}
