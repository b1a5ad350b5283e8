// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.level.gameevent;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/** A game event (vibrations); posted and ignored in the stand-in. */
public class GameEvent {
    public static final GameEvent f_157792_ = new GameEvent("block_change", 16); // BLOCK_CHANGE
    public static final GameEvent f_157810_ = new GameEvent("entity_place", 16); // ENTITY_PLACE

    private final String name;
    private final int notificationRadius;

    public GameEvent(String name, int notificationRadius) {
        this.name = name;
        this.notificationRadius = notificationRadius;
    }

    @Override
    public String toString() {
        return "Game event{ " + name + " , " + notificationRadius + "}";
    }

    public record Context(Entity sourceEntity, BlockState affectedState) {

        // of(state)
        public static Context m_223722_(BlockState state) {
            return new Context(null, state);
        }

    }
}
