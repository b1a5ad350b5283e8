// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.levelgen.feature.treedecorators;

import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.LevelSimulatedReader;
import net.minecraft.world.level.block.state.BlockState;

/** Adds to a grown tree (vines, hanging leaves ...). */
public abstract class TreeDecorator {
    // type
    protected abstract TreeDecoratorType<?> m_6663_();

    // place
    public abstract void m_214187_(Context context);

    /** The tree just placed: its logs and leaves, and a way to add blocks. */
    public static final class Context {
        private final LevelSimulatedReader level;
        private final BiConsumer<BlockPos, BlockState> decorationSetter;
        private final RandomSource random;
        private final List<BlockPos> logs;
        private final List<BlockPos> leaves;
        private final List<BlockPos> roots;

        public Context(LevelSimulatedReader level, BiConsumer<BlockPos, BlockState> decorationSetter,
                RandomSource random, List<BlockPos> logs, List<BlockPos> leaves, List<BlockPos> roots) {
            this.level = level;
            this.decorationSetter = decorationSetter;
            this.random = random;
            this.logs = logs;
            this.leaves = leaves;
            this.roots = roots;
        }

        // setBlock
        public void m_226061_(BlockPos pos, BlockState state) {
            decorationSetter.accept(pos, state);
        }

        // isAir
        public boolean m_226059_(BlockPos pos) {
            return level.isStateAtPosition(pos, BlockState::m_60795_);
        }

        // random
        public RandomSource m_226067_() {
            return random;
        }

        // leaves
        public List<BlockPos> m_226069_() {
            return leaves;
        }

    }
}
