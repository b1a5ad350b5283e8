/*
 * Sets up the mod's single Forge network channel and binds each packet type to a numeric id
 * together with its encode, decode and handle functions. The channel is built once in a static
 * field with a fixed protocol version string that both sides must match exactly. A private counter
 * hands out ids in the order of the calls in init, so the order of those calls is the wire format:
 * a client and a server only understand each other if both ran the same sequence. Nothing can be
 * sent before init has run, and init is meant to run once per side.
 */
package io.github.dramebex.kimetsucraft.network;

import io.github.dramebex.kimetsucraft.dialogue.network.C2S_CloseDialogue;
import io.github.dramebex.kimetsucraft.dialogue.network.C2S_DialogueResponse;
import io.github.dramebex.kimetsucraft.dialogue.network.S2C_CloseDialogue;
import io.github.dramebex.kimetsucraft.dialogue.network.S2C_OpenDialogue;
import io.github.dramebex.kimetsucraft.dialogue.network.S2C_UpdateDialogue;
import io.github.dramebex.kimetsucraft.network.configeditor.C2S_RequestGeneralConfigEditorData;
import io.github.dramebex.kimetsucraft.network.configeditor.C2S_SaveGeneralConfigEdits;
import io.github.dramebex.kimetsucraft.network.configeditor.S2C_GeneralConfigEditorData;
import io.github.dramebex.kimetsucraft.network.configeditor.S2C_GeneralConfigSaveResult;
import io.github.dramebex.kimetsucraft.network.configeditor.S2C_OpenGeneralConfigEditor;
import io.github.dramebex.kimetsucraft.network.configsync.S2C_SyncServerConfig;
import io.github.dramebex.kimetsucraft.network.npceditor.C2S_UpdateNpcOverrides;
import io.github.dramebex.kimetsucraft.network.npceditor.S2C_OpenNpcEditor;
import io.github.dramebex.kimetsucraft.network.profileeditor.C2S_RequestProfileOverrideEditorData;
import io.github.dramebex.kimetsucraft.network.profileeditor.C2S_SaveProfileOverrideEdits;
import io.github.dramebex.kimetsucraft.network.profileeditor.S2C_OpenProfileOverrideEditor;
import io.github.dramebex.kimetsucraft.network.profileeditor.S2C_ProfileOverrideEditorData;
import io.github.dramebex.kimetsucraft.network.profileeditor.S2C_ProfileOverrideSaveResult;
import io.github.dramebex.kimetsucraft.network.rendertuner.C2S_ManageWaterDragonPreview;
import io.github.dramebex.kimetsucraft.network.rendertuner.C2S_SaveMarksRenderConfig;
import io.github.dramebex.kimetsucraft.network.rendertuner.C2S_SaveRenderTunerConfig;
import io.github.dramebex.kimetsucraft.network.rendertuner.C2S_SaveSheetFxGlobalConfig;
import io.github.dramebex.kimetsucraft.network.rendertuner.C2S_SaveSlashFxConfig;
import io.github.dramebex.kimetsucraft.network.rendertuner.C2S_SaveSwordRenderConfig;
import io.github.dramebex.kimetsucraft.network.rendertuner.S2C_OpenMenuCameraEditor;
import io.github.dramebex.kimetsucraft.network.rendertuner.S2C_OpenSlashFxTuner;
import io.github.dramebex.kimetsucraft.network.rendertuner.S2C_OpenVisualTuner;
import io.github.dramebex.kimetsucraft.network.rendertuner.S2C_OpenWaterDragonRenderTuner;
import io.github.dramebex.kimetsucraft.network.rendertuner.S2C_SyncMarksRenderConfig;
import io.github.dramebex.kimetsucraft.network.rendertuner.S2C_SyncRenderTunerConfig;
import io.github.dramebex.kimetsucraft.network.rendertuner.S2C_SyncSheetFxGlobalConfig;
import io.github.dramebex.kimetsucraft.network.rendertuner.S2C_SyncSlashFxConfig;
import io.github.dramebex.kimetsucraft.network.rendertuner.S2C_SyncSwordRenderConfig;
import io.github.dramebex.kimetsucraft.network.spawner.C2S_SaveKimetsuSpawnerConfig;
import io.github.dramebex.kimetsucraft.network.spawner.S2C_OpenKimetsuSpawnerEditor;
import io.github.dramebex.kimetsucraft.system.flame.S2C_FlamePassiveSync;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Static holder only; it keeps the channel and the id counter that init advances, so every
 * registration in the mod goes through one shared sequence.
 */
public final class KCNetwork {

    /**
     * Any change to the set or order of registrations below shifts packet ids, so this string has
     * to change with it, or mismatched builds would connect and misread each other's packets.
     */
    public static final String PROTOCOL_VERSION = "6";
    /**
     * The channel is named kimetsucraft:main, and both accept predicates compare with
     * String.equals, so only an identical version string is accepted. A peer that lacks the
     * channel reports Forge's marker string for an absent channel instead of a version, which
     * equals rejects too, so the mod is required on both ends.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.ChannelBuilder
        .named(new ResourceLocation("kimetsucraft", "main"))
        .networkProtocolVersion(() -> PROTOCOL_VERSION)
        .clientAcceptedVersions(PROTOCOL_VERSION::equals)
        .serverAcceptedVersions(PROTOCOL_VERSION::equals)
        .simpleChannel();

    /**
     * Discriminator counter, starting at 0 and raised by one for each registerMessage call. It is
     * never reset, so a second call to init would carry on from 74 instead of starting again at 0.
     */
    private static int nextId = 0;

    /**
     * No instances; all state is static.
     */
    private KCNetwork() {}

    /**
     * Registers 74 message types with ids 0 through 73 in the exact order written. The
     * five-argument registerMessage passes no network direction, so the channel itself does not
     * limit which way a packet may travel; the S2C and C2S prefixes are names only, and any side
     * check lives in each handle method. Each class must offer encode(msg, buffer), a static
     * decode(buffer) returning the message, and handle(msg, contextSupplier), or these method
     * references do not compile. A new type belongs at the end, because an insertion moves every
     * later id.
     */
    public static void init() {
        // nextId++ uses the value and then increments, so S2C_SyncBreathData gets id 0 and the
        // counter becomes 1. Likewise C2S_SetBreath gets 1 and C2S_UseTechnique gets 2, so a
        // message's id is its place in this list counted from zero.
        CHANNEL.registerMessage(nextId++, S2C_SyncBreathData.class,          S2C_SyncBreathData::encode,          S2C_SyncBreathData::decode,          S2C_SyncBreathData::handle);
        CHANNEL.registerMessage(nextId++, C2S_SetBreath.class,               C2S_SetBreath::encode,               C2S_SetBreath::decode,               C2S_SetBreath::handle);
        CHANNEL.registerMessage(nextId++, C2S_UseTechnique.class,             C2S_UseTechnique::encode,             C2S_UseTechnique::decode,             C2S_UseTechnique::handle);
        CHANNEL.registerMessage(nextId++, S2C_TechniqueFeedback.class,          S2C_TechniqueFeedback::encode,          S2C_TechniqueFeedback::decode,          S2C_TechniqueFeedback::handle);
        // Id 4. For each type, encode and decode must write and read the same fields in the same
        // order; the channel only prefixes the id and gives the rest of the buffer to decode.
        CHANNEL.registerMessage(nextId++, C2S_AllocateStat.class,             C2S_AllocateStat::encode,             C2S_AllocateStat::decode,             C2S_AllocateStat::handle);
        CHANNEL.registerMessage(nextId++, S2C_StartEffect.class,              S2C_StartEffect::encode,              S2C_StartEffect::decode,              S2C_StartEffect::handle);
        CHANNEL.registerMessage(nextId++, S2C_PlayTechniqueSound.class,  S2C_PlayTechniqueSound::encode,  S2C_PlayTechniqueSound::decode,  S2C_PlayTechniqueSound::handle);
        CHANNEL.registerMessage(nextId++, S2C_StopTechniqueSound.class,  S2C_StopTechniqueSound::encode,  S2C_StopTechniqueSound::decode,  S2C_StopTechniqueSound::handle);
        CHANNEL.registerMessage(nextId++, S2C_StopAllTechniqueSounds.class,     S2C_StopAllTechniqueSounds::encode,     S2C_StopAllTechniqueSounds::decode,     S2C_StopAllTechniqueSounds::handle);
        // Ids 9 to 14 cover the slash, animation, control-effect, mark and client-reset packets.
        // Moving any of them would renumber everything from that point down to id 73.
        CHANNEL.registerMessage(nextId++, S2C_PlaySlashFx.class,             S2C_PlaySlashFx::encode,             S2C_PlaySlashFx::decode,             S2C_PlaySlashFx::handle);
        CHANNEL.registerMessage(nextId++, S2C_PlayAnimation.class,            S2C_PlayAnimation::encode,            S2C_PlayAnimation::decode,            S2C_PlayAnimation::handle);
        CHANNEL.registerMessage(nextId++, S2C_StopAnimation.class,            S2C_StopAnimation::encode,            S2C_StopAnimation::decode,            S2C_StopAnimation::handle);
        CHANNEL.registerMessage(nextId++, S2C_ControlEffects.class,           S2C_ControlEffects::encode,           S2C_ControlEffects::decode,           S2C_ControlEffects::handle);
        CHANNEL.registerMessage(nextId++, S2C_PlayerMarks.class,              S2C_PlayerMarks::encode,              S2C_PlayerMarks::decode,              S2C_PlayerMarks::handle);
        CHANNEL.registerMessage(nextId++, S2C_ClientReset.class,            S2C_ClientReset::encode,            S2C_ClientReset::decode,            S2C_ClientReset::handle);
        // Ids 15 to 20 are the charge packets: four are named as sent from the client and two as
        // server replies, and they are registered next to each other.
        CHANNEL.registerMessage(nextId++, C2S_ChargedTechnique.class,      C2S_ChargedTechnique::encode,      C2S_ChargedTechnique::decode,      C2S_ChargedTechnique::handle);
        CHANNEL.registerMessage(nextId++, C2S_StartRengokuCharge.class,        C2S_StartRengokuCharge::encode,        C2S_StartRengokuCharge::decode,        C2S_StartRengokuCharge::handle);
        CHANNEL.registerMessage(nextId++, S2C_RengokuChargeResponse.class, S2C_RengokuChargeResponse::encode, S2C_RengokuChargeResponse::decode, S2C_RengokuChargeResponse::handle);
        CHANNEL.registerMessage(nextId++, C2S_CancelRengokuCharge.class, C2S_CancelRengokuCharge::encode, C2S_CancelRengokuCharge::decode, C2S_CancelRengokuCharge::handle);
        CHANNEL.registerMessage(nextId++, C2S_ThunderclapCharge.class,   C2S_ThunderclapCharge::encode,   C2S_ThunderclapCharge::decode,   C2S_ThunderclapCharge::handle);
        CHANNEL.registerMessage(nextId++, S2C_ThunderclapState.class,    S2C_ThunderclapState::encode,    S2C_ThunderclapState::decode,    S2C_ThunderclapState::handle);
        // S2C_FlamePassiveSync is imported from the flame system package rather than this one, but
        // it shares the same counter and gets id 21.
        CHANNEL.registerMessage(nextId++, S2C_FlamePassiveSync.class,        S2C_FlamePassiveSync::encode,        S2C_FlamePassiveSync::decode,        S2C_FlamePassiveSync::handle);
        CHANNEL.registerMessage(nextId++, S2C_BlazingChainSync.class,          S2C_BlazingChainSync::encode,          S2C_BlazingChainSync::decode,          S2C_BlazingChainSync::handle);
        // Ids 23 to 27 cover screen effects, NPC animation, floating text and the level-up and
        // rank-up notices.
        CHANNEL.registerMessage(nextId++, S2C_ScreenEffect.class,           S2C_ScreenEffect::encode,           S2C_ScreenEffect::decode,           S2C_ScreenEffect::handle);
        CHANNEL.registerMessage(nextId++, S2C_NpcPlayAnimation.class,      S2C_NpcPlayAnimation::encode,      S2C_NpcPlayAnimation::decode,      S2C_NpcPlayAnimation::handle);
        CHANNEL.registerMessage(nextId++, S2C_FloatingText.class,      S2C_FloatingText::encode,      S2C_FloatingText::decode,      S2C_FloatingText::handle);
        CHANNEL.registerMessage(nextId++, S2C_LevelUpNotification.class, S2C_LevelUpNotification::encode, S2C_LevelUpNotification::decode, S2C_LevelUpNotification::handle);
        CHANNEL.registerMessage(nextId++, S2C_RankUpNotification.class, S2C_RankUpNotification::encode, S2C_RankUpNotification::decode, S2C_RankUpNotification::handle);
        // The dialogue packets from the dialogue network package take ids 28 to 32. The three S2C
        // types are registered before the two C2S types, and that order is fixed by the ids.
        CHANNEL.registerMessage(nextId++, S2C_OpenDialogue.class,        S2C_OpenDialogue::encode,        S2C_OpenDialogue::decode,        S2C_OpenDialogue::handle);
        CHANNEL.registerMessage(nextId++, S2C_UpdateDialogue.class,      S2C_UpdateDialogue::encode,      S2C_UpdateDialogue::decode,      S2C_UpdateDialogue::handle);
        CHANNEL.registerMessage(nextId++, S2C_CloseDialogue.class,       S2C_CloseDialogue::encode,       S2C_CloseDialogue::decode,       S2C_CloseDialogue::handle);
        CHANNEL.registerMessage(nextId++, C2S_DialogueResponse.class,    C2S_DialogueResponse::encode,    C2S_DialogueResponse::decode,    C2S_DialogueResponse::handle);
        CHANNEL.registerMessage(nextId++, C2S_CloseDialogue.class,       C2S_CloseDialogue::encode,       C2S_CloseDialogue::decode,       C2S_CloseDialogue::handle);
        // The NPC editor pair takes ids 33 and 34; the open packet comes before the overrides
        // update.
        CHANNEL.registerMessage(nextId++, S2C_OpenNpcEditor.class,       S2C_OpenNpcEditor::encode,       S2C_OpenNpcEditor::decode,       S2C_OpenNpcEditor::handle);
        CHANNEL.registerMessage(nextId++, C2S_UpdateNpcOverrides.class,  C2S_UpdateNpcOverrides::encode,  C2S_UpdateNpcOverrides::decode,  C2S_UpdateNpcOverrides::handle);
        // Ids 35 to 39 belong to the profile override editor. The request comes first, then the
        // open and data packets, the save, and its result, which is the order of a full round
        // trip.
        CHANNEL.registerMessage(nextId++, C2S_RequestProfileOverrideEditorData.class, C2S_RequestProfileOverrideEditorData::encode, C2S_RequestProfileOverrideEditorData::decode, C2S_RequestProfileOverrideEditorData::handle);
        CHANNEL.registerMessage(nextId++, S2C_OpenProfileOverrideEditor.class,        S2C_OpenProfileOverrideEditor::encode,        S2C_OpenProfileOverrideEditor::decode,        S2C_OpenProfileOverrideEditor::handle);
        CHANNEL.registerMessage(nextId++, S2C_ProfileOverrideEditorData.class,        S2C_ProfileOverrideEditorData::encode,        S2C_ProfileOverrideEditorData::decode,        S2C_ProfileOverrideEditorData::handle);
        CHANNEL.registerMessage(nextId++, C2S_SaveProfileOverrideEdits.class,         C2S_SaveProfileOverrideEdits::encode,         C2S_SaveProfileOverrideEdits::decode,         C2S_SaveProfileOverrideEdits::handle);
        CHANNEL.registerMessage(nextId++, S2C_ProfileOverrideSaveResult.class,        S2C_ProfileOverrideSaveResult::encode,        S2C_ProfileOverrideSaveResult::decode,        S2C_ProfileOverrideSaveResult::handle);
        // The general config editor repeats the same five-step layout as the profile editor with
        // ids 40 to 44, so the two blocks line up id for id, offset by 5.
        CHANNEL.registerMessage(nextId++, C2S_RequestGeneralConfigEditorData.class,   C2S_RequestGeneralConfigEditorData::encode,   C2S_RequestGeneralConfigEditorData::decode,   C2S_RequestGeneralConfigEditorData::handle);
        CHANNEL.registerMessage(nextId++, S2C_OpenGeneralConfigEditor.class,          S2C_OpenGeneralConfigEditor::encode,          S2C_OpenGeneralConfigEditor::decode,          S2C_OpenGeneralConfigEditor::handle);
        CHANNEL.registerMessage(nextId++, S2C_GeneralConfigEditorData.class,          S2C_GeneralConfigEditorData::encode,          S2C_GeneralConfigEditorData::decode,          S2C_GeneralConfigEditorData::handle);
        CHANNEL.registerMessage(nextId++, C2S_SaveGeneralConfigEdits.class,           C2S_SaveGeneralConfigEdits::encode,           C2S_SaveGeneralConfigEdits::decode,           C2S_SaveGeneralConfigEdits::handle);
        CHANNEL.registerMessage(nextId++, S2C_GeneralConfigSaveResult.class,          S2C_GeneralConfigSaveResult::encode,          S2C_GeneralConfigSaveResult::decode,          S2C_GeneralConfigSaveResult::handle);
        // Id 45, the server config sync. It is the only registration imported from the configsync
        // package.
        CHANNEL.registerMessage(nextId++, S2C_SyncServerConfig.class,                 S2C_SyncServerConfig::encode,                 S2C_SyncServerConfig::decode,                 S2C_SyncServerConfig::handle);
        // Ids 46 to 59 come from the rendertuner package. The two open packets come first, then
        // sync/save pairs for the render tuner, slash fx, sheet fx, marks and sword configs, each
        // with the S2C sync registered just before its C2S save.
        CHANNEL.registerMessage(nextId++, S2C_OpenWaterDragonRenderTuner.class,      S2C_OpenWaterDragonRenderTuner::encode,      S2C_OpenWaterDragonRenderTuner::decode,      S2C_OpenWaterDragonRenderTuner::handle);
        CHANNEL.registerMessage(nextId++, S2C_OpenVisualTuner.class,                 S2C_OpenVisualTuner::encode,                 S2C_OpenVisualTuner::decode,                 S2C_OpenVisualTuner::handle);
        CHANNEL.registerMessage(nextId++, S2C_SyncRenderTunerConfig.class,           S2C_SyncRenderTunerConfig::encode,           S2C_SyncRenderTunerConfig::decode,           S2C_SyncRenderTunerConfig::handle);
        CHANNEL.registerMessage(nextId++, C2S_SaveRenderTunerConfig.class,           C2S_SaveRenderTunerConfig::encode,           C2S_SaveRenderTunerConfig::decode,           C2S_SaveRenderTunerConfig::handle);
        // The slash fx tuner's open packet (id 50) sits between the render tuner save (49) and its
        // own sync (51). Grouping a tuner's packets together keeps the list readable, but the
        // position is what sets the id.
        CHANNEL.registerMessage(nextId++, S2C_OpenSlashFxTuner.class,                S2C_OpenSlashFxTuner::encode,                S2C_OpenSlashFxTuner::decode,                S2C_OpenSlashFxTuner::handle);
        CHANNEL.registerMessage(nextId++, S2C_SyncSlashFxConfig.class,               S2C_SyncSlashFxConfig::encode,               S2C_SyncSlashFxConfig::decode,               S2C_SyncSlashFxConfig::handle);
        CHANNEL.registerMessage(nextId++, C2S_SaveSlashFxConfig.class,               C2S_SaveSlashFxConfig::encode,               C2S_SaveSlashFxConfig::decode,               C2S_SaveSlashFxConfig::handle);
        CHANNEL.registerMessage(nextId++, S2C_SyncSheetFxGlobalConfig.class,         S2C_SyncSheetFxGlobalConfig::encode,         S2C_SyncSheetFxGlobalConfig::decode,         S2C_SyncSheetFxGlobalConfig::handle);
        CHANNEL.registerMessage(nextId++, C2S_SaveSheetFxGlobalConfig.class,          C2S_SaveSheetFxGlobalConfig::encode,          C2S_SaveSheetFxGlobalConfig::decode,          C2S_SaveSheetFxGlobalConfig::handle);
        CHANNEL.registerMessage(nextId++, S2C_SyncMarksRenderConfig.class,          S2C_SyncMarksRenderConfig::encode,          S2C_SyncMarksRenderConfig::decode,          S2C_SyncMarksRenderConfig::handle);
        CHANNEL.registerMessage(nextId++, C2S_SaveMarksRenderConfig.class,          C2S_SaveMarksRenderConfig::encode,          C2S_SaveMarksRenderConfig::decode,          C2S_SaveMarksRenderConfig::handle);
        CHANNEL.registerMessage(nextId++, S2C_SyncSwordRenderConfig.class,          S2C_SyncSwordRenderConfig::encode,          S2C_SyncSwordRenderConfig::decode,          S2C_SyncSwordRenderConfig::handle);
        CHANNEL.registerMessage(nextId++, C2S_SaveSwordRenderConfig.class,          C2S_SaveSwordRenderConfig::encode,          C2S_SaveSwordRenderConfig::decode,          C2S_SaveSwordRenderConfig::handle);
        // Id 59, the water dragon preview request. It comes after every sync/save pair even though
        // it shares the rendertuner package with S2C_OpenWaterDragonRenderTuner at id 46.
        CHANNEL.registerMessage(nextId++, C2S_ManageWaterDragonPreview.class,        C2S_ManageWaterDragonPreview::encode,        C2S_ManageWaterDragonPreview::decode,        C2S_ManageWaterDragonPreview::handle);
        // Id 60; the class is resolved from this package because there is no import for it.
        CHANNEL.registerMessage(nextId++, S2C_PlayEffekseerOnEntity.class,          S2C_PlayEffekseerOnEntity::encode,          S2C_PlayEffekseerOnEntity::decode,          S2C_PlayEffekseerOnEntity::handle);
        // The spawner editor pair takes ids 61 and 62, with the open packet before the save.
        CHANNEL.registerMessage(nextId++, S2C_OpenKimetsuSpawnerEditor.class,    S2C_OpenKimetsuSpawnerEditor::encode,    S2C_OpenKimetsuSpawnerEditor::decode,    S2C_OpenKimetsuSpawnerEditor::handle);
        CHANNEL.registerMessage(nextId++, C2S_SaveKimetsuSpawnerConfig.class,    C2S_SaveKimetsuSpawnerConfig::encode,    C2S_SaveKimetsuSpawnerConfig::decode,    C2S_SaveKimetsuSpawnerConfig::handle);
        // Ids 63 to 72 are the thunder and technique visual packets, all from this package with no
        // imports. They follow the spawner pair, so moving the spawner lines would renumber every
        // one of them.
        CHANNEL.registerMessage(nextId++, S2C_ThunderclapTrailLine.class,     S2C_ThunderclapTrailLine::encode,     S2C_ThunderclapTrailLine::decode,     S2C_ThunderclapTrailLine::handle);
        CHANNEL.registerMessage(nextId++, S2C_ThunderclapChargeVfx.class,     S2C_ThunderclapChargeVfx::encode,     S2C_ThunderclapChargeVfx::decode,     S2C_ThunderclapChargeVfx::handle);
        CHANNEL.registerMessage(nextId++, S2C_TechniqueRunAnim.class,        S2C_TechniqueRunAnim::encode,        S2C_TechniqueRunAnim::decode,        S2C_TechniqueRunAnim::handle);
        CHANNEL.registerMessage(nextId++, S2C_ThunderParalysisVfx.class,     S2C_ThunderParalysisVfx::encode,     S2C_ThunderParalysisVfx::decode,     S2C_ThunderParalysisVfx::handle);
        CHANNEL.registerMessage(nextId++, S2C_HeatLightningVfx.class,     S2C_HeatLightningVfx::encode,     S2C_HeatLightningVfx::decode,     S2C_HeatLightningVfx::handle);
        CHANNEL.registerMessage(nextId++, S2C_HonoikazuchiDragonVfx.class,     S2C_HonoikazuchiDragonVfx::encode,     S2C_HonoikazuchiDragonVfx::decode,     S2C_HonoikazuchiDragonVfx::handle);
        CHANNEL.registerMessage(nextId++, S2C_ThunderSwarmTrailVfx.class,     S2C_ThunderSwarmTrailVfx::encode,     S2C_ThunderSwarmTrailVfx::decode,     S2C_ThunderSwarmTrailVfx::handle);
        CHANNEL.registerMessage(nextId++, S2C_ThunderSwarmConeVfx.class,     S2C_ThunderSwarmConeVfx::encode,     S2C_ThunderSwarmConeVfx::decode,     S2C_ThunderSwarmConeVfx::handle);
        // The distant thunder travel state (id 71) and path (id 72) are registered as adjacent
        // ids, so the two can be traced together.
        CHANNEL.registerMessage(nextId++, S2C_DistantThunderTravelState.class,     S2C_DistantThunderTravelState::encode,     S2C_DistantThunderTravelState::decode,     S2C_DistantThunderTravelState::handle);
        CHANNEL.registerMessage(nextId++, S2C_DistantThunderPath.class,     S2C_DistantThunderPath::encode,     S2C_DistantThunderPath::decode,     S2C_DistantThunderPath::handle);
        // Last registration, id 73, which leaves nextId at 74. The menu camera editor opener comes
        // from the rendertuner package but is registered after all the others, so it is the only
        // rendertuner id outside the 46 to 59 block.
        CHANNEL.registerMessage(nextId++, S2C_OpenMenuCameraEditor.class, S2C_OpenMenuCameraEditor::encode, S2C_OpenMenuCameraEditor::decode, S2C_OpenMenuCameraEditor::handle);
    }
}
