// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/** Picks the nearest living entity of a class within follow range as the target (checked 1 in randomInterval ticks). */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    protected final int randomInterval;
    private final Predicate<LivingEntity> selector;
    protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee) {
        this(mob, type, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, boolean mustSee, Predicate<LivingEntity> selector) {
        this(mob, type, 10, mustSee, false, selector);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> type, int randomInterval, boolean mustSee, boolean mustReach,
                                       Predicate<LivingEntity> selector) {
        // mustReach is ignored here, unlike Minecraft, which passes it on to require a reachable
        // path.
        super(mob, mustSee);
        this.targetType = type;
        this.randomInterval = randomInterval;
        this.selector = selector;
        this.m_7021_(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean m_8036_() {
        // The interval is used as given; Minecraft halves it with reducedTickDelay, so 10 means 1
        // in 5 ticks there.
        if (randomInterval > 0 && mob.m_217043_().m_188503_(randomInterval) != 0) return false;
        this.findTarget();
        return target != null;
    }

    /** findTarget */
    protected void findTarget() {
        double range = getFollowDistance();
        List<T> list = mob.m_9236_().m_6443_(targetType, mob.m_20191_().m_82377_(range, 4.0, range),
                e -> e != mob && e.m_6084_() && !(e instanceof Player p && (p.m_5833_() || p.m_7500_()))
                        && (selector == null || selector.test(e)));
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        for (T e : list) {
            double d = e.m_20280_(mob);
            if (d <= range * range && d < bestD) { bestD = d; best = e; }
        }
        target = best;
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(target);
        targetMob = target;
    }

}
