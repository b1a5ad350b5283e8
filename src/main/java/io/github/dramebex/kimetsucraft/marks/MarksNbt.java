/*
 * Writes a mark store into a compound whose "marks" list holds one compound per entry, in the same
 * layout PlayerMarksProvider.serializeNBT writes and deserializeNBT reads.
 */
package io.github.dramebex.kimetsucraft.marks;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public final class MarksNbt {
    private MarksNbt(){}
    public static CompoundTag write(IPlayerMarks cap) {
        CompoundTag out = new CompoundTag();
        ListTag list = new ListTag();
        // Entries follow the store's map iteration order, so list order is not fixed.
        for (Map.Entry<MarkId, MarkInstance> e: cap.getAll().entrySet()) {
            CompoundTag m = new CompoundTag();
            m.m_128359_("id", e.getKey().id());
            m.m_128405_("lvl", e.getValue().level());
            m.m_128356_("exp", e.getValue().expiresAt());
            list.add(m);
        }
        out.m_128365_("marks", list);
        return out;
    }
}
