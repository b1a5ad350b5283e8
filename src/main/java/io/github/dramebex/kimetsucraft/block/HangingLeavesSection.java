/*
 * Three section values, each serialized by m_7912_ as the lowercase string passed to its
 * constructor.
 */
package io.github.dramebex.kimetsucraft.block;

import net.minecraft.util.StringRepresentable;

/**
 * 垂れ下がる藤の花（{@link HangingWisteriaLeavesBlock}）のセクション。
 * 上下に隣接する同種ブロックの有無から自動計算される。
 */
public enum HangingLeavesSection implements StringRepresentable {
    BASE("base"),
    MIDDLE("middle"),
    TIP("tip");

    private final String name;

    HangingLeavesSection(String name) {
        this.name = name;
    }

    @Override
    public String m_7912_() {
        return this.name;
    }
}
