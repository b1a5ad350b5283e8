/*
 * Carries the config editor's state across a FriendlyByteBuf: the selected domain, the domain
 * summaries, the descriptor ids, the default and current value trees, and the warnings. encode
 * writes each list as a count followed by its entries, and writes the two tags at fixed positions.
 * decode reads everything back in exactly that order. The buffer holds no field names, so any
 * change to one method has to be mirrored at the same position in the other.
 */
package io.github.dramebex.kimetsucraft.configeditor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public record GeneralConfigEditorSnapshot(
    String selectedDomainId,
    List<DomainSummary> domains,
    List<String> availableDescriptorIds,
    CompoundTag defaultValues,
    CompoundTag currentValues,
    List<String> warnings
) {
    public record DomainSummary(String domainId, String displayName, String description) {
        public static void encode(DomainSummary summary, FriendlyByteBuf buf) {
            buf.m_130070_(summary.domainId());
            buf.m_130070_(summary.displayName());
            buf.m_130070_(summary.description());
        }

        public static DomainSummary decode(FriendlyByteBuf buf) {
            // Java evaluates arguments left to right, so the three reads fill domainId,
            // displayName and description in the order encode wrote them.
            return new DomainSummary(buf.m_130277_(), buf.m_130277_(), buf.m_130277_());
        }
    }

    public static void encode(GeneralConfigEditorSnapshot snapshot, FriendlyByteBuf buf) {
        buf.m_130070_(snapshot.selectedDomainId());
        buf.m_130130_(snapshot.domains().size());
        for (DomainSummary domain : snapshot.domains()) {
            DomainSummary.encode(domain, buf);
        }
        buf.m_130130_(snapshot.availableDescriptorIds().size());
        for (String descriptorId : snapshot.availableDescriptorIds()) {
            buf.m_130070_(descriptorId);
        }
        // Defaults precede current values; swapping these calls on only one side would silently
        // swap the two trees.
        buf.m_130079_(snapshot.defaultValues());
        buf.m_130079_(snapshot.currentValues());
        buf.m_130130_(snapshot.warnings().size());
        for (String warning : snapshot.warnings()) {
            buf.m_130070_(warning);
        }
    }

    public static GeneralConfigEditorSnapshot decode(FriendlyByteBuf buf) {
        String selectedDomainId = buf.m_130277_();
        int domainCount = buf.m_130242_();
        List<DomainSummary> domains = new ArrayList<>(domainCount);
        for (int index = 0; index < domainCount; index++) {
            domains.add(DomainSummary.decode(buf));
        }
        int descriptorCount = buf.m_130242_();
        List<String> descriptorIds = new ArrayList<>(descriptorCount);
        for (int index = 0; index < descriptorCount; index++) {
            descriptorIds.add(buf.m_130277_());
        }
        CompoundTag defaultValues = defaultTag(buf.m_130260_());
        CompoundTag currentValues = defaultTag(buf.m_130260_());
        int warningCount = buf.m_130242_();
        List<String> warnings = new ArrayList<>(warningCount);
        for (int index = 0; index < warningCount; index++) {
            warnings.add(buf.m_130277_());
        }
        return new GeneralConfigEditorSnapshot(selectedDomainId, domains, descriptorIds, defaultValues, currentValues, warnings);
    }

    /**
     * Decoded tags may be null; replacing them with an empty compound lets callers read paths
     * without null checks, since getPathValue on an empty tag just returns null.
     */
    private static CompoundTag defaultTag(CompoundTag tag) {
        return tag == null ? new CompoundTag() : tag;
    }
}
