package io.github.dramebex.kimetsucraft.command;

import io.github.dramebex.kimetsucraft.entity.CombatDummyEntity;
import io.github.dramebex.kimetsucraft.entity.DemonSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.entity.ModEntities;
import io.github.dramebex.kimetsucraft.entity.TrainingDummyEntity;
import io.github.dramebex.kimetsucraft.entity.demon.BaseDemonEntity;
import io.github.dramebex.kimetsucraft.entity.demon.DemonProfiles;
import io.github.dramebex.kimetsucraft.entity.npc.base.BaseSlayerNpcEntity;
import io.github.dramebex.kimetsucraft.entity.npc.base.NpcProfileRegistry;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KCCommand {
    private static int setAllNpcsHostileMode(CommandSourceStack src, boolean hostile) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }

        AABB searchBox = player.m_20191_().m_82400_(64.0D);
        List<BaseSlayerNpcEntity> npcs = player.m_9236_().m_45976_(BaseSlayerNpcEntity.class, searchBox);

        if (npcs.isEmpty()) {
            src.m_81352_(Component.m_237113_("§cNo NPCs found nearby"));
            return 0;
        }

        for (BaseSlayerNpcEntity npc : npcs) {
            npc.setHostileMode(hostile);
        }

        int count = npcs.size();
        if (hostile) {
            src.m_288197_(() -> Component.m_237113_("§7Set §c" + count + " §7NPCs to §cHOSTILE §7mode"), false);
        } else {
            src.m_288197_(() -> Component.m_237113_("§7Set §a" + count + " §7NPCs to §aPEACEFUL §7mode"), false);
        }
        return 1;
    }

    // ========== Dummy Commands ==========

    private static int spawnDummy(CommandSourceStack src, String type) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }

        ServerLevel level = player.m_284548_();
        Mob dummy;
        String name;

        if ("combat".equals(type)) {
            dummy = (Mob) ((EntityType) ModEntities.COMBAT_DUMMY.get()).m_20615_(level);
            name = "Combat Dummy";
        } else {
            dummy = (Mob) ((EntityType) ModEntities.TRAINING_DUMMY.get()).m_20615_(level);
            name = "Training Dummy";
        }

        if (dummy == null) {
            src.m_81352_(Component.m_237113_("Failed to create " + name.toLowerCase()));
            return 0;
        }

        double x = player.m_20185_() + player.m_20154_().f_82479_ * 2.0D;
        double y = player.m_20186_();
        double z = player.m_20189_() + player.m_20154_().f_82481_ * 2.0D;
        dummy.m_6034_(x, y, z);
        dummy.m_146922_(player.m_146908_() + 180.0F);
        level.m_7967_(dummy);

        String finalName = name;
        src.m_288197_(() -> Component.m_237113_("§aSpawned " + finalName + " at "
            + String.format("%.1f, %.1f, %.1f", x, y, z)), true);
        return 1;
    }

    private static int removeNearestDummy(CommandSourceStack src) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }

        ServerLevel level = player.m_284548_();
        AABB searchBox = player.m_20191_().m_82400_(32.0D);

        List<Mob> dummies = new ArrayList<>();
        dummies.addAll(level.m_45976_(TrainingDummyEntity.class, searchBox));
        dummies.addAll(level.m_45976_(CombatDummyEntity.class, searchBox));

        if (dummies.isEmpty()) {
            src.m_81352_(Component.m_237113_("No dummies nearby"));
            return 0;
        }

        Mob closest = null;
        double closestDist = Double.MAX_VALUE;
        for (Mob dummy : dummies) {
            double dist = dummy.m_20280_(player);
            if (dist < closestDist) {
                closestDist = dist;
                closest = dummy;
            }
        }

        if (closest != null) {
            String type = closest instanceof CombatDummyEntity ? "combat" : "training";
            closest.m_146870_();
            src.m_288197_(() -> Component.m_237113_("§cRemoved nearest " + type + " dummy"), true);
            return 1;
        }
        return 0;
    }

    private static int removeAllDummies(CommandSourceStack src) {
        ServerLevel level = src.m_81372_();
        int count = 0;

        for (Entity entity : level.m_8583_()) {
            if (entity instanceof TrainingDummyEntity || entity instanceof CombatDummyEntity) {
                entity.m_146870_();
                count++;
            }
        }

        int finalCount = count;
        if (count > 0) {
            src.m_288197_(() -> Component.m_237113_("§cRemoved " + finalCount + " dummies"), true);
        } else {
            src.m_288197_(() -> Component.m_237113_("§7No dummies found"), false);
        }
        return count;
    }

    private static int resetNearestDummy(CommandSourceStack src) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }

        ServerLevel level = player.m_284548_();
        AABB searchBox = player.m_20191_().m_82400_(32.0D);

        List<Mob> dummies = new ArrayList<>();
        dummies.addAll(level.m_45976_(TrainingDummyEntity.class, searchBox));
        dummies.addAll(level.m_45976_(CombatDummyEntity.class, searchBox));

        if (dummies.isEmpty()) {
            src.m_81352_(Component.m_237113_("No dummies nearby"));
            return 0;
        }

        Mob closest = null;
        double closestDist = Double.MAX_VALUE;
        for (Mob dummy : dummies) {
            double dist = dummy.m_20280_(player);
            if (dist < closestDist) {
                closestDist = dist;
                closest = dummy;
            }
        }

        if (closest != null) {
            closest.m_21153_(closest.m_21233_());
            String type = closest instanceof CombatDummyEntity ? "combat" : "training";
            src.m_288197_(() -> Component.m_237113_("§aReset nearest " + type + " dummy stats"), true);
            return 1;
        }
        return 0;
    }

    // ========== NPC Commands ==========

    private static int spawnNpc(CommandSourceStack src, String profileId, int amount) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }

        String resolvedProfileId = resolveSlayerProfileId(profileId);
        if (resolvedProfileId == null) {
            src.m_81352_(Component.m_237113_("Profile not found: " + profileId));
            return 0;
        }

        ServerLevel level = player.m_284548_();
        int spawned = 0;

        // Get forward and right vectors
        Vec3 look = player.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0, look.f_82481_);
        if (forward.m_82556_() < 0.000001D) {
            forward = new Vec3(0, 0, 1);
        }
        forward = forward.m_82541_();
        Vec3 right = new Vec3(-forward.f_82481_, 0, forward.f_82479_);

        for (int i = 0; i < amount; i++) {
            DemonSlayerNpcEntity npc = (DemonSlayerNpcEntity) ((EntityType) ModEntities.DEMON_SLAYER_NPC.get()).m_20615_(level);
            if (npc != null) {
                npc.setProfile(resolvedProfileId);

                // Calculate position in a grid pattern (5 per row)
                int row = i / 5;
                int col = (i % 5) - 2; // Center the row

                double spawnDistance = 3.0D + row * 1.5D;
                double sideOffset = col * 1.5D;

                double x = player.m_20185_() + forward.f_82479_ * spawnDistance + right.f_82479_ * sideOffset;
                double y = player.m_20186_();
                double z = player.m_20189_() + forward.f_82481_ * spawnDistance + right.f_82481_ * sideOffset;

                npc.m_6034_(x, y, z);
                npc.m_146922_(player.m_146908_() + 180.0F);
                level.m_7967_(npc);
                spawned++;
            }
        }

        int finalSpawned = spawned;
        if (spawned > 0) {
            String finalResolvedProfileId = resolvedProfileId;
            src.m_288197_(() -> Component.m_237113_("§aSpawned " + finalSpawned + " NPC"
                + (finalSpawned == 1 ? "" : "s") + " [" + finalResolvedProfileId + "]"), true);
            src.m_288197_(() -> Component.m_237113_("§7Hit it to make it aggressive!"), false);
            return spawned;
        }

        src.m_81352_(Component.m_237113_("Failed to create Demon Slayer NPC"));
        return 0;
    }

    private static String resolveSlayerProfileId(String requestedProfileId) {
        if (requestedProfileId == null || requestedProfileId.isBlank()) return null;
        if (NpcProfileRegistry.exists(requestedProfileId) && !DemonProfiles.isDemonProfileId(requestedProfileId)) {
            return requestedProfileId;
        }
        String lowerRequested = requestedProfileId.toLowerCase(Locale.ROOT);
        for (String id : NpcProfileRegistry.getAllIds()) {
            if (DemonProfiles.isDemonProfileId(id)) continue;
            String lowerId = id.toLowerCase(Locale.ROOT);
            if (lowerId.equals(lowerRequested) || lowerId.endsWith(":" + lowerRequested)) {
                return id;
            }
        }
        return null;
    }

    private static int removeNearestNpc(CommandSourceStack src, String profileId) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }

        ServerLevel level = player.m_284548_();
        AABB searchBox = player.m_20191_().m_82400_(32.0D);

        List<DemonSlayerNpcEntity> npcs = level.m_45976_(DemonSlayerNpcEntity.class, searchBox);

        // Keep only NPCs matching the profile
        List<DemonSlayerNpcEntity> matchingNpcs = new ArrayList<>();
        for (DemonSlayerNpcEntity npc : npcs) {
            if (profileId.equals(npc.getProfile().id())) {
                matchingNpcs.add(npc);
            }
        }

        if (matchingNpcs.isEmpty()) {
            src.m_81352_(Component.m_237113_("No NPC with profile [" + profileId + "] nearby"));
            return 0;
        }

        DemonSlayerNpcEntity closest = null;
        double closestDist = Double.MAX_VALUE;
        for (DemonSlayerNpcEntity npc : matchingNpcs) {
            double dist = npc.m_20280_(player);
            if (dist < closestDist) {
                closestDist = dist;
                closest = npc;
            }
        }

        if (closest != null) {
            closest.m_146870_();
            src.m_288197_(() -> Component.m_237113_("§cRemoved NPC [" + profileId + "]"), true);
            return 1;
        }
        return 0;
    }

    private static int removeAllNpcs(CommandSourceStack src, String profileId) {
        ServerLevel level = src.m_81372_();

        int count = 0;

        for (var entity : level.m_8583_()) {
            if (entity instanceof DemonSlayerNpcEntity npc && profileId.equals(npc.getProfile().id())) {
                entity.m_146870_();
                count++;
            }
        }

        int finalCount = count;
        if (count > 0) {
            src.m_288197_(() -> Component.m_237113_("§cRemoved " + finalCount + " NPCs with profile [" + profileId + "]"), true);
        } else {
            src.m_288197_(() -> Component.m_237113_("§7No NPCs found with profile [" + profileId + "]"), false);
        }
        return count;
    }

    // ========== Demon Commands ==========

    private static int spawnDemon(CommandSourceStack src, String variant, int amount) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }

        ServerLevel level = player.m_284548_();
        int spawned = 0;
        String lastProfileId = "kimetsucraft:demon_normal";

        // Get forward and right vectors
        Vec3 look = player.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0, look.f_82481_);
        if (forward.m_82556_() < 0.000001D) {
            forward = new Vec3(0, 0, 1);
        }
        forward = forward.m_82541_();
        Vec3 right = new Vec3(-forward.f_82481_, 0, forward.f_82479_);

        for (int i = 0; i < amount; i++) {
            BaseDemonEntity demon = (BaseDemonEntity) ((EntityType) ModEntities.BASE_DEMON.get()).m_20615_(level);
            if (demon != null) {
                int variantIndex;
                String profileId;

                switch (variant.toLowerCase(Locale.ROOT)) {
                    case "weak":
                        variantIndex = 0;
                        profileId = "kimetsucraft:demon_weak";
                        break;
                    case "strong":
                        variantIndex = 2;
                        profileId = "kimetsucraft:demon_strong";
                        break;
                    case "random":
                        variantIndex = player.m_217043_().m_188503_(3);
                        profileId = variantIndex == 0 ? "kimetsucraft:demon_weak"
                            : variantIndex == 2 ? "kimetsucraft:demon_strong" : "kimetsucraft:demon_normal";
                        break;
                    default:
                        variantIndex = 1;
                        profileId = "kimetsucraft:demon_normal";
                        break;
                }

                demon.setVariant(variantIndex);
                demon.setProfile(profileId);
                lastProfileId = profileId;

                // Calculate position in a grid pattern (5 per row)
                int row = i / 5;
                int col = (i % 5) - 2; // Center the row

                // Position in front of player, spread out based on row and column
                double spawnDistance = 3.0D + row * 1.5D;
                double sideOffset = col * 1.5D;

                double x = player.m_20185_() + forward.f_82479_ * spawnDistance + right.f_82479_ * sideOffset;
                double y = player.m_20186_();
                double z = player.m_20189_() + forward.f_82481_ * spawnDistance + right.f_82481_ * sideOffset;

                demon.m_6034_(x, y, z);
                demon.m_146922_(player.m_146908_() + 180.0F); // Face the player
                level.m_7967_(demon);
                spawned++;
            }
        }

        int finalSpawned = spawned;
        String finalLastProfileId = lastProfileId;
        if (spawned > 0) {
            if ("random".equalsIgnoreCase(variant)) {
                src.m_288197_(() -> Component.m_237113_("§aSpawned " + finalSpawned + " Demons [random variants]"), true);
            } else {
                src.m_288197_(() -> Component.m_237113_("§aSpawned " + finalSpawned + " Demon"
                    + (finalSpawned == 1 ? "" : "s") + " [" + finalLastProfileId + "]"), true);
            }
            return spawned;
        }

        src.m_81352_(Component.m_237113_("Failed to create Demon entity"));
        return 0;
    }

    private static int removeNearestDemon(CommandSourceStack src) {
        if (!(src.m_81373_() instanceof ServerPlayer player)) {
            src.m_81352_(Component.m_237113_("Must be run by a player"));
            return 0;
        }

        ServerLevel level = player.m_284548_();
        AABB searchBox = player.m_20191_().m_82400_(32.0D);

        List<BaseDemonEntity> demons = level.m_45976_(BaseDemonEntity.class, searchBox);

        if (demons.isEmpty()) {
            src.m_81352_(Component.m_237113_("No Demon nearby"));
            return 0;
        }

        BaseDemonEntity closest = null;
        double closestDist = Double.MAX_VALUE;
        for (BaseDemonEntity demon : demons) {
            double dist = demon.m_20280_(player);
            if (dist < closestDist) {
                closestDist = dist;
                closest = demon;
            }
        }

        if (closest != null) {
            closest.m_146870_();
            src.m_288197_(() -> Component.m_237113_("§cRemoved nearest Demon"), true);
            return 1;
        }
        return 0;
    }

    private static int removeAllDemons(CommandSourceStack src) {
        ServerLevel level = src.m_81372_();

        int count = 0;

        for (var entity : level.m_8583_()) {
            if (entity instanceof BaseDemonEntity) {
                entity.m_146870_();
                count++;
            }
        }

        int finalCount = count;
        if (count > 0) {
            src.m_288197_(() -> Component.m_237113_("§cRemoved " + finalCount + " Demon(s) from the world"), true);
        } else {
            src.m_288197_(() -> Component.m_237113_("§7No Demons found in the world"), false);
        }
        return count;
    }
}
