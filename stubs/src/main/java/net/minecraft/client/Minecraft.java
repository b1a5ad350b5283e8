// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

/**
 * The client singleton: player, level, open screen, options, window size and the client's helpers.
 * The host fills player/level/gameMode/resource manager and calls clientTick() once a tick.
 */
public class Minecraft {
    private static Minecraft instance;

    public static final boolean f_91002_ = false; // ON_OSX

    public ClientLevel f_91073_; // level
    public LocalPlayer f_91074_; // player
    public MultiPlayerGameMode f_91072_ = new MultiPlayerGameMode(); // gameMode
    public Screen f_91080_; // screen
    public final Font f_91062_ = new Font(); // font
    public final Options f_91066_ = new Options(); // options
    public final GameRenderer f_91063_ = new GameRenderer(); // gameRenderer
    public Gui f_91065_; // gui
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ToastComponent toasts = new ToastComponent(this);
    private ResourceManager resourceManager;

    public Minecraft() {
        instance = this;
        this.f_91065_ = new net.minecraftforge.client.gui.overlay.ForgeGui(this); // Forge's HUD
    }

    public static Minecraft m_91087_() { // getInstance
        if (instance == null) new Minecraft();
        return instance;
    }

    public void m_91152_(Screen screen) { // setScreen
        Screen old = this.f_91080_;
        if (old != null && old != screen) old.m_7861_();
        this.f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, window.m_85445_(), window.m_85446_());
    }

    /** One client tick: the open screen, the playing sounds and the camera (the host then draws the frame). */
    public void clientTick() {
        if (f_91080_ != null) f_91080_.m_86600_();
        soundManager.tick(false);
        f_91063_.m_109153_().setup(m_91288_());
    }

    /** Host: an entity's part of a frame draws nothing: it goes through its renderer (a GeckoLib renderer runs the
     *  animatable's controllers); a GeckoLib entity without a renderer still runs its controllers' state handlers. */
    public void renderEntity(Entity e) {
        if (entityRenderDispatcher.m_114382_(e) != null) {
            entityRenderDispatcher.m_114384_(e, e.m_20185_(), e.m_20186_(), e.m_20189_(), e.m_146908_(), 1.0f,
                    new com.mojang.blaze3d.vertex.PoseStack(), renderBuffers.m_110104_(), 0xF000F0);
            return;
        }
        if (!(e instanceof software.bernie.geckolib.core.animatable.GeoAnimatable a)) return;
        net.minecraft.world.phys.Vec3 m = e.m_20184_();
        boolean moving = m.f_82479_ * m.f_82479_ + m.f_82481_ * m.f_82481_ > 1.0E-6;
        a.getAnimatableInstanceCache().getManagerForId(e.m_19879_()).tickControllers(a, a.getTick(e), moving);
    }

    public Window m_91268_() { return window; } // getWindow
    public SoundManager m_91106_() { return soundManager; } // getSoundManager
    public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; } // getEntityRenderDispatcher
    public ItemRenderer m_91291_() { return itemRenderer; } // getItemRenderer
    public RenderBuffers m_91269_() { return renderBuffers; } // renderBuffers
    public ToastComponent m_91300_() { return toasts; } // getToasts

    public ResourceManager m_91098_() { // getResourceManager (client assets unless the host set another)
        if (resourceManager == null) resourceManager = new MultiPackResourceManager(PackType.CLIENT_RESOURCES);
        return resourceManager;
    }

    public Entity m_91288_() { return f_91074_; } // getCameraEntity (the player's own view)

    public float m_91296_() { return 0.0f; } // getFrameTime (ticks are whole here)
    public boolean m_91090_() { return true; } // hasSingleplayerServer (client and server in one process)
    public boolean m_91390_() { return false; } // isEnforceUnicode
}
