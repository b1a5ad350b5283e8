/*
 * Manages client-side visual effects with three pieces of static state: a map from ID to
 * EffectType, a set marking which map entries were built on demand, and a list of running
 * EffectInstance objects. getOrCreateDynamicType returns a cached type, or builds one from
 * textures under textures/effects and flags it as dynamic. clearDynamicTypes can then drop exactly
 * those entries and keep explicitly registered ones. add appends instances, and clientTick removes
 * expired ones each tick using the level's game time.
 */
package io.github.dramebex.kimetsucraft.client.fx;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * クライアント側のエフェクト管理。
 * <ul>
 *   <li>{@link EffectType} をIDで登録/取得</li>
 *   <li>スプライトシート/フォルダアニメのエントリを未登録でも自動生成・登録（dynamic）</li>
 *   <li>アクティブな {@link EffectInstance} をtick更新で寿命管理</li>
 * </ul>
 */
public final class ClientEffectManager {
    private static final List<EffectInstance> ACTIVE = new ArrayList<>();
    private static final Map<ResourceLocation, EffectType> TYPES = Maps.newHashMap();
    /** 動的生成で登録されたEffectTypeのID */
    private static final Set<ResourceLocation> DYNAMIC_TYPE_IDS = new HashSet<>();

    private ClientEffectManager() {}

    /** EffectTypeを明示的に登録する。 */
    public static void registerType(ResourceLocation id, EffectType type) {
        // Taking the ID out of the dynamic set means a later clearDynamicTypes will not delete an
        // explicit type that replaced a dynamic one.
        DYNAMIC_TYPE_IDS.remove(id); // 明示登録は動的ではない
        TYPES.put(id, type);
    }

    /** 動的生成した {@link EffectType} を登録する。 */
    public static void registerDynamicType(ResourceLocation id, EffectType type) {
        TYPES.put(id, type);
        DYNAMIC_TYPE_IDS.add(id);
    }

    /** IDからEffectTypeを取得（未登録ならnull）。 */
    public static EffectType getType(ResourceLocation id) {
        return TYPES.get(id);
    }

    /** 指定型が動的生成された型か。 */
    public static boolean isDynamicType(ResourceLocation id) { return DYNAMIC_TYPE_IDS.contains(id); }

    /**
     * 指定IDのEffectTypeを取得。未登録なら `textures/effects/<path>.png`、
     * `textures/effects/<path>/<path>.png`（いずれもsheet自動検出）、
     * または `textures/effects/<path>/` フォルダ（連番）を用いて型を動的生成して登録する。
     *
     * @return 生成または取得されたEffectType
     */
    @Nullable
    public static EffectType getOrCreateDynamicType(ResourceLocation id) {
        // Any cached type is returned first, whether explicit or dynamic. The texture probing
        // below therefore runs at most once per ID until clearDynamicTypes removes it.
        EffectType existing = TYPES.get(id);
        if (existing != null) return existing;

        // スプライトシート自動／フォルダ連番にフォールバック
        ResourceManager rm = Minecraft.m_91087_().m_91098_();
        // One shared profile supplies billboard, double-sided, depth write, frame timing and base
        // size for every type built in this method.
        SheetFxGlobalProfile config = SheetFxGlobalRegistry.get();

        // a) 単一sheetのレイアウトを自動推定
        ResourceLocation sheet = new ResourceLocation(id.m_135827_(), "textures/effects/" + id.m_135815_() + ".png");
        EffectType dyn;
        // Probes in order: a flat sheet, then a same-named sheet inside a folder, then a
        // numbered-frame folder. For ID mod:slash it tries textures/effects/slash.png, then
        // textures/effects/slash/slash.png. Passing -1 for both grid sizes leaves the layout to
        // automatic detection.
        if (rm.m_213713_(sheet).isPresent()) {
            dyn = EffectType.fromSpriteSheetAuto(sheet, -1, -1,
                            config.isBillboard(), config.isDoubleSided(), config.isDepthWrite(),
                            config.getSheetFps())
                    .withLoop(false)
                    .withBaseSize(config.getBaseSize());
        } else {
            // b) もう1段下を見る（textures/effects/<path>/<path>.png）
            ResourceLocation nested = new ResourceLocation(id.m_135827_(),
                    "textures/effects/" + id.m_135815_() + "/" + id.m_135815_() + ".png");
            if (rm.m_213713_(nested).isPresent()) {
                dyn = EffectType.fromSpriteSheetAuto(nested, -1, -1, config.isBillboard(), config.isDoubleSided(), config.isDepthWrite(), config.getSheetFps())
                        .withLoop(false)
                        .withBaseSize(config.getBaseSize());
            } else {
                // c) 連番フォルダ
                ResourceLocation folder = new ResourceLocation(id.m_135827_(), "textures/effects/" + id.m_135815_());
                // This branch runs for any ID whose two sheet paths are absent, so every unknown
                // ID still gets a folder-based type. The 16, 16 are fixed arguments and do not
                // come from the profile.
                dyn = EffectType.fromFolderTicksPerFrame(folder, 16, 16, /*tpf=*/config.getFolderTicksPerFrame(),
                        /*billboard=*/config.isBillboard(), /*doubleSided=*/config.isDoubleSided(), /*depthWrite=*/config.isDepthWrite())
                        .withLoop(false)
                        .withBaseSize(config.getBaseSize());
            }
        }

        // Registering caches the result, so later getType and getOrCreateDynamicType calls return
        // this same instance.
        registerDynamicType(id, dyn);
        return dyn;
    }

    /** 動的に追加した型を全削除。 */
    public static void clearDynamicTypes() {
        // Only IDs in the dynamic set are removed, so explicit types survive. Active instances
        // keep their own references to the removed types.
        for (ResourceLocation id : DYNAMIC_TYPE_IDS) TYPES.remove(id);
        DYNAMIC_TYPE_IDS.clear();
    }

    /** アクティブなエフェクトを1件追加する。 */
    public static void add(EffectInstance inst) { ACTIVE.add(inst); }

    /** 現在のアクティブインスタンス一覧（描画時に参照）。 */
    public static List<EffectInstance> active() { return ACTIVE; }

    /**
     * 毎tick呼び出し：
     * <ul>
     *   <li>ワールドがnullならアクティブを全消去</li>
     *   <li>gameTimeから期限切れのものを除去</li>
     * </ul>
     */
    public static void clientTick() {
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // Without a level every active effect is dropped, so none carry over after leaving a
        // world.
        if (level == null) { ACTIVE.clear(); return; }
        long gt = level.m_46467_();
        Iterator<EffectInstance> it = ACTIVE.iterator();
        while (it.hasNext()) {
            EffectInstance e = it.next();
            // Removing through the iterator prunes the list in place without a
            // ConcurrentModificationException.
            if (e.isExpired(gt)) it.remove();
        }
    }

    /** 全エフェクトを停止（例: ワールド離脱時）。 */
    public static void reset() {
        // Registered types are kept; only the running instances are cleared.
        ACTIVE.clear();
    }
}
