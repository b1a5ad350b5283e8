// Stand-in for Minecraft (not served by a registry here).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

/** A player: profile, inventory, abilities, food; messages to it are shown by ServerPlayer. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    private int permissionLevel = 4;

    static {
        if (!DefaultAttributes.hasSupplier(EntityType.PLAYER)) DefaultAttributes.put(EntityType.PLAYER, createAttributes().m_22265_());
    }

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = profile;
        if (profile != null) this.setUUID(profile.getId());
        this.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, yRot, 0.0f);
    }

    /** createAttributes */
    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1)
                .add(Attributes.ATTACK_SPEED).add(net.minecraftforge.common.ForgeMod.ENTITY_REACH.get());
    }

    public GameProfile m_36316_() { return gameProfile; } // getGameProfile
    public Inventory m_150109_() { return inventory; } // getInventory
    public Abilities m_150110_() { return abilities; } // getAbilities
    public FoodData m_36324_() { return foodData; } // getFoodData
    public void m_6885_() { } // onUpdateAbilities
    public void refreshDisplayName() { }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + m_6302_() + ", id=" + m_19879_() + ", x=" + String.format("%.2f", m_20185_())
                + ", y=" + String.format("%.2f", m_20186_()) + ", z=" + String.format("%.2f", m_20189_()) + "]";
    }

    /** hasPermissions: the one player here is an operator (level 4) unless set otherwise. */
    @Override
    public boolean m_20310_(int level) { return permissionLevel >= level; }
    /** Host: made an operator (4) or not (0). */
    public void setPermissionLevelStandIn(int level) { this.permissionLevel = level; }
    @Override
    public String m_6302_() { return gameProfile != null ? gameProfile.getName() : "player"; } // getScoreboardName
    public boolean m_7500_() { return abilities.f_35937_; } // isCreative
    public boolean m_36170_(PlayerModelPart part) { return true; } // isModelPartShown
    @Override
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; } // getMainArm

    @Override
    public Component m_7755_() { return Component.m_237113_(m_6302_()); } // getName

    /** displayClientMessage(text, actionBar): printed as "[actionbar] text" or "[chat] text". */
    public void m_5661_(Component text, boolean actionBar) {
        System.out.println((actionBar ? "[actionbar] " : "[chat] ") + plainStandIn(text));
    }

    /** sendSystemMessage: printed as "[chat] text". */
    public void m_213846_(Component text) {
        System.out.println("[chat] " + plainStandIn(text));
    }

    /** The text as shown: formatting codes (section sign + one character) dropped. */
    private static String plainStandIn(Component text) {
        return text == null ? "" : text.getString().replaceAll("\u00a7.", "");
    }

    /** drop(stack, thrown): throws the stack into the level in front of the player. */
    public ItemEntity m_36176_(ItemStack stack, boolean traceItem) {
        if (stack == null || stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        if (m_9236_() != null && !m_9236_().f_46443_) m_9236_().m_7967_(item);
        return item;
    }

    /** attack: a melee hit with the attack damage attribute, after Forge's AttackEntityEvent. */
    public void attack(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        if (!target.m_6097_() || target.m_7313_(this)) return;
        float damage = (float) this.m_21133_(Attributes.f_22281_);
        if (damage > 0.0f && target.m_6469_(this.damageSources().m_269075_(this), damage)) {
            this.setLastHurtMob(target);
            foodData.m_38703_(0.1f);
        }
    }

    // ---- equipment lives in the inventory ----
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        ItemStack s = stack == null ? ItemStack.f_41583_ : stack;
        switch (slot) {
            case MAINHAND -> inventory.f_35974_.set(inventory.selected, s);
            case OFFHAND -> inventory.offhand.set(0, s);
            default -> inventory.armor.set(slot.getIndex(), s);
        }
    }

    /** tick: between Forge's PlayerTickEvent START and END; on the server, hunger too. */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        super.m_8119_();
        if (!m_9236_().f_46443_) foodData.tick(this);
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }

    /** Players stay (the host respawns them); only marks the death pose. */
    @Override
    protected void tickDeath() {
        ++this.deathTime;
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("SelectedItemSlot", inventory.selected);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        inventory.selected = tag.m_128451_("SelectedItemSlot");
    }
}
