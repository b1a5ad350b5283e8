package io.github.dramebex.kimetsucraft.entity.demon;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.damage.ModDamageTypes;
import io.github.dramebex.kimetsucraft.item.NichirinSwordItem;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Prüft, ob eine eingehende {@link DamageSource} einen Dämon hinrichten darf. Gültig sind:
 * <ul>
 *   <li>erzwungene Todesquellen ({@code outOfWorld}, {@code genericKill})</li>
 *   <li>Sonnen- und Glyzinienschaden</li>
 *   <li>Angriffe mit einem Nichirin-Schwert in Haupt- oder Nebenhand (falls per Config gefordert,
 *       sonst jede Quelle)</li>
 * </ul>
 */
public final class DemonExecutionSource {

    private DemonExecutionSource() {}

    /** {@code true} wenn {@code source} die Wache dieses Dämons durchbrechen darf. */
    public static boolean isValidExecutionSource(BaseDemonEntity demon, DamageSource source) {
        // 1. Erzwungene Todesquellen gelten immer.
        if (isForcedDeathSource(source)) return true;

        // 2. Sonnen- und Glyzinienschaden gelten immer.
        if (isSunSource(source) || isWisteriaSource(source)) return true;

        // 3. Optionales Nichirin-Gate: ohne Config-Vorgabe gilt jede Quelle.
        if (!GameplayConfig.COMMON.demonExecutionRequiresNichirin.get()) return true;
        return isNichirinSource(source);
    }

    /** {@code true} für erzwungene Todesquellen ({@code outOfWorld}, {@code genericKill}). */
    public static boolean isForcedDeathSource(DamageSource source) {
        String msgId = source.m_19385_();
        return "outOfWorld".equals(msgId) || "genericKill".equals(msgId);
    }

    /** {@code true} wenn der verursachende oder der direkte Akteur ein Nichirin-Schwert hält. */
    public static boolean isNichirinSource(DamageSource source) {
        return entityHasNichirin(source.m_7639_()) || entityHasNichirin(source.m_7640_());
    }

    public static boolean isSunSource(DamageSource source) {
        return source.m_276093_(ModDamageTypes.DEMON_SUNLIGHT);
    }

    public static boolean isWisteriaSource(DamageSource source) {
        return source.m_276093_(ModDamageTypes.DEMON_WISTERIA);
    }

    private static boolean entityHasNichirin(@Nullable Entity entity) {
        if (entity instanceof LivingEntity living) {
            return living.m_21205_().m_41720_() instanceof NichirinSwordItem
                    || living.m_21206_().m_41720_() instanceof NichirinSwordItem;
        }
        return false;
    }
}
