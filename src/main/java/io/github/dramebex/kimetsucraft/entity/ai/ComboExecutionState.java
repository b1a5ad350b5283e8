/*
 * Step-by-step state machine for running a TechniqueCombo against one target. The caller starts a
 * combo, calls tick() every tick to get a TechniqueId to fire, and reports back through
 * onTechniqueStarted and onTechniqueFinished. A step can wait delayFromStart ticks after it
 * starts, or delayAfterCompletion ticks after it finishes, before the index moves on. Once the
 * index passes the last step, cleanup resets every field; cancel and a failed NBT restore do the
 * same. serializeNBT stores only the combo's id, so deserializeNBT needs the BreathingConfig that
 * holds the combo to rebuild it.
 */
package io.github.dramebex.kimetsucraft.entity.ai;

import io.github.dramebex.kimetsucraft.entity.npc.base.BreathingConfig;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

/**
 * コンボの実行状態を管理するクラス。
 */
public class ComboExecutionState {

    @Nullable
    private TechniqueCombo activeCombo = null;

    /**
     * Index into activeCombo's steps. Once it reaches stepCount, the combo counts as complete.
     */
    private int currentStepIndex = 0;

    /**
     * 現在のステップ開始からの経過ティック（DelayFromStart用）。
     */
    private int ticksSinceStepStarted = 0;

    /**
     * DelayFromStart待機中か。
     */
    private boolean waitingForDelay = false;

    /**
     * Technique完了からの経過ティック（DelayAfterCompletion用）。
     */
    private int ticksSinceTechniqueFinished = 0;

    /**
     * DelayAfterCompletion待機中か。
     */
    private boolean waitingAfterCompletion = false;

    /**
     * 現在のステップが実行済みか。
     */
    private boolean currentStepExecuted = false;

    /**
     * コンボの対象エンティティ。
     */
    @Nullable
    private LivingEntity comboTarget = null;

    /**
     * コンボの実行を開始する。
     *
     * @param combo  実行するコンボ
     * @param target コンボの対象
     * @return コンボが開始された場合はtrue
     */
    public boolean startCombo(TechniqueCombo combo, LivingEntity target) {
        // A null or invalid combo returns false and leaves any combo already running untouched.
        if (combo == null || !combo.isValid()) {
            return false;
        }

        // Every counter and flag is reset, so a combo started over a running one does not inherit
        // its waits.
        this.activeCombo = combo;
        this.currentStepIndex = 0;
        this.ticksSinceStepStarted = 0;
        this.waitingForDelay = false;
        this.ticksSinceTechniqueFinished = 0;
        this.waitingAfterCompletion = false;
        this.currentStepExecuted = false;
        this.comboTarget = target;
        return true;
    }

    /**
     * 現在のステップのTechnique発動が成功した場合に呼び出す。
     * 次のステップの待機条件(DelayFromStart)を設定。
     */
    public void onTechniqueStarted() {
        if (!isActive()) {
            return;
        }

        // Marking the step as executed makes tick() return null until the step advances, so the
        // same technique is not requested twice.
        currentStepExecuted = true;
        TechniqueCombo.ComboStep currentStep = getCurrentStep();

        // DelayFromStart待機開始
        if (currentStep != null && currentStep.delayFromStart() > 0) {
            // While this wait is pending, the step advances on elapsed time alone, and
            // onTechniqueFinished returns early.
            ticksSinceStepStarted = 0;
            waitingForDelay = true; // 待機経過後に次のステップに進む
        }
    }

    /**
     * 現在のTechniqueが完了した場合に呼び出す。
     * 次のステップの待機条件を設定。
     */
    public void onTechniqueFinished() {
        if (!isActive()) {
            return;
        }

        // A step waiting on delayFromStart is advanced from tick(), so a completion report here
        // must not advance it a second time.
        if (waitingForDelay) {
            return;
        }

        TechniqueCombo.ComboStep currentStep = getCurrentStep();

        // DelayAfterCompletion待機開始または次のステップへ
        if (currentStep != null && currentStep.delayAfterCompletion() > 0) {
            // Example: with delayAfterCompletion 10, tick() counts 1 to 10 and advances on the
            // tenth call after this one. A step with neither delay advances during this call.
            ticksSinceTechniqueFinished = 0;
            waitingAfterCompletion = true; // 待機経過後に次のステップに進む
        } else {
            // 待機なしで次のステップへ
            advanceToNextStep();
        }
    }

    /**
     * 次のティックで実行すべきTechnique IDを返す。
     * nullの場合は実行しない（待機中またはコンボ終了）。
     *
     * @return 実行すべきTechnique ID、またはnull
     */
    @Nullable
    public TechniqueId tick() {
        if (!isActive()) {
            return null;
        }

        // DelayAfterCompletion待機中
        if (waitingAfterCompletion) {
            // The counter is incremented before the comparison, so a delay of N advances on the
            // Nth tick() after the wait began.
            ticksSinceTechniqueFinished++;
            TechniqueCombo.ComboStep currentStep = getCurrentStep();
            if (currentStep == null || ticksSinceTechniqueFinished < currentStep.delayAfterCompletion()) {
                return null; // 待機中
            }
            // 待機完了、次のステップへ
            waitingAfterCompletion = false;
            // After advancing, execution falls through the remaining checks, so the next step's
            // technique is returned on this same tick rather than one tick later.
            advanceToNextStep();
        }

        // DelayFromStart待機中
        if (waitingForDelay) {
            ticksSinceStepStarted++;
            TechniqueCombo.ComboStep currentStep = getCurrentStep();
            if (currentStep == null || ticksSinceStepStarted < currentStep.delayFromStart()) {
                return null; // 待機中
            }
            // 待機完了、次のステップへ
            waitingForDelay = false;
            advanceToNextStep();
        }

        // コンボが完了しているか
        if (isComplete()) {
            // Reached after advancing runs past the last step, when cleanup has already run. Also
            // reached when a restored index is already at or past the end.
            cleanup();
            return null;
        }

        // Technique実行済みの場合は次のonTechniqueStarted()/onTechniqueFinished()を待つ
        if (currentStepExecuted) {
            return null;
        }

        // The same id is returned every tick until onTechniqueStarted is called, so a technique
        // that failed to start is requested again on the next tick.
        TechniqueCombo.ComboStep step = getCurrentStep();
        return step != null ? step.techniqueId() : null;
    }

    /**
     * 次のステップに進む。
     */
    private void advanceToNextStep() {
        currentStepIndex++;
        ticksSinceStepStarted = 0;
        ticksSinceTechniqueFinished = 0;
        waitingForDelay = false;
        waitingAfterCompletion = false;
        currentStepExecuted = false;

        // コンボの最後に達した場合はクリーンアップ
        if (activeCombo == null || currentStepIndex >= activeCombo.stepCount()) {
            // Advancing past the final step ends the combo here, so isActive turns false at once.
            cleanup();
        }
    }

    /**
     * コンボが実行中かどうかを返す。
     */
    public boolean isActive() {
        return activeCombo != null;
    }

    /**
     * コンボが完了したかどうかを返す。
     */
    public boolean isComplete() {
        // True both when no combo is running and when the index has passed the last step.
        return activeCombo == null || currentStepIndex >= activeCombo.stepCount();
    }

    /**
     * 待機中かどうかを返す（次のステップ実行を待っている状態）。
     *
     * @return 待機中ならtrue
     */
    public boolean isWaitingForDelay() {
        return waitingForDelay || waitingAfterCompletion;
    }

    /**
     * 現在のステップを返す。
     */
    @Nullable
    public TechniqueCombo.ComboStep getCurrentStep() {
        if (activeCombo == null) {
            return null;
        }
        // Bounds handling is left to TechniqueCombo.getStep; callers in this class treat a null
        // step as nothing to run.
        return activeCombo.getStep(currentStepIndex);
    }

    /**
     * 現在のステップインデックスを返す。
     */
    public int getCurrentStepIndex() {
        return currentStepIndex;
    }

    /**
     * アクティブなコンボを返す。
     */
    @Nullable
    public TechniqueCombo getActiveCombo() {
        return activeCombo;
    }

    /**
     * コンボの対象エンティティを返す。
     */
    @Nullable
    public LivingEntity getComboTarget() {
        return comboTarget;
    }

    /**
     * 現在のステップの待機経過時間を返す。
     */
    public int getTicksSinceStepStarted() {
        return ticksSinceStepStarted;
    }

    /**
     * コンボをリセット（中断）する。
     */
    public void cancel() {
        cleanup();
    }

    private void cleanup() {
        // Performs the same resets as startCombo, and also clears the combo and the target, after
        // which isActive is false.
        activeCombo = null;
        currentStepIndex = 0;
        ticksSinceStepStarted = 0;
        waitingForDelay = false;
        ticksSinceTechniqueFinished = 0;
        waitingAfterCompletion = false;
        currentStepExecuted = false;
        comboTarget = null;
    }

    /**
     * NBTにシリアライズする。
     */
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        // With no active combo, the tag stays empty, and deserializeNBT then returns without
        // changing anything because ComboId is absent.
        if (activeCombo != null) {
            // comboTarget is not written here, and deserializeNBT does not set it.
            tag.m_128359_("ComboId", activeCombo.id());
            tag.m_128405_("StepIndex", currentStepIndex);
            tag.m_128405_("TicksSinceStepStarted", ticksSinceStepStarted);
            tag.m_128379_("WaitingForDelay", waitingForDelay);
            tag.m_128405_("TicksSinceTechniqueFinished", ticksSinceTechniqueFinished);
            tag.m_128379_("WaitingAfterCompletion", waitingAfterCompletion);
            tag.m_128379_("CurrentStepExecuted", currentStepExecuted);
        }
        return tag;
    }

    /**
     * NBTからデシリアライズする。
     *
     * @param tag            NBTタグ
     * @param breathingConfig コンボ検索用のBreathingConfig
     */
    public void deserializeNBT(CompoundTag tag, BreathingConfig breathingConfig) {
        // A tag without ComboId, such as one written while idle, leaves the current state as it
        // is.
        if (!tag.m_128441_("ComboId")) {
            return;
        }

        String comboId = tag.m_128461_("ComboId");
        TechniqueCombo combo = null;

        // BreathingConfigからコンボを検索
        if (breathingConfig != null) {
            // Ids are compared exactly, and the first combo with a matching id is used.
            for (TechniqueCombo c : breathingConfig.combos()) {
                if (c.id().equals(comboId)) {
                    combo = c;
                    break;
                }
            }
        }

        if (combo != null) {
            this.activeCombo = combo;
            // The restored values are not checked against the combo's step count. tick() treats an
            // index at or past the end as complete and clears the state.
            this.currentStepIndex = tag.m_128451_("StepIndex");
            this.ticksSinceStepStarted = tag.m_128451_("TicksSinceStepStarted");
            this.waitingForDelay = tag.m_128471_("WaitingForDelay");
            this.ticksSinceTechniqueFinished = tag.m_128451_("TicksSinceTechniqueFinished");
            this.waitingAfterCompletion = tag.m_128471_("WaitingAfterCompletion");
            this.currentStepExecuted = tag.m_128471_("CurrentStepExecuted");
        } else {
            // If the id is not in the config, or no config was given, the state is cleared rather
            // than left half-restored.
            cleanup();
        }
    }
}
