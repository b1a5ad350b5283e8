// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** NBT list: all elements share one type. */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();
    private byte elementType;

    public ListTag() {}

    /** Type id of the elements (0 while empty). */
    public byte getElementType() { return elementType; }

    private void check(Tag tag) {
        if (tag == null) throw new NullPointerException("null tag in ListTag");
        if (items.isEmpty()) {
            // An end tag (type 0) is accepted as the first element here; Minecraft's ListTag
            // refuses end tags.
            elementType = tag.getId();
        } else if (tag.getId() != elementType) {
            throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId()
                    + " to list of " + elementType);
        }
    }

    @Override public Tag get(int index) { return items.get(index); }
    @Override public int size() { return items.size(); }

    @Override
    public Tag set(int index, Tag tag) {
        // A one-element list may switch type here; Minecraft's set throws
        // UnsupportedOperationException whenever the new tag's type differs from the list's.
        if (items.size() == 1) elementType = tag.getId(); else check(tag);
        return items.set(index, tag);
    }

    @Override
    public void add(int index, Tag tag) {
        check(tag);
        items.add(index, tag);
    }

    @Override
    public Tag remove(int index) {
        Tag t = items.remove(index);
        if (items.isEmpty()) elementType = 0;
        return t;
    }

    // getCompound(index)
    public CompoundTag m_128728_(int index) {
        if (index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag c) return c;
        return new CompoundTag();
    }

    // getString(index)
    public String m_128778_(int index) {
        if (index < 0 || index >= items.size()) return "";
        return items.get(index).m_7916_();
    }

    @Override public byte getId() { return TAG_LIST; }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(items.isEmpty() ? 0 : elementType);
        out.writeInt(items.size());
        for (Tag t : items) t.write(out);
    }

    @Override public String m_7916_() { return toString(); }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : items) copy.add(t.m_6426_());
        return copy;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) b.append(',');
            b.append(items.get(i));
        }
        return b.append(']').toString();
    }
}
