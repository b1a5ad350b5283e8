/*
 * Keeps eight technique slots in a static array that is created on first access, filled with NONE,
 * then loaded from a JSON file in the config directory. Each mutator marks the array dirty and
 * calls saveIfDirty, which writes all eight entries back as enum names under "slots".
 * reconcileWithUnlocks removes slots that are not in the current breath's list or not unlocked,
 * then fills the gaps in breath order through autoAssign. While the beginUserEdit/endUserEdit
 * counter is raised, that filling is skipped. cycleNext and unlockedForCurrentPlayer build their
 * choices from the local player's breath capability.
 */
package io.github.dramebex.kimetsucraft.client.skills;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.IPlayerBreathData;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.client.Keybinds;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;
import io.github.dramebex.kimetsucraft.technique.Techniques;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * 8スロットの呼吸技割当て管理.
 * - 割当ての永続化（config保存）
 * - 呼吸順による自動割当て
 * - 割当てUIからの更新反映
 */
public final class TechniqueKeymapManager {

    /**
     * keyLabel indexes Keybinds.SKILL_SLOT with any index below this value, so that array must
     * have at least this many entries.
     */
    private static final int SLOTS = 8;

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path FILE =
            FMLPaths.CONFIGDIR.get().resolve("kimetsucraft-keymap.json");

    /**
     * Null until ensureInit runs. After that, empty slots hold NONE, and load only stores valueOf
     * results or NONE.
     */
    private static TechniqueId[] slots;
    /**
     * saveIfDirty clears this before writing, so a write that fails with an IOException is not
     * retried until the next change.
     */
    private static boolean dirty = false;

    // 実行中の編集フラグ（割当てUIなど）
    private static int editDepth = 0;

    private TechniqueKeymapManager() {}

    public static void beginUserEdit() { editDepth++; }
    public static void endUserEdit() { if (editDepth > 0) editDepth--; }
    public static boolean isEditing() { return editDepth > 0; }

    private static void ensureInit() {
        // Filling with NONE before load means any slot the file does not cover stays empty.
        if (slots != null) return;
        slots = new TechniqueId[SLOTS];
        Arrays.fill(slots, TechniqueId.NONE);
        load();
    }

    public static int getSlotCount() { return SLOTS; }

    public static TechniqueId getAssigned(int index) {
        ensureInit();
        // Out-of-range indexes give NONE instead of throwing.
        if (index < 0 || index >= SLOTS) return TechniqueId.NONE;
        return slots[index];
    }

    /** スロットのラベル（キー名）を返す */
    public static String keyLabel(int index) {
        if (index < 0 || index >= SLOTS) return "";
        KeyMapping km = Keybinds.SKILL_SLOT[index];
        // Without a key mapping the label is the 1-based slot number, so index 0 shows "1".
        if (km == null) return String.valueOf(index + 1);
        return km.m_90863_().getString();
    }

    public static void assign(int index, TechniqueId id) {
        ensureInit();
        if (index < 0 || index >= SLOTS) return;
        if (id == null) return;

        // 重複防止：同じ技を別スロットにあるなら除去
        for (int i = 0; i < SLOTS; i++) {
            if (i == index) continue;
            if (slots[i] == id) slots[i] = TechniqueId.NONE;
        }

        slots[index] = id;
        dirty = true;
        // Every single assignment is written to disk at once.
        saveIfDirty();
    }

    public static void clearAll() {
        ensureInit();
        Arrays.fill(slots, TechniqueId.NONE);
        dirty = true;
        saveIfDirty();
    }

    /**
     * メモリだけでなく「設定ファイルからも」完全削除して NONE を確定させる。
     * 再起動→ロード時に残骸が復活しない状態にする。
     */
    public static void purgeOnDisk() {
        ensureInit();
        java.util.Arrays.fill(slots, TechniqueId.NONE);
        try {
            java.nio.file.Files.deleteIfExists(FILE);
        } catch (Exception ignored) {}
        // Nothing is written here, so the file stays absent until the next mutation saves all
        // eight slots again.
        dirty = false;
    }

    /** 解放済み技だけを呼吸順に左→右へ自動配置 */
    public static void autoAssign(Set<TechniqueId> unlocked, List<TechniqueId> breathOrder) {
        // UIで編集中は勝手に奪わない
        if (isEditing()) return;

        ensureInit();
        if (unlocked == null) unlocked = Collections.emptySet();
        if (breathOrder == null) breathOrder = Collections.emptyList();

        Set<TechniqueId> used = new HashSet<>();
        // First pass: any slot that is not unlocked or not in breathOrder is emptied, and the rest
        // stay where they are. For slots [B, NONE, …] and order [A, B, C], all unlocked, B is kept
        // and used becomes {B}.
        for (int i = 0; i < SLOTS; i++) {
            TechniqueId id = slots[i];
            if (id == TechniqueId.NONE) continue;
            if (id == null || !unlocked.contains(id) || !breathOrder.contains(id)) {
                slots[i] = TechniqueId.NONE; // 未解放/別呼吸を掃除
            } else {
                used.add(id);
            }
        }

        // Second pass: missing unlocked techniques fill the leftmost empty slots in order.
        // Continuing the example, A goes to slot 1 and C to slot 2, giving [B, A, C, NONE, …].
        for (TechniqueId id : breathOrder) {
            if (!unlocked.contains(id)) continue;
            if (used.contains(id)) continue;

            int empty = firstEmpty();
            // Once all eight slots are full, the remaining unlocked techniques stay unassigned.
            if (empty == -1) break;
            slots[empty] = id;
            used.add(id);
        }

        // The file is rewritten even when neither pass changed anything.
        dirty = true;
        saveIfDirty();
    }

    public static void reconcileWithUnlocks(Set<TechniqueId> unlocked, BreathType breath) {
        ensureInit();
        // A missing breath or NONE empties every slot and saves.
        if (breath == null || breath == BreathType.NONE) {
            clearAll();
            return;
        }

        List<TechniqueId> byBreath = Techniques.listByBreath(breath);

        // 1) 不正スロットを除去
        boolean changed = false;
        for (int i = 0; i < SLOTS; i++) {
            TechniqueId id = slots[i] == null ? TechniqueId.NONE : slots[i];
            if (id == TechniqueId.NONE) continue;
            // With a null unlocked set, this step only checks that the technique belongs to the
            // breath.
            if (!byBreath.contains(id) || (unlocked != null && !unlocked.contains(id))) {
                slots[i] = TechniqueId.NONE;
                changed = true;
            }
        }

        // 2) 編集中は自動補完しない（UIの操作を尊重）
        if (isEditing()) {
            // During an edit, removals are still saved, but the free slots are left empty for the
            // UI to fill.
            if (changed) {
                dirty = true;
                saveIfDirty();
            }
            return;
        }

        // 3) 呼吸順で自動補完
        autoAssign(unlocked, byBreath);

        if (changed) saveIfDirty();
    }

    /** プレイヤーが「解放済み」かつ「現在呼吸の技」だけを呼吸順で返す */
    public static List<TechniqueId> unlockedForCurrentPlayer() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer lp = mc.f_91074_;
        // With no local player (no world loaded) the result is empty.
        if (lp == null) return List.of();

        return lp.getCapability(PlayerBreathProvider.CAPABILITY).map(cap -> {
            IPlayerBreathData data = cap;
            Set<TechniqueId> unlocked = data.getUnlockedTechniques();
            List<TechniqueId> order = Techniques.listByBreath(data.getBreath());
            List<TechniqueId> out = new ArrayList<>();
            // Keeps breath order and drops techniques that are not unlocked.
            for (TechniqueId id : order) if (unlocked.contains(id)) out.add(id);
            return out;
        }).orElse(List.of());
    }

    /** 表示名取得（Def.name があればそれ、無ければ enum名） */
    public static String techniqueDisplayName(TechniqueId id) {
        // Null and NONE both display as "-".
        if (id == null || id == TechniqueId.NONE) return "-";
        var def = Techniques.get(id);
        if (def != null && def.name() != null) return def.name();
        return id.name();
    }

    /** スロットの技を循環（解放済みのみ） */
    public static void cycleNext(int index) {
        ensureInit();
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer lp = mc.f_91074_;
        if (lp == null) return;

        lp.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> {
            IPlayerBreathData data = cap;

            // 選択肢は NONE + 解放済み(呼吸順)
            List<TechniqueId> options = new ArrayList<>();
            // NONE comes first, so cycling always passes through an empty slot.
            options.add(TechniqueId.NONE);

            Set<TechniqueId> unlocked = data.getUnlockedTechniques();
            for (TechniqueId id : Techniques.listByBreath(data.getBreath())) {
                if (unlocked.contains(id)) options.add(id);
            }

            TechniqueId cur = getAssigned(index);
            int idx = 0;
            for (int i = 0; i < options.size(); i++) {
                // If the current technique is not among the options, idx stays 0 and the slot
                // moves to the first unlocked technique.
                if (options.get(i) == cur) { idx = i; break; }
            }
            // Wraps around: with options [NONE, A, B] and B current, (2 + 1) % 3 = 0 gives NONE.
            // Going through assign also empties any other slot holding the chosen technique.
            TechniqueId next = options.get((idx + 1) % options.size());
            assign(index, next);
        });
    }

    private static int firstEmpty() {
        for (int i = 0; i < SLOTS; i++) {
            if (slots[i] == TechniqueId.NONE) return i;
        }
        // -1 means every slot is taken.
        return -1;
    }

    /* ---------- Save / Load ---------- */

    private static void load() {
        if (!Files.exists(FILE)) return;
        try {
            String s = Files.readString(FILE);
            JsonObject obj = GSON.fromJson(s, JsonObject.class);
            if (obj == null) return;

            JsonArray arr = obj.getAsJsonArray("slots");
            if (arr == null) return;

            // Entries past the eighth are ignored, and a shorter array leaves the later slots at
            // NONE.
            for (int i = 0; i < Math.min(arr.size(), SLOTS); i++) {
                String name = arr.get(i).getAsString();
                try {
                    slots[i] = TechniqueId.valueOf(name);
                } catch (IllegalArgumentException ex) {
                    // Unknown names become NONE instead of aborting the load.
                    slots[i] = TechniqueId.NONE;
                }
            }
        } catch (Exception ignored) {}
    }

    private static void saveIfDirty() {
        if (!dirty) return;
        dirty = false;
        try {
            JsonObject obj = new JsonObject();
            JsonArray arr = new JsonArray();
            // Always writes exactly eight entries, so the next load restores every slot.
            for (int i = 0; i < SLOTS; i++) arr.add(slots[i] == null ? TechniqueId.NONE.name() : slots[i].name());
            obj.add("slots", arr);

            // Creates the config directory if it is absent, so the write does not fail on a
            // missing parent.
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, GSON.toJson(obj));
        } catch (IOException ignored) {}
    }
}
