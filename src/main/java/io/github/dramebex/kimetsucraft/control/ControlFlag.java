package io.github.dramebex.kimetsucraft.control;

public enum ControlFlag {
    BLOCK_MOVE,      // 禁止移动 + 禁止使用物品（减速/时停）
    BLOCK_SKILLS,    // 禁止释放技能（哑/静默）
    BLOCK_INTERACT,  // 禁止交互（点右键、开始/继续使用等）
    LOCK_CAMERA,     // 视角锁定
    APPLY_BLIND,     // 给目标施加失明
    PARALYZED        // 麻痹
}
