// Stand-in for Forge (not served by a registry here): the host that loads the mod as Forge and Minecraft would.
package net.minecraftforge.host;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.mojang.blaze3d.vertex.BufferUploader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import org.lwjgl.glfw.GLFW;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.data.DataGenerator;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.gametest.framework.GameTestRegistry;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.data.event.GatherDataEvent;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent;
import net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.player.Input;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import org.spongepowered.asm.mixin.Mixins;

/**
 * Loads the mod in one process, client and server together as in single player, in the order Forge does,
 * then runs typed lines (README, "Start").
 */
public final class KimetsuHost {
    public static final String MOD_ID = "kimetsucraft";
    public static final String MOD_PACKAGE = "io.github.dramebex.kimetsucraft";
    private static final int LIGHT = 0xF000F0; // full bright

    public final IEventBus modBus;
    public MinecraftServer server;
    public ServerLevel overworld;
    public ServerPlayer player;
    public Minecraft client;
    private final RegisterGuiOverlaysEvent overlays = new RegisterGuiOverlaysEvent();
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?>> blockEntityRenderers = new HashMap<>();
    private boolean sneakKey;
    private int toastsShown;
    private double mouseX = -1, mouseY = -1; // where the mouse was last clicked
    /** The last frame's view and the vertices it drew over the level (HUD, screen effects). */
    public ViewportEvent.ComputeCameraAngles lastAngles;
    public ViewportEvent.ComputeFov lastFov;
    public int lastFrameVertices;

    private KimetsuHost(IEventBus modBus) {
        this.modBus = modBus;
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && args[0].equals("data")) {
            runData();
            return;
        }
        if (args.length > 0 && args[0].equals("gametest")) {
            runGameTests();
            return;
        }
        KimetsuHost host = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank()) host.run(line.trim());
        }
        host.stop();
    }

    /** Constructs the mod, fires the loading events, starts the server and logs the player in. */
    public static KimetsuHost start() throws Exception {
        KimetsuHost host = construct();
        host.load();
        host.startServer();
        host.login();
        return host;
    }

    /** Forge's data run: the mod and its registries, then GatherDataEvent; the providers added run (in memory). */
    public static void runData() throws Exception {
        KimetsuHost host = construct();
        RegisterEvent.fireAll(host.modBus);
        DataGenerator generator = new DataGenerator();
        host.modBus.post(new GatherDataEvent(generator, true, true));
        generator.run();
    }

    /**
     * Forge's game test server: the mod loaded as at the start, server ticks only (no player, no client), natural
     * spawning off; each registered test in its own place on the flat ground (which stands in for its structure
     * template), one after another, as often as its attempts and required successes ask.
     */
    public static void runGameTests() throws Exception {
        KimetsuHost host = construct();
        host.load();
        host.startServer();
        host.overworld.m_46469_().m_46170_(GameRules.f_46134_).m_46246_(false, host.server);
        int place = 0, passed = 0, failed = 0, timedOut = 0;
        for (Method test : GameTestRegistry.testFunctions()) {
            GameTest spec = test.getAnnotation(GameTest.class);
            String result = null;
            for (int attempt = 0, successes = 0; attempt < spec.m_177048_() && successes < spec.m_177049_(); attempt++) {
                result = host.runGameTest(test, new BlockPos(100 * ++place, Level.GROUND_TOP - 1, 0), spec.m_177042_());
                if (result.equals("passed")) successes++;
                else if (spec.m_177048_() - attempt - 1 < spec.m_177049_() - successes) break;
            }
            if (result.equals("passed")) passed++;
            else if (result.equals("timed out")) timedOut++;
            else failed++;
            System.out.println("[gametest] " + test.getDeclaringClass().getSimpleName() + "." + test.getName() + " " + result
                    + (spec.m_177045_() || result.equals("passed") ? "" : " (optional)"));
        }
        System.out.println("[gametest] " + (passed + failed + timedOut) + " tests: " + passed + " passed, " + failed + " failed, "
                + timedOut + " timed out");
        host.stop();
    }

    /** One test: its function and checks run on each server tick after the levels, until it ends or times out. */
    private String runGameTest(Method test, BlockPos origin, int timeout) {
        GameTestHelper helper = new GameTestHelper(overworld, origin);
        helper.m_177306_(0, () -> {
            try {
                test.invoke(null, helper);
            } catch (ReflectiveOperationException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
            }
        });
        while (!helper.done() && helper.tickCount() <= timeout) {
            try {
                serverTick(helper::tick);
            } catch (RuntimeException e) {
                return "failed: " + e;
            }
        }
        return helper.succeeded() ? "passed" : helper.done() ? "failed: " + helper.failure() : "timed out";
    }

    /** Applies the mixin configs that mods.toml names, constructs the mod and registers its subscribers. */
    private static KimetsuHost construct() throws Exception {
        for (Config mixins : TomlFormat.instance().createParser().parse(KimetsuHost.class.getResource("/META-INF/mods.toml"))
                .<List<Config>>get("mixins")) {
            Mixins.addConfiguration(mixins.get("config"));
        }
        FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(MOD_ID);
        KimetsuHost host = new KimetsuHost(context.getModEventBus());
        for (String name : AutomaticEventSubscriber.findClassNames(MOD_PACKAGE)) {
            Class<?> c = Class.forName(name, false, KimetsuHost.class.getClassLoader());
            if (c.isAnnotationPresent(Mod.class)) {
                c.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
            }
            GameTestHolder holder = c.getAnnotation(GameTestHolder.class);
            if (holder != null && holder.value().equals(MOD_ID)) GameTestRegistry.register(c);
        }
        System.out.println("[host] registered " + GameTestRegistry.testFunctions().size()
                + " game tests (run them with -Dexec.args=gametest)");
        AutomaticEventSubscriber.inject(MOD_ID, MOD_PACKAGE);
        return host;
    }

    private void load() {
        RegisterEvent.fireAll(modBus);
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new EntityAttributeCreationEvent(DefaultAttributes.suppliersStandIn()));
        modBus.post(new SpawnPlacementRegisterEvent());
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, FMLPaths.CONFIGDIR.get());
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON, FMLPaths.CONFIGDIR.get());
        dispatch(new FMLCommonSetupEvent());
        // Tab contents are built once here, during loading; the game builds them, and Forge posts
        // this event, when it rebuilds the creative tabs.
        modBus.post(new BuildCreativeModeTabContentsEvent(CreativeModeTabs.f_256797_));
        for (ResourceLocation tab : ForgeRegistry.of(Registries.f_279569_).getKeys()) {
            modBus.post(new BuildCreativeModeTabContentsEvent(ResourceKey.m_135785_(Registries.f_279569_, tab)));
        }
        // client side of single player
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(overlays);
        modBus.post(new RegisterParticleProvidersEvent());
        EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
        modBus.post(renderers);
        Minecraft.m_91087_().m_91290_().registerAll(renderers.getEntityRenderers(), EntityRendererProvider.Context.of(Minecraft.m_91087_()));
        BlockEntityRendererProvider.Context context = new BlockEntityRendererProvider.Context(Minecraft.m_91087_().m_91290_(),
                Minecraft.m_91087_().m_91291_(), Minecraft.m_91087_().f_91062_);
        renderers.getBlockEntityRenderers().forEach((type, provider) -> blockEntityRenderers.put(type, provider.create(context)));
        RegisterClientReloadListenersEvent clientReload = new RegisterClientReloadListenersEvent();
        modBus.post(clientReload);
        dispatch(new FMLClientSetupEvent());
        MultiPackResourceManager assets = new MultiPackResourceManager(PackType.CLIENT_RESOURCES);
        // Listeners reload one after another here; the game reloads them together, preparing in
        // parallel off the main thread and then applying on it.
        for (PreparableReloadListener listener : clientReload.getListeners()) assets.reloadNow(listener);
    }

    private void dispatch(ParallelDispatchEvent event) {
        // Listeners run on this thread and the enqueued work right after them; Forge runs
        // parallel-dispatch listeners on worker threads and the enqueued work later on the main
        // thread.
        modBus.post(event);
        event.runEnqueuedWork();
    }

    private void startServer() {
        server = new MinecraftServer(FMLPaths.GAMEDIR.get().resolve("world"));
        // Only the overworld is created; the game also creates the Nether and the End when the
        // server starts.
        overworld = server.addLevel(new ServerLevel(server, Level.OVERWORLD));
        server.setCommands(new Commands());
        ServerLifecycleHooks.setCurrentServer(server);
        // Posted before the server configs load and the server's modifiers run; Forge does both
        // first, so its listeners can already read server config values.
        MinecraftForge.EVENT_BUS.post(new ServerAboutToStartEvent(server));
        // Read from serverconfig under the game folder, where Forge reads the serverconfig folder
        // inside the world's save.
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, FMLPaths.GAMEDIR.get().resolve("serverconfig"));
        ServerLifecycleHooks.runModifiers(server, new MultiPackResourceManager(PackType.SERVER_DATA));
        // Commands and data reload listeners are gathered after the server exists; the game
        // gathers both while loading data packs, before it creates the server.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().getDispatcher()));
        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(reload);
        MultiPackResourceManager data = new MultiPackResourceManager(PackType.SERVER_DATA);
        for (PreparableReloadListener listener : reload.getListeners()) data.reloadNow(listener);
        MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));
    }

    private void login() {
        // Hashed from the bare name, where offline-mode Minecraft hashes the name prefixed with
        // OfflinePlayer:, so this UUID differs from the game's.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        player = new ServerPlayer(server, overworld, profile);
        player.m_6034_(0.5, 64, 0.5);
        NetworkHooks.localServerPlayer = () -> player;
        server.setCommandSourceFactory(() -> new CommandSourceStack(null, player.m_20182_(), overworld, player.m_20310_(4) ? 4 : 0,
                player.m_7755_().getString(), server, player));
        client = Minecraft.m_91087_();
        ((ForgeGui) client.f_91065_).setOverlays(overlays.getOverlays());
        client.f_91073_ = new ClientLevel(overworld);
        client.f_91074_ = new LocalPlayer(client, client.f_91073_, profile);
        client.f_91074_.syncFrom(player);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, false, EntityJoinLevelEvent.class, event -> {
            if (event.getEntity() instanceof Mob mob && !event.getLevel().f_46443_) {
                System.out.printf("[level] %s #%d joined at %.1f %.1f %.1f%n", mob.m_6095_().getIdStandIn(), mob.m_19879_(),
                        mob.m_20185_(), mob.m_20186_(), mob.m_20189_());
            }
        });
        server.placeNewPlayerStandIn(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(client.f_91074_));
    }

    public void stop() {
        // No ClientPlayerNetworkEvent.LoggingOut is posted, though Forge posts it when the client
        // leaves the world.
        if (player != null) MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    /** One server tick, then one client tick. */
    public void tick() {
        // Server and client tick in turn on one thread; in single player the game runs the server
        // on its own thread, so the two are not kept in step.
        serverTick(() -> { });
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        client.f_91074_.syncFrom(player);
        updateInput();
        client.clientTick();
        renderFrame();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** One server tick: the START event, the levels, what runs after them (the game tests), the END event. */
    private void serverTick(Runnable afterLevels) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, server));
        server.tickServer(() -> true);
        afterLevels.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, server));
    }

    /** The client player's movement input from the keys held (sneak), as Forge lets the mod change it; the shift
     *  state it leaves is the player's, as the client tells the server. */
    private void updateInput() {
        Input input = client.f_91074_.input;
        input.f_108566_ = 0f;
        input.f_108567_ = 0f;
        input.f_108572_ = false;
        input.f_108573_ = sneakKey;
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(client.f_91074_, input));
        client.f_91074_.m_20260_(input.f_108573_);
        player.m_20260_(input.f_108573_);
    }

    /**
     * One frame as the game draws it (draws nothing): the view's angles and field of view (the player's own, 70
     * degrees) as the mod sets them, each entity in view through its renderer between the render events (not one's
     * own body in first person), the block entities through their registered renderers, the level stages, then the
     * HUD (the view and what it drew are kept for {@code screen}); a toast added since the last frame is printed
     * once, through its own render.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void renderFrame() {
        // One frame per client tick here; the game draws frames as fast as it can between ticks,
        // each with its own partial tick.
        float partialTick = client.m_91296_();
        LocalPlayer view = client.f_91074_;
        lastAngles = new ViewportEvent.ComputeCameraAngles(view.m_146908_(), view.m_146909_(), 0f);
        MinecraftForge.EVENT_BUS.post(lastAngles);
        // The game computes this from the FOV option and the player's FOV modifier, such as
        // sprinting, before posting the event.
        lastFov = new ViewportEvent.ComputeFov(70.0);
        MinecraftForge.EVENT_BUS.post(lastFov);
        PoseStack pose = new PoseStack();
        MultiBufferSource.BufferSource buffers = client.m_91269_().m_110104_();
        Entity camera = client.m_91288_();
        for (Entity e : client.f_91073_.m_104735_()) {
            if (e.m_19879_() == camera.m_19879_() && client.f_91066_.m_92176_().m_90612_()) continue;
            LivingEntityRenderer renderer = client.m_91290_().m_114382_(e) instanceof LivingEntityRenderer r ? r : null;
            // Every render event gets full-bright light here; the game passes the packed light at
            // the entity's position.
            if (e instanceof Player p && MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(p, partialTick, pose, buffers, LIGHT))) continue;
            if (e instanceof LivingEntity l && MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre(l, renderer, partialTick, pose, buffers, LIGHT))) continue;
            client.renderEntity(e);
            MinecraftForge.EVENT_BUS.post(new RenderNameTagEvent(e, pose, buffers, LIGHT, partialTick));
            if (e instanceof LivingEntity l) MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post(l, renderer, partialTick, pose, buffers, LIGHT));
            if (e instanceof Player p) MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(p, partialTick, pose, buffers, LIGHT));
        }
        for (BlockEntity be : client.f_91073_.blockEntityList()) {
            BlockEntityRenderer renderer = blockEntityRenderers.get(be.getType());
            if (renderer != null) renderer.m_6922_(be, partialTick, pose, buffers, LIGHT, OverlayTexture.f_118083_);
        }
        // Only two stages are posted; Forge also posts others, such as AFTER_SKY,
        // AFTER_SOLID_BLOCKS, AFTER_ENTITIES, AFTER_BLOCK_ENTITIES and AFTER_LEVEL, with entities
        // and block entities drawn between them.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, pose, partialTick));
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, partialTick));
        BufferUploader.drawnVertices = 0;
        ((ForgeGui) client.f_91065_).renderFrame(partialTick);
        lastFrameVertices = BufferUploader.drawnVertices;
        List<Toast> toasts = client.m_91300_().toasts();
        for (; toastsShown < toasts.size(); toastsShown++) {
            GuiGraphics graphics = new GuiGraphics();
            toasts.get(toastsShown).m_7172_(graphics, client.m_91300_(), 0L);
            System.out.println("[toast] " + String.join(" / ", graphics.drawnText.stream().map(GuiGraphics.DrawnText::text).toList()));
        }
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /** Runs one typed line (README, "Start"), then one tick unless the line ticks by itself. */
    public void run(String line) {
        String[] w = line.split("\\s+");
        ItemStack heldBefore = player.m_21120_(InteractionHand.MAIN_HAND).m_41777_();
        int foodBefore = player.m_36324_().getFoodLevel();
        boolean ticked = false;
        try {
            if (line.startsWith("/")) {
                server.m_129892_().m_230957_(server.m_129893_(), line.substring(1));
            } else if (w[0].equals("tick")) {
                tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
                ticked = true;
            } else if (w[0].equals("key") && w.length == 3 && (w[2].equals("hold") || w[2].equals("release"))) {
                KeyMapping key = findKey(w[1]);
                if (key == null) System.out.println("[host] no key mapping " + w[1]);
                else if (w[2].equals("hold")) key.press();
                else key.release();
            } else if (w[0].equals("key")) {
                press(w[1]);
                ticked = true;
            } else if (w[0].equals("time")) {
                overworld.setDayTime(Long.parseLong(w[1]));
            } else if (w[0].equals("give") && w[1].equals("potion") && w.length > 2 && !w[2].matches("\\d+")) {
                givePotion(w[2]);
            } else if (w[0].equals("give")) {
                give(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1);
            } else if (w[0].equals("use") && w.length == 1) {
                useItem();
            } else if (w[0].equals("use") && w[1].equals("entity")) {
                useOn(entity(w[2]));
            } else if (w[0].equals("use") && w.length > 4 && !w[4].matches("down|up|north|south|west|east")) {
                System.out.println("[host] no face " + w[4] + " (down, up, north, south, west or east)");
            } else if (w[0].equals("use")) {
                useOn(new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])),
                        w.length > 4 ? Direction.valueOf(w[4].toUpperCase(Locale.ROOT)) : Direction.UP);
            } else if (w[0].equals("attack")) {
                player.attack(entity(w[1]));
            } else if (w[0].equals("screen")) {
                printScreen();
            } else if (w[0].equals("click") && w.length == 3 && w[1].equals("slot")) {
                clickSlot(Integer.parseInt(w[2]));
            } else if (w[0].equals("biome")) {
                ResourceLocation id = id(w[1]);
                ResourceKey<Biome> biome = ResourceKey.m_135785_(Registries.f_256952_, id);
                if (!overworld.possibleBiomesStandIn().contains(biome)) System.out.println("[host] the overworld has no biome " + id);
                else overworld.setBiomeStandIn(player.m_20183_().m_123341_(), player.m_20183_().m_123343_(), biome);
            } else if (w[0].equals("sneak")) {
                sneakKey = w[1].equals("on");
            } else if (w[0].equals("op")) {
                player.setPermissionLevelStandIn(w[1].equals("on") ? 4 : 0);
                client.f_91074_.setPermissionLevelStandIn(w[1].equals("on") ? 4 : 0);
            } else if (w[0].equals("type") || w[0].equals("scroll")) {
                if (client.f_91080_ == null) System.out.println("[host] no screen open");
                else if (w[0].equals("type")) line.substring("type ".length()).chars().forEach(c -> client.f_91080_.m_5534_((char) c, 0));
                else scroll(Integer.parseInt(w[1]));
            } else if (w[0].equals("brew")) {
                brew(w[1]);
            } else if (w[0].equals("enchant")) {
                enchant(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1);
            } else if (w[0].equals("tooltip")) {
                for (Component tooltipLine : tooltip()) System.out.println("[tooltip] " + tooltipLine.getString().replaceAll("\u00a7.", ""));
            } else if (w[0].equals("hud")) {
                for (GuiGraphics.DrawnText text : ((ForgeGui) client.f_91065_).hudText) {
                    if (!text.text().isBlank()) System.out.println("[hud] " + text.text());
                }
            } else if (w[0].equals("click")) {
                click(line.substring("click".length()).trim());
            } else {
                System.out.println("[host] unknown line: " + line);
            }
        } catch (RuntimeException e) {
            System.out.println("[host] " + line + " failed: " + e);
        }
        if (!ticked) tick();
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        if (!w[0].equals("give") && (heldBefore.m_41720_() != held.m_41720_() || heldBefore.m_41613_() != held.m_41613_())) {
            System.out.println("[host] holding " + held.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(held.m_41720_()));
        }
        if (player.m_36324_().getFoodLevel() != foodBefore) System.out.println("[host] food " + player.m_36324_().getFoodLevel());
    }

    /**
     * Presses a key for one client tick: with a screen open the screen gets a letter, digit, escape, enter, space, tab
     * or backspace; otherwise the key mapping of that name (or the end of it, e.g. {@code open_menu}) goes down.
     */
    public void press(String name) {
        if (client.f_91080_ != null && screenKey(name) >= 0) {
            client.f_91080_.m_7933_(screenKey(name), 0, 0);
            tick();
            return;
        }
        KeyMapping key = findKey(name);
        if (key == null) {
            System.out.println("[host] no key mapping " + name);
            return;
        }
        key.press();
        tick();
        key.release();
    }

    /** Puts a stack of the item (e.g. {@code kimetsucraft:wisteria_elixir}, namespace optional) in the main hand. */
    public void give(String name, int count) {
        Item item = item(name);
        if (item == null) {
            System.out.println("[host] no item " + name);
            return;
        }
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(item, count));
        System.out.println("[host] holding " + count + " " + ForgeRegistries.ITEMS.getKey(item));
    }

    /** A potion of that kind (e.g. {@code awkward}) in the main hand. */
    public void givePotion(String id) {
        Potion potion = Potions.byId(id);
        if (potion.name().equals("empty")) {
            System.out.println("[host] no potion " + id);
            return;
        }
        player.m_8061_(EquipmentSlot.MAINHAND, PotionUtils.setPotion(new ItemStack(Items.f_42589_), potion));
        System.out.println("[host] holding 1 minecraft:potion of " + potion);
    }

    /** The brewing stand's part: the held stack with one of the ingredient becomes what a brewing recipe makes of them. */
    public void brew(String ingredient) {
        Item item = item(ingredient);
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        ItemStack output = item == null ? ItemStack.f_41583_ : BrewingRecipeRegistry.getOutput(held, new ItemStack(item));
        if (output.m_41619_()) {
            System.out.println("[host] nothing brews from " + ForgeRegistries.ITEMS.getKey(held.m_41720_()) + " and " + ingredient);
            return;
        }
        // Brewing here is instant, takes no ingredient and converts the whole held stack; a
        // brewing stand takes 20 seconds, uses up one ingredient and brews at most three bottles.
        output.m_41764_(held.m_41613_());
        player.m_8061_(EquipmentSlot.MAINHAND, output);
    }

    /** The enchanting table's part: the held item gets the enchantment (e.g. {@code slayers_focus}) if it fits. */
    public void enchant(String name, int level) {
        ResourceLocation id = id(name);
        Enchantment enchantment = ForgeRegistries.ENCHANTMENTS.getValue(id);
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        if (enchantment == null || !enchantment.canEnchant(held)) {
            System.out.println("[host] " + ForgeRegistries.ITEMS.getKey(held.m_41720_()) + " takes no enchantment " + name);
            return;
        }
        // Nothing is spent and the level is the one typed; an enchanting table costs levels and
        // lapis and picks enchantments and levels at random.
        held.m_41663_(enchantment, level);
        System.out.println("[host] enchanted with " + id + " " + level);
    }

    /** The held item's tooltip as the inventory shows it on hover: name, the item's own lines, enchantments, then
     *  what ItemTooltipEvent's listeners add. */
    public List<Component> tooltip() {
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        // Built by hand here: the game's own tooltip also lists attribute modifiers, such as
        // attack damage, and flags such as unbreakable.
        TooltipFlag flag = new TooltipFlag() {};
        List<Component> lines = new java.util.ArrayList<>();
        lines.add(held.m_41786_());
        held.m_41720_().m_7373_(held, client.f_91073_, lines, flag);
        // Levels print as plain numbers, where the game writes Roman numerals and leaves the
        // number off for an enchantment whose highest level is one.
        EnchantmentHelper.m_44831_(held).forEach((e, level) -> lines.add(Component.m_237113_(Component.m_237115_(e.m_44704_()).getString() + " " + level)));
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(held, client.f_91074_, lines, flag));
        return lines;
    }

    /** A typed id: {@code kimetsucraft:} is the default namespace. */
    private static ResourceLocation id(String name) {
        return name.contains(":") ? new ResourceLocation(name) : new ResourceLocation(MOD_ID, name);
    }

    private static Item item(String name) {
        Item item = ForgeRegistries.ITEMS.getValue(id(name));
        return item == null && !name.contains(":") ? ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", name)) : item;
    }

    /** Right click in the air with the held item. */
    public void useItem() {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, InteractionHand.MAIN_HAND, player.m_20183_()))) return;
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        player.m_8061_(EquipmentSlot.MAINHAND, held.m_41720_().m_7203_(overworld, player, InteractionHand.MAIN_HAND).getObject());
    }

    /** Right click on a face of a block: the block's own use first, then the held item's. */
    public void useOn(BlockPos pos, Direction face) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND, pos, face))) return;
        BlockState state = overworld.m_8055_(pos);
        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos), face, pos, false);
        // The block is used even while sneaking, and Forge's onItemUseFirst is skipped; the game
        // calls onItemUseFirst first and skips the block's use when a sneaking player holds an
        // item.
        if (state.m_60734_().m_6227_(state, overworld, pos, player, InteractionHand.MAIN_HAND, hit) != InteractionResult.PASS) return;
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        held.m_41720_().m_6225_(new UseOnContext(overworld, player, InteractionHand.MAIN_HAND, held, pos, face));
    }

    /** Right click on an entity, looking at it: its own interaction, then the held item's on it, then the held item's use. */
    public void useOn(Entity target) {
        Vec3 d = target.m_20182_().m_82546_(player.m_146892_());
        player.m_146922_((float) Math.toDegrees(Math.atan2(d.f_82481_, d.f_82479_)) - 90f);
        player.m_146926_((float) -Math.toDegrees(Math.atan2(d.f_82480_, Math.sqrt(d.f_82479_ * d.f_82479_ + d.f_82481_ * d.f_82481_))));
        // No EntityInteractSpecific or EntityInteract event is posted first, though Forge posts
        // both before an entity's own interaction.
        if (target.interact(player, InteractionHand.MAIN_HAND) != InteractionResult.PASS) return;
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        if (target instanceof LivingEntity living
                && held.m_41720_().m_6880_(held, player, living, InteractionHand.MAIN_HAND) != InteractionResult.PASS) return;
        useItem();
    }

    /** Shift-clicks a slot of the open container screen's menu. */
    public void clickSlot(int index) {
        if (client.f_91080_ instanceof AbstractContainerScreen<?> screen) {
            screen.getMenu().m_7648_(player, index);
        } else {
            System.out.println("[host] no container screen open");
        }
    }

    private Entity entity(String id) {
        Entity entity = overworld.m_6815_(Integer.parseInt(id));
        if (entity == null) throw new IllegalArgumentException("no entity " + id);
        return entity;
    }

    /** Prints the open screen and its widgets, as a person would see them. */
    public void printScreen() {
        Screen screen = client.f_91080_;
        if (lastAngles != null) {
            System.out.printf("[screen] view yaw %.2f pitch %.2f roll %.2f, fov %.2f; %d vertices drawn over the level%n",
                    lastAngles.getYaw(), lastAngles.getPitch(), lastAngles.getRoll(), lastFov.getFOV(), lastFrameVertices);
        }
        System.out.println("[screen] " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (screen == null) return;
        List<String> buttons = new java.util.ArrayList<>();
        for (GuiEventListener child : screen.m_6702_()) {
            if (child instanceof AbstractWidget widget && widget.f_93624_) {
                buttons.add(widget.m_6035_().getString());
            }
        }
        for (GuiGraphics.DrawnText text : drawnText(screen)) {
            if (!text.text().isBlank() && !buttons.contains(text.text())) System.out.println("[screen]   " + text.text());
        }
        for (String button : buttons) System.out.println("[screen]   [" + button + "]");
        if (screen instanceof AbstractContainerScreen<?> container) {
            List<Slot> slots = container.getMenu().f_38839_;
            for (int i = 0; i < slots.size(); i++) {
                ItemStack stack = slots.get(i).m_7993_();
                if (!stack.m_41619_()) {
                    System.out.println("[screen]   slot " + i + ": " + stack.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
                }
            }
        }
    }

    private static List<GuiGraphics.DrawnText> drawnText(Screen screen) {
        GuiGraphics graphics = new GuiGraphics();
        screen.m_88315_(graphics, -1, -1, 0);
        return graphics.drawnText;
    }

    /**
     * Clicks the open screen through its mouse handling: on the widget with that text, else on text drawn so
     * (a row or label the screen draws itself), else at {@code x y} when the text is two numbers.
     */
    public void click(String text) {
        Screen screen = client.f_91080_;
        if (screen == null) {
            System.out.println("[host] no screen open");
            return;
        }
        for (GuiEventListener child : List.copyOf(screen.m_6702_())) {
            if (child instanceof AbstractWidget widget && widget.f_93624_ && widget.m_6035_().getString().equalsIgnoreCase(text)) {
                clickAt(screen, widget.m_252754_() + widget.m_5711_() / 2.0, widget.m_252907_() + widget.m_93694_() / 2.0);
                return;
            }
        }
        for (GuiGraphics.DrawnText drawn : drawnText(screen)) {
            if (drawn.text().trim().equalsIgnoreCase(text)) {
                clickAt(screen, drawn.x() + drawn.width() / 2.0, drawn.y() + 4);
                return;
            }
        }
        String[] xy = text.split("\\s+");
        if (xy.length == 2 && xy[0].matches("\\d+") && xy[1].matches("\\d+")) {
            clickAt(screen, Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
            return;
        }
        System.out.println("[host] no button " + text);
    }

    /** Turns the mouse wheel n notches (negative: down) where the mouse was last clicked, else over the screen's middle. */
    public void scroll(int n) {
        Screen screen = client.f_91080_;
        for (int i = 0; i < Math.abs(n); i++) {
            screen.m_6050_(mouseX < 0 ? screen.f_96543_ / 2.0 : mouseX, mouseY < 0 ? screen.f_96544_ / 2.0 : mouseY, Math.signum(n));
        }
    }

    private void clickAt(Screen screen, double x, double y) {
        mouseX = x;
        mouseY = y;
        screen.m_6375_(x, y, 0);
        screen.m_6348_(x, y, 0);
    }

    private static int screenKey(String name) {
        switch (name.toLowerCase()) {
            case "escape": return GLFW.GLFW_KEY_ESCAPE;
            case "enter": return GLFW.GLFW_KEY_ENTER;
            case "space": return GLFW.GLFW_KEY_SPACE;
            case "tab": return GLFW.GLFW_KEY_TAB;
            case "backspace": return GLFW.GLFW_KEY_BACKSPACE;
            default: return name.length() == 1 && Character.isLetterOrDigit(name.charAt(0)) ? Character.toUpperCase(name.charAt(0)) : -1;
        }
    }

    public KeyMapping findKey(String name) {
        for (KeyMapping key : KeyMapping.all().values()) {
            if (key.toString().equals(name) || key.toString().endsWith("." + name)) return key;
        }
        return null;
    }
}
