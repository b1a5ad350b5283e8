/*
 * Gives the player a stack of one item named in dialogue JSON and announces it in chat. fromJson
 * reads the item id string and count. execute resolves the id and tries to put the stack in the
 * inventory, handing it to m_36176_ when that fails, then sends a formatted message naming the
 * item and the NPC.
 */
package io.github.dramebex.kimetsucraft.dialogue.action;

import com.google.gson.JsonObject;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public record GiveItemAction(String item, int count) implements DialogueAction {
    public static GiveItemAction fromJson(JsonObject json) {
        String item = GsonHelper.m_13906_(json, "item");
        int count = GsonHelper.m_13824_(json, "count", 1);
        return new GiveItemAction(item, count);
    }

    @Override
    public void execute(ServerPlayer player, Entity npc) {
        ResourceLocation itemId = ResourceLocation.m_135820_(item);
        // On null the player gets nothing and no message.
        if (itemId == null) {
            return;
        }

        // Unknown ids resolve to air; only accept air when it was asked for explicitly
        Item resolvedItem = ForgeRegistries.ITEMS.getValue(itemId);
        if (resolvedItem == null || (resolvedItem == Items.f_41852_ && !"minecraft:air".equals(itemId.toString()))) {
            return;
        }

        ItemStack grantedStack = new ItemStack(resolvedItem, count);
        // The name is taken from grantedStack, which is never inserted, so the message does not
        // depend on what insertion does to stackToInsert.
        String itemName = grantedStack.m_41786_().getString();
        ItemStack stackToInsert = grantedStack.m_41777_();
        boolean added = player.m_150109_().m_36054_(stackToInsert);
        if (!added) {
            player.m_36176_(stackToInsert, false);
        }

        // Falls back to "NPC" when no entity is given.
        String npcName = npc != null ? npc.m_7755_().getString() : "NPC";
        // The count shown is the requested count, not a measure of what fit in the inventory; the
        // § codes format each piece.
        MutableComponent message = Component.m_237113_("§a✦ ")
                .m_7220_(Component.m_237113_("§fYou received "))
                .m_7220_(Component.m_237113_("§e" + count + "x " + itemName))
                .m_7220_(Component.m_237113_("§f from "))
                .m_7220_(Component.m_237113_("§b" + npcName))
                .m_7220_(Component.m_237113_("§f!"));
        player.m_213846_(message);
    }
}
