// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.network;

import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

// Hooks the host sets so one process can play both ends of a connection.
public class NetworkHooks {
    // The server player whose client runs in this process (sender of client->server packets).
    public static Supplier<ServerPlayer> localServerPlayer = () -> null;

    // Whether the client of this process receives packets addressed to that server player.
    public static Predicate<ServerPlayer> isLocalClient = p -> p != null && p == localServerPlayer.get();

    // Whether a client runs in this process at all (for ALL / tracking targets).
    public static Supplier<Boolean> clientPresent = () -> localServerPlayer.get() != null;

    // Runs enqueued packet work; default: right away.
    public static Consumer<Runnable> mainThreadExecutor = Runnable::run;

    private static int containerCounter;

    private NetworkHooks() {
    }

    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier, BlockPos pos) {
        openScreen(player, containerSupplier);
    }

    // Builds the menu on the server side and, when that player's client runs here, opens its screen
    // (client and server share the menu object in this one process).
    public static void openScreen(ServerPlayer player, MenuProvider containerSupplier) {
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = containerSupplier.createMenu(containerCounter, player.m_150109_(), player);
        if (menu == null || FMLEnvironment.dist != Dist.CLIENT || !isLocalClient.test(player)) return;
        MenuScreens.ScreenConstructor<AbstractContainerMenu, ?> factory = MenuScreens.get(menu.menuType());
        if (factory == null) return;
        Minecraft mc = Minecraft.m_91087_();
        Inventory inv = mc != null && mc.f_91074_ != null ? mc.f_91074_.m_150109_() : player.m_150109_();
        Screen screen = factory.create(menu, inv, containerSupplier.m_5446_());
        if (mc != null) mc.m_91152_(screen);
    }
}
