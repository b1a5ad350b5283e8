package io.github.dramebex.kimetsucraft.client.screen.menu;

import io.github.dramebex.kimetsucraft.client.anim.PlayerAnimClient;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/**
 * The training-stage scene director. Each beat's animation is chosen from a
 * small weighted decision; then the hold time is computed from that clip's own
 * authored length, so a clip always gets its full cycle(s) and its end state.
 * After a streak of training beats the director rolls a breather (stretch or
 * fatigue sit) or a COLLAPSE (die dramatically), followed by a REST. About one
 * opening in a hundred is the little basket-head gag.
 * Everything is weighted RNG over that authored measure, never one fixed loop.
 */
final class MenuStageDirector {

    private enum Beat {
        SWORD,
        PAUSE,
        GUARD,
        FLOOR,
        BREATH,
        COLLAPSE,
        REST,
        GAG
    }

    // --- the repertoire ---
    private static final ResourceLocation[] SWORD_CLIPS = {
        id("katana_strike_1"), id("katana_strike_3"), id("katana_strike_4"),
        id("katana_strike_5"), id("blazin_chain_1"), id("blazin_chain_2"),
        id("rising_scorching_sun"), id("water_surface_slash"),
        id("flowing_dance"), id("drop_ripple_thrust"),
    };
    /** Floor exercises. */
    private static final ResourceLocation[] FLOOR_CLIPS = {
        id("push_ups"), id("crunches"), id("handstand_push_ups"),
    };

    // Rest clips while the sword is at hand.
    private static final ResourceLocation[] REST_ARMED =
        {id("rest"), id("sharpen_sword")};

    private static final ResourceLocation COMBAT_STANCE = id("combat_stance");

    // Breather clips, only used on recovery.
    private static final ResourceLocation STRETCH_OUT = id("stretch_out");
    private static final ResourceLocation FATIGUE = id("fatigue");
    private static final ResourceLocation DIE_DRAMATICALLY = id("die_dramatically");
    private static final ResourceLocation INSPECT_ITEM = id("inspect_item");

    /** The rare gag beat: a one-shot clip. */
    private static final ResourceLocation BASKET_HEAD = id("basket_head");

    // Rest clips without the sword.
    private static final ResourceLocation[] REST_BARE =
        {id("rest"), id("bored_sit")};

    /** Held-item roster: the clips drawn with a blade. */
    private static final Set<ResourceLocation> ARMED;
    static {
        Set<ResourceLocation> armed = new HashSet<>();
        Stream.of(SWORD_CLIPS, REST_ARMED)
            .flatMap(Arrays::stream).forEach(armed::add);
        // The item-inspection pause also plays with the blade in hand.
        armed.add(INSPECT_ITEM);
        ARMED = Set.copyOf(armed);
    }

    /** Should the host keep the drawn sword on stage for this clip? */
    static boolean keepsItem(ResourceLocation stageClip) {
        return ARMED.contains(stageClip);
    }

    /** Every menu clip — for the host to register once up front. */
    static final List<ResourceLocation> CATALOGUE;
    static {
        CATALOGUE = Stream.of(
            SWORD_CLIPS, FLOOR_CLIPS, REST_ARMED, REST_BARE,
            new ResourceLocation[]{COMBAT_STANCE, STRETCH_OUT,
                FATIGUE, DIE_DRAMATICALLY, INSPECT_ITEM, BASKET_HEAD})
            .flatMap(Arrays::stream).distinct().toList();
    }

    // Loop targets + dwell needs, in ticks.
    private static final int GUARD_TICKS = 150;   // ~7.5s
    private static final int FLOOR_TICKS = 220;   // ~11s
    private static final int FATIGUE_TICKS = 120; // ~6s
    private static final int COLLAPSE_TICKS = 160; // ~8s
    private static final int REST_TICKS = 200;      // ~10s
    private static final int COMBO_MIN = 4;
    private static final int COMBO_MAX = 8;
    private static final int FALLBACK_TICKS = 60;

    private static final int TIRED_AT = 3;        // training beats before a break
    private static final int GAG_PERCENT = 1;     // ~1 in 100 openings is the gag
    // Crossfade lengths: short between strikes of one sword chain, longer
    // for every other switch.
    private static final int COMBO_FADE = 3;      // sword-chain hand-offs
    private static final int CALM_FADE = 10;      // all other switches
    /** Blend length, in ticks, exposed to the menu host. */
    static final int PIN_FADE = 1;

    private final RandomSource random;

    private Beat beat;
    private ResourceLocation clip;
    private int hold;
    private int overlap = CALM_FADE;
    private int fade = CALM_FADE;
    private int fatigue;   // training beats since the last break
    private int comboLeft; // strikes left in the current sword chain

    MenuStageDirector(RandomSource random) {
        this.random = random;
    }

    private static ResourceLocation id(String name) {
        return new ResourceLocation("kimetsucraft", name);
    }

    /** First beat. Occasionally opens with the gag; without the sword it
     *  opens unarmed. */
    ResourceLocation begin(boolean hasSword) {
        fatigue = 0;
        fade = CALM_FADE;
        if (chance(GAG_PERCENT)) {
            enter(Beat.GAG, hasSword);
            return clip;
        }
        int roll = random.m_188503_(100);
        Beat opening = hasSword
            ? (roll < 50 ? Beat.SWORD : roll < 80 ? unarmedTraining() : Beat.REST)
            : (roll < 60 ? unarmedTraining() : Beat.REST);
        enter(opening, hasSword);
        return clip;
    }

    /** Advances one tick; {@code null} while the current clip is still playing. */
    ResourceLocation tick(boolean hasSword) {
        if (--hold > 0) return null;
        Beat previous = beat;
        int outgoingOverlap = overlap;
        enter(next(hasSword), hasSword);
        // Sword-chain hand-offs take the quick fade, everything else the calm
        // one, never longer than the outgoing clip's overlap window.
        int wanted = previous == Beat.SWORD && beat == Beat.SWORD
            ? COMBO_FADE : CALM_FADE;
        fade = Math.min(wanted, outgoingOverlap);
        return clip;
    }

    /** The crossfade window FOR the most recently entered clip. */
    int fade() {
        return fade;
    }

    private Beat next(boolean hasSword) {
        boolean tired = fatigue >= TIRED_AT;
        return switch (beat) {
            // Keep chaining strikes; once the chain is done, break if tired,
            // otherwise take the inspection pause.
            case SWORD -> comboLeft > 0 ? Beat.SWORD
                : tired ? recovery() : Beat.PAUSE;
            case PAUSE -> training(hasSword);
            case GUARD -> tired ? recovery()
                : (hasSword && chance(55)) ? Beat.SWORD : Beat.FLOOR;
            case FLOOR -> tired ? recovery() : training(hasSword);
            // After a stretch go straight back to training; after the
            // fatigue sit usually rest first.
            case BREATH -> clip == STRETCH_OUT ? training(hasSword)
                : chance(65) ? Beat.REST : training(hasSword);
            case COLLAPSE -> Beat.REST; // a collapse is always followed by a rest
            case REST, GAG -> training(hasSword); // back on the feet
        };
    }

    /** Enters a beat: picks its clip and sets the hold time. */
    private void enter(Beat next, boolean hasSword) {
        boolean continuing = beat == next;
        beat = next;
        switch (next) {
            case SWORD -> {
                if (!continuing) { // new chain: commit to 4-8 strikes
                    comboLeft = COMBO_MIN + random.m_188503_(COMBO_MAX - COMBO_MIN + 1);
                    fatigue++;
                }
                comboLeft--;
                clip = pickAnother(SWORD_CLIPS, clip);
                holdOneShot(clip);
            }
            case PAUSE -> {
                // Item-inspection pause between sword chains.
                clip = INSPECT_ITEM;
                holdOneShot(clip);
            }
            case GUARD -> {
                clip = COMBAT_STANCE;
                holdLoop(clip, GUARD_TICKS);
                fatigue++;
            }
            case FLOOR -> {
                clip = pickAnother(FLOOR_CLIPS, clip);
                holdLoop(clip, FLOOR_TICKS);
                fatigue++;
            }
            case BREATH -> {
                // Two breathers: a one-shot stretch (~30%) that takes off one
                // point of fatigue, or the looping fatigue sit (~70%) that
                // takes off two.
                boolean stretch = chance(30);
                clip = stretch ? STRETCH_OUT : FATIGUE;
                if (stretch) holdOneShot(clip);
                else holdLoop(clip, FATIGUE_TICKS);
                fatigue = Math.max(0, fatigue - (stretch ? 1 : 2));
            }
            case COLLAPSE -> {
                // A full collapse clears all fatigue.
                clip = DIE_DRAMATICALLY;
                holdLoop(clip, COLLAPSE_TICKS);
                fatigue = 0;
            }
            case REST -> {
                clip = pick(hasSword ? REST_ARMED : REST_BARE);
                holdLoop(clip, REST_TICKS);
                fatigue = 0;
            }
            case GAG -> {
                clip = BASKET_HEAD;
                holdOneShot(clip);
            }
        }
    }

    /** A training beat: armed it is 50% sword, 30% floor, 20% guard. */
    private Beat training(boolean hasSword) {
        if (!hasSword) return chance(30) ? Beat.GUARD : Beat.FLOOR;
        int roll = random.m_188503_(100);
        return roll < 50 ? Beat.SWORD
            : roll < 80 ? Beat.FLOOR
            : Beat.GUARD;
    }

    /** Training with nothing drawn: guard ~30%, floor work otherwise. */
    private Beat unarmedTraining() {
        return chance(30) ? Beat.GUARD : Beat.FLOOR;
    }

    /** After a streak: collapse (~45%) or catch a breath. */
    private Beat recovery() {
        return chance(45) ? Beat.COLLAPSE : Beat.BREATH;
    }

    /**
     * One-shot timing: hold for the clip's authored length minus the overlap
     * window, so the next clip eases in over the tail. Unknown length → fallback.
     */
    private void holdOneShot(ResourceLocation clip) {
        int ticks = PlayerAnimClient.oneShotTicks(clip);
        if (ticks <= 0) ticks = FALLBACK_TICKS;
        overlap = Math.min(CALM_FADE, ticks / 3);
        hold = Math.max(1, ticks - overlap);
    }

    /**
     * Loop timing: the hold is the first pass plus whole extra cycles, with the
     * cycle count chosen to land near the target, plus a possible extra cycle
     * as long as that stays within ~1.5× the target.
     */
    private void holdLoop(ResourceLocation clip, int targetTicks) {
        overlap = CALM_FADE;
        int first = PlayerAnimClient.loopFirstPassTicks(clip);
        int cycle = PlayerAnimClient.loopCycleTicks(clip);
        if (first <= 0 || cycle <= 0) { // length unknown — use the target
            hold = targetTicks;
            return;
        }
        int cycles = Math.max(1,
            Math.round((float) (targetTicks - first) / cycle) + 1);
        if (first + cycles * cycle <= targetTicks * 3 / 2 && chance(50)) cycles++;
        hold = first + (cycles - 1) * cycle;
    }

    private ResourceLocation pick(ResourceLocation[] pool) {
        return pool[random.m_188503_(pool.length)];
    }

    /** A different draw than the current clip, when the pool allows it. */
    private ResourceLocation pickAnother(ResourceLocation[] pool, ResourceLocation current) {
        ResourceLocation drawn = pick(pool);
        return pool.length > 1 && drawn.equals(current) ? pick(pool) : drawn;
    }

    private boolean chance(int percent) {
        return random.m_188503_(100) < percent;
    }
}
