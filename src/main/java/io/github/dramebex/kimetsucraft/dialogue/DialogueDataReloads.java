/*
 * Hooks dialogue loading into Forge's data reload. Each time reload listeners are gathered, this
 * adds one that passes the resource manager to the shared DialogueRegistry instance to reload.
 */
package io.github.dramebex.kimetsucraft.dialogue;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DialogueDataReloads {
    private DialogueDataReloads() {}

    @SubscribeEvent
    public static void onAddReloadListener(AddReloadListenerEvent event) {
        event.addListener((ResourceManagerReloadListener) resourceManager -> DialogueRegistry.getInstance().reload(resourceManager));
    }
}
