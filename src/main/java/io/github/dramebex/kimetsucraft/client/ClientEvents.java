package io.github.dramebex.kimetsucraft.client;

import io.github.dramebex.kimetsucraft.GameplayConfig;
import io.github.dramebex.kimetsucraft.TechniqueBalanceConfig;
import io.github.dramebex.kimetsucraft.breath.BreathType;
import io.github.dramebex.kimetsucraft.capability.PlayerBreathProvider;
import io.github.dramebex.kimetsucraft.client.anim.BasicAttackDriver;
import io.github.dramebex.kimetsucraft.client.anim.ClientNpcAnimCache;
import io.github.dramebex.kimetsucraft.client.anim.SprintAnimationDriver;
import io.github.dramebex.kimetsucraft.client.fx.FloatingTextManager;
import io.github.dramebex.kimetsucraft.client.hud.ThunderclapRingHud;
import io.github.dramebex.kimetsucraft.client.screen.BreathSelectScreen;
import io.github.dramebex.kimetsucraft.client.screen.NoBreathScreen;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectManager;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffectType;
import io.github.dramebex.kimetsucraft.client.screen.effect.ScreenEffects;
import io.github.dramebex.kimetsucraft.client.screen.menu.BreathMenuScreen;
import io.github.dramebex.kimetsucraft.client.skills.ClientSkillBar;
import io.github.dramebex.kimetsucraft.client.skills.TechniqueKeymapManager;
import io.github.dramebex.kimetsucraft.network.C2S_CancelRengokuCharge;
import io.github.dramebex.kimetsucraft.network.C2S_ChargedTechnique;
import io.github.dramebex.kimetsucraft.network.C2S_StartRengokuCharge;
import io.github.dramebex.kimetsucraft.network.C2S_ThunderclapCharge;
import io.github.dramebex.kimetsucraft.network.C2S_UseTechnique;
import io.github.dramebex.kimetsucraft.network.KCNetwork;
import io.github.dramebex.kimetsucraft.technique.TechniqueId;

import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kimetsucraft", value = Dist.CLIENT)
public final class ClientEvents {
    private ClientEvents() {}

    // 차지형 기술 상태
    private static int chargingSlot = -1;
    private static io.github.dramebex.kimetsucraft.technique.TechniqueId chargingTechnique = null;
    private static int chargeTicks = 0;
    // 키 상태 추적(틱마다 업데이트, 키를 누른 시점 감지에 사용)
    private static final boolean[] prevKeyDown = new boolean[8];
    // 차지 비율(0.0~1.0)
    private static float currentChargeRatio = 0f;
    private static boolean isCharging = false;
    // 서버 확인 대기 중(서버가 차지를 확인하기 전까지 틱 누적을 차단)
    private static boolean awaitingServerConfirmation = false;
    private static boolean serverConfirmedCharge = false;
    private static int serverChargeRequiredTicks = 0;
    private static int serverFireWindowTicks = 0;
    private static boolean rengokuFovApplied = false;

    // 특수기(차지가 필요한 기술) ID 목록
    private static final Set<io.github.dramebex.kimetsucraft.technique.TechniqueId> CHARGED_TECHNIQUES = Set.of(
            TechniqueId.FLAME_RENGOKU,
            TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH
    );

    public static boolean isCharging() { return isCharging; }
    public static float getChargeRatio() { return currentChargeRatio; }
    public static io.github.dramebex.kimetsucraft.technique.TechniqueId getChargingTechnique() {
        return chargingTechnique;
    }
    public static int getChargeTicks() { return chargeTicks; }
    public static boolean isConfirmedThunderclapCharge() {
        return isCharging && serverConfirmedCharge && chargingTechnique == TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH;
    }

    /**
     * 서버가 진행 중인 차지를 취소했을 때 호출된다.
     **/
    public static void cancelChargingFromServer() {
        // 벽력일섬 차지가 이미 완료된 상태(발동 창 진행 중)였다면 HUD 에 창 만료를 알린다.
        if (chargingTechnique == TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH
                && serverConfirmedCharge
                && chargeTicks >= Math.max(1, getMaxChargeTicks())) {
            ThunderclapRingHud.onWindowExpired();
        }
        cancelCharging();
    }

    public static void confirmChargingFromServer() {
        awaitingServerConfirmation = false;
        serverConfirmedCharge = true;
        // 렌고쿠는 차지 확인 시 1인칭이 아니면 FOV 줌을 최대 6.35초 hold 한다.
        if (chargingTechnique != TechniqueId.FLAME_RENGOKU) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        if (!mc.f_91066_.m_92176_().m_90612_()) {
            float maxDuration = 6.35F;
            ScreenEffects.fovHold(35F, maxDuration);
            rengokuFovApplied = true;
        }
    }

    public static void confirmThunderclapChargingFromServer(int requiredTicks, int fireWindowTicks) {
        serverChargeRequiredTicks = Math.max(1, requiredTicks);
        serverFireWindowTicks = Math.max(1, fireWindowTicks);
        awaitingServerConfirmation = false;
        serverConfirmedCharge = true;
    }

    public static int getThunderFireWindowTicks() {
        return serverFireWindowTicks;
    }

    public static int getMinChargeTicks() {
        return chargingTechnique == TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH
                ? (serverChargeRequiredTicks > 0
                        ? serverChargeRequiredTicks
                        : TechniqueBalanceConfig.COMMON.thunderThunderclapInitialChargeTicks.get())
                : TechniqueBalanceConfig.COMMON.flameRengokuChargeMinTicks.get();
    }

    public static int getMaxChargeTicks() {
        return chargingTechnique == TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH
                ? (serverChargeRequiredTicks > 0
                        ? serverChargeRequiredTicks
                        : TechniqueBalanceConfig.COMMON.thunderThunderclapInitialChargeTicks.get())
                : TechniqueBalanceConfig.COMMON.flameRengokuChargeMaxTicks.get();
    }

    /**
     * 실제 차지 퍼센트 반환 (0.0~1.0)
     */
    public static float getActualChargePercentage() {
        if (!isCharging || chargeTicks == 0) return 0f;

        int maxCharge = Math.max(1, getMaxChargeTicks());
        return Math.min(1.0f, (float) chargeTicks / maxCharge);
    }

    /**
     * 차지 비율에 따라 공격 단계 반환 (1~4)
     */
    private static int getRengokuAttackTier(int currentChargeTicks) {
        int minCharge = TechniqueBalanceConfig.COMMON.flameRengokuChargeMinTicks.get();
        int maxCharge = TechniqueBalanceConfig.COMMON.flameRengokuChargeMaxTicks.get();

        // 실제 틱을 클램핑
        int effectiveCharge = Math.max(minCharge, Math.min(currentChargeTicks, maxCharge));

        float chargeRatio = (float)(effectiveCharge - minCharge) / (float)(maxCharge - minCharge);

        // 구간 경계:
        // L1: 0~40%
        // L2: 40~77.5%
        // L3: 77.5~92.5%
        // L4: 92.5~100%
        if (chargeRatio <= 0.4F) {
            return 1;
        } else if (chargeRatio <= 0.775F) {
            return 2;
        } else if (chargeRatio <= 0.925F) {
            return 3;
        } else {
            return 4;
        }
    }

    private static float getRengokuVisualDuration(int tier) {
        // 단계별 연출 지속 시간(초)
        return switch (tier) {
            case 1 -> 3.25F;
            case 2 -> 4.6F;
            case 3 -> 5.1F;
            case 4 -> 5.35F;
            default -> 3.25F;
        };
    }

    @SubscribeEvent
    public static void onKey(InputEvent.Key event) {
        if (Keybinds.OPEN_MENU != null && Keybinds.OPEN_MENU.m_90859_()) {
            Minecraft mc = Minecraft.m_91087_();
            // 호흡 미선택 시 선택 화면(관리자 전용 설정이면 권한 없는 플레이어에게는 안내 화면), 선택 후에는 메뉴 화면
            if (mc.f_91074_ != null) {
                mc.f_91074_.getCapability(PlayerBreathProvider.CAPABILITY).ifPresent(cap -> {
                    if (cap.getBreath() == BreathType.NONE) {
                        if (GameplayConfig.COMMON.onlyAdminSelectBreathing.get()
                            && !mc.f_91074_.m_20310_(2)) {
                            mc.m_91152_(new NoBreathScreen());
                        } else {
                            mc.m_91152_(new BreathSelectScreen());
                        }
                    } else {
                        mc.m_91152_(new BreathMenuScreen());
                    }
                });
            }
        }
        if (Keybinds.OPEN_WIKI != null && Keybinds.OPEN_WIKI.m_90859_()) {
            Util.m_137581_().m_137646_("https://modwiki.example/");
        }
        // 전투 모드 토글 키: 진입↔해제
        if (Keybinds.COMBAT_TOGGLE != null && Keybinds.COMBAT_TOGGLE.m_90859_()) {
            ClientCombatMode.toggle();
        }
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null) return;

        // 모드 OFF: 스킬 슬롯 키 입력은 아무것도 트리거하지 않고 큐만 비운다.
        if (!ClientCombatMode.isCombatMode()) { drainSkillSlotKeys(); return; }

        Options opt = mc.f_91066_;
        // 모드 ON: vanilla 핫바 키 입력은 무시한다.
        drainVanillaHotbarKeys(opt);

        for (int i = 0; i < 8; i++) {
            KeyMapping key = Keybinds.SKILL_SLOT[i];
            if (key == null) continue;
            var id = TechniqueKeymapManager.getAssigned(i);
            // 기술이 할당되지 않은 슬롯은 선택하지 않는다.
            boolean hasTech = id != null && id != TechniqueId.NONE;
            if (key.m_90859_() && hasTech) {
                ClientSkillBar.setSelected(i);
                // 차지형 기술은 틱 처리 경로에서 별도로 전송한다.
                if (!CHARGED_TECHNIQUES.contains(id)) {
                    KCNetwork.CHANNEL.sendToServer(new C2S_UseTechnique(id));
                }
            }
        }
    }

    /**
     * vanilla 핫바 키의 입력 큐를 비운다.
     */
    private static void drainVanillaHotbarKeys(Options opt) {
        for (int h = 0; h < opt.f_92056_.length; h++) {
            KeyMapping hot = opt.f_92056_[h];
            if (hot == null) continue;
            while (hot.m_90859_()) { /* drain */ }
        }
    }

    /**
     * 스킬 슬롯 키의 입력 큐만 비운다.
     */
    private static void drainSkillSlotKeys() {
        for (int i = 0; i < 8; i++) {
            KeyMapping key = Keybinds.SKILL_SLOT[i];
            if (key == null) continue;
            while (key.m_90859_()) { /* drain */ }
        }
    }
    
    /**
     * 전투 모드 휠 락 — 화면이 열려 있지 않고 전투 모드일 때 마우스 스크롤을 취소한다.
     *
     * <p>{@code ClientHudConfig.CLIENT.combatModeLockMouseWheel} 가 false 면 그대로 통과.</p>
     */
    @SubscribeEvent
    public static void onMouseScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91080_ != null) return;

        if (!ClientCombatMode.isCombatMode()) return;
        if (!ClientHudConfig.CLIENT.combatModeLockMouseWheel.get()) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        ClientSkillBar.tick();
        FloatingTextManager.clientTick();
        ScreenEffectManager.getInstance().tick();
        // 차지형 기술 입력 및 차지 틱 처리
        handleChargedTechniqueTick();
        ClientNpcAnimCache.tick();
        SprintAnimationDriver.tick();
        BasicAttackDriver.tick();
    }

    /**
     * 차지형 특수기 입력 및 차지 틱 관리
     * - 키 누름 → 차지 시작 요청, 서버 확인 후 차지 틱 누적
     * - 키 뗌 → 발동 또는 취소
     * - 발동 시 C2S_ChargedTechnique 패킷 전송
     */
    private static void handleChargedTechniqueTick() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91080_ != null || !ClientCombatMode.isCombatMode()) {
            // 화면 등장/플레이어 없음/모드 OFF 로 차지가 끊기면 서버에도 취소를 알린다.
            if (isCharging) cancelChargingAndNotifyServer();
            if (mc.f_91074_ != null && mc.f_91080_ == null && !ClientCombatMode.isCombatMode()) {
                drainSkillSlotKeys();
            }
            updatePrevKeyState(mc.f_91066_);
            return;
        }

        Options options = mc.f_91066_;
        drainVanillaHotbarKeys(options);

        if (isCharging && chargingSlot >= 0 && chargingSlot < 8) {
            if (chargingTechnique == TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH) {
                tickThunderclapHoldFlow();
                updatePrevKeyState(options);
                return;
            }

            // ─── 차지 중: 현재 키 상태 조사 ───
            KeyMapping chargingKey = Keybinds.SKILL_SLOT[chargingSlot];
            boolean keyStillDown = chargingKey != null && chargingKey.m_90857_();

            if (keyStillDown) {
                // 서버 확인 전에는 틱을 누적하지 않고 대기한다.
                if (awaitingServerConfirmation) return;
                // 서버 확인 없이 키만 눌린 상태는 비정상이므로 차지를 취소한다.
                if (!serverConfirmedCharge) {
                    cancelCharging();
                    return;
                }
                // 키 유지 중 → 차지 틱 증가
                chargeTicks++;

                // minTicks 미만: 0~50% (선형)
                // minTicks~maxTicks: 50~100%
                // maxTicks 초과: 자동 발동
                int minCharge = TechniqueBalanceConfig.COMMON.flameRengokuChargeMinTicks.get();
                int maxCharge = TechniqueBalanceConfig.COMMON.flameRengokuChargeMaxTicks.get();

                if (chargeTicks > maxCharge) {
                    // 최대 초과 → 자동 발동
                    Vec3 moveDir = getPlayerMovementDirection(mc.f_91074_);
                    KCNetwork.CHANNEL.sendToServer(
                        new C2S_ChargedTechnique(chargingTechnique, chargeTicks, moveDir, true)
                    );
                    cancelCharging();
                    return;
                }

                if (chargeTicks < minCharge) {
                    // Phase 1: 0~50% (선형)
                    currentChargeRatio = (chargeTicks / (float) minCharge) * 0.50F;
                } else {
                    // Phase 2: 50~100%
                    float effectiveCharge = chargeTicks - minCharge;
                    float chargeRange = maxCharge - minCharge;
                    currentChargeRatio = 0.50F + ((effectiveCharge / chargeRange) * 0.50F);
                    currentChargeRatio = Math.min(1.0F, currentChargeRatio);
                }

            } else {
                // 키 뗌 → 발동 판정
                // 렌고쿠 최소 차지 요구량 확인
                int minCharge = TechniqueBalanceConfig.COMMON.flameRengokuChargeMinTicks.get();
                if (!serverConfirmedCharge || chargeTicks < minCharge) {
                    // 서버가 확인한 차지일 때만 서버에 취소를 알린다.
                    if (serverConfirmedCharge) {
                        KCNetwork.CHANNEL.sendToServer(new C2S_CancelRengokuCharge());
                    }
                    cancelCharging();
                } else {
                    // 서버에 발동 신호 전송
                    Vec3 moveDir = getPlayerMovementDirection(mc.f_91074_);
                    KCNetwork.CHANNEL.sendToServer(
                        new C2S_ChargedTechnique(chargingTechnique, chargeTicks, moveDir)
                    );
                    // 발동 시 FOV hold 를 단계별 연출 시간 + 0.5초로 다시 건다.
                    // cancelCharging() 이 FOV 를 해제하지 않도록 플래그를 잠시 내렸다가 복원한다.
                    if (rengokuFovApplied) {
                        ScreenEffects.clear(ScreenEffectType.FOV);
                        int tier = getRengokuAttackTier(chargeTicks);
                        float duration = getRengokuVisualDuration(tier) + 0.5F;
                        ScreenEffects.fovHold(35F, duration);
                    }
                    boolean keepFov = rengokuFovApplied;
                    rengokuFovApplied = false;
                    cancelCharging();
                    rengokuFovApplied = keepFov;
                }
            }
        } else {
            // 차지 시작 검사 — 차지형 기술이 할당된 슬롯 키가 새로 눌렸는지 확인
            for (int i = 0; i < 8; i++) {
                KeyMapping chargeKey = Keybinds.SKILL_SLOT[i];
                boolean keyDown = chargeKey != null && chargeKey.m_90857_();
                boolean wasDown = prevKeyDown[i];

                if (keyDown && !wasDown) {
                    var assignedTechId = TechniqueKeymapManager.getAssigned(i);
                    if (assignedTechId != null && CHARGED_TECHNIQUES.contains(assignedTechId)) {
                        // 벽력일섬은 기회 창이 열려 있으면 차지 없이 바로 사용한다.
                        if (assignedTechId == TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH
                                && ClientSkillBar.hasOpportunityWindow(i)) {
                            ClientSkillBar.setSelected(i);
                            KCNetwork.CHANNEL.sendToServer(new C2S_UseTechnique(assignedTechId));
                            break;
                        }
                        chargingSlot = i;
                        chargingTechnique = assignedTechId;
                        chargeTicks = 0;
                        currentChargeRatio = 0f;
                        isCharging = true;
                        awaitingServerConfirmation = true;
                        serverConfirmedCharge = false;
                        serverChargeRequiredTicks = 0;
                        serverFireWindowTicks = 0;
                        ClientSkillBar.setSelected(i);
                        if (assignedTechId == TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH) {
                            KCNetwork.CHANNEL.sendToServer(
                                new C2S_ThunderclapCharge(C2S_ThunderclapCharge.Action.START));
                        } else {
                            KCNetwork.CHANNEL.sendToServer(new C2S_StartRengokuCharge());
                        }
                        break;
                    }
                }
            }
        }

        updatePrevKeyState(options);
    }

    private static void tickThunderclapHoldFlow() {
        KeyMapping chargingKey = Keybinds.SKILL_SLOT[chargingSlot];
        boolean keyStillDown = chargingKey != null && chargingKey.m_90857_();
        int requiredTicks = Math.max(1, getMaxChargeTicks());
        int windowTicks = Math.max(1, serverFireWindowTicks);

        if (keyStillDown) {
            if (awaitingServerConfirmation) return;
            if (!serverConfirmedCharge) {
                cancelCharging();
                return;
            }
            chargeTicks++;
            currentChargeRatio = Math.min(1.0F, chargeTicks / (float) requiredTicks);
            if (chargeTicks >= requiredTicks + windowTicks) {
                // 발동 창이 지나도록 키를 떼지 않으면 서버에 취소를 보내고 HUD 에 창 만료를 알린다.
                KCNetwork.CHANNEL.sendToServer(
                    new C2S_ThunderclapCharge(C2S_ThunderclapCharge.Action.CANCEL));
                ThunderclapRingHud.onWindowExpired();
                cancelCharging();
            }
            return;
        }

        if (serverConfirmedCharge && chargeTicks >= requiredTicks) {
            KCNetwork.CHANNEL.sendToServer(
                new C2S_ThunderclapCharge(C2S_ThunderclapCharge.Action.COMPLETE));
            cancelCharging();
        } else {
            KCNetwork.CHANNEL.sendToServer(
                new C2S_ThunderclapCharge(C2S_ThunderclapCharge.Action.CANCEL));
            cancelCharging();
        }
    }

    /**
     * 플레이어의 이동 의도 방향을 추출 (WASD + 카메라 yaw)
     * - WASD 키 입력이 있으면 카메라 yaw 기준 상대 방향 계산
     * - 입력이 없으면 플레이어 look 방향 사용 (carry forward)
     * 
     * @param player 클라이언트 플레이어
     * @return 정규화된 이동 방향 벡터, 또는 플레이어 look 방향
     */
    private static Vec3 getPlayerMovementDirection(Player player) {
        Minecraft mc = Minecraft.m_91087_();

        float forward = 0f;
        float strafe = 0f;

        if (mc.f_91066_.f_92085_.m_90857_()) forward += 1f;
        if (mc.f_91066_.f_92087_.m_90857_()) forward -= 1f;
        if (mc.f_91066_.f_92086_.m_90857_()) strafe += 1f;
        if (mc.f_91066_.f_92088_.m_90857_()) strafe -= 1f;

        // WASD 입력 없음 → look 방향 사용 (carry forward)
        if (forward == 0f && strafe == 0f) {
            Vec3 look = player.m_20154_();
            return new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_();
        }

        // 카메라 yaw 기준 상대 방향 계산
        float yaw = player.m_146908_();
        float yawRad = (float) Math.toRadians(yaw);
        float sinYaw = (float) Math.sin(yawRad);
        float cosYaw = (float) Math.cos(yawRad);

        // 표준 Minecraft 좌표계:
        // - 전방: (-sin(yaw), cos(yaw))
        // - 후방: (sin(yaw), -cos(yaw))
        // - 좌측: (-cos(yaw), -sin(yaw))
        // - 우측: (cos(yaw), sin(yaw))
        double dirX = -forward * sinYaw - strafe * cosYaw;
        double dirZ = forward * cosYaw - strafe * sinYaw;

        Vec3 dir = new Vec3(dirX, 0, dirZ);
        return dir.m_82556_() > 0.001 ? dir.m_82541_() : new Vec3(-sinYaw, 0, cosYaw);
    }

    private static void updatePrevKeyState(Options options) {
        for (int i = 0; i < 8; i++) {
            KeyMapping key = Keybinds.SKILL_SLOT[i];
            prevKeyDown[i] = key != null && key.m_90857_();
        }
    }

    // ─── 차지 종료 공통 정리 ───
    private static void cancelCharging() {
        chargingSlot = -1;
        chargingTechnique = null;
        chargeTicks = 0;
        currentChargeRatio = 0f;
        isCharging = false;
        awaitingServerConfirmation = false;
        serverConfirmedCharge = false;
        serverChargeRequiredTicks = 0;
        serverFireWindowTicks = 0;
        // 렌고쿠 FOV hold 가 걸려 있으면 함께 해제
        if (rengokuFovApplied) {
            ScreenEffects.clear(ScreenEffectType.FOV);
            rengokuFovApplied = false;
        }
    }

    // ─── 차지 종료 + 서버에 차지 취소 신호 전송 (게임 흐름 인터럽트 등) ───
    private static void cancelChargingAndNotifyServer() {
        if (chargingTechnique == TechniqueId.THUNDER_THUNDERCLAP_AND_FLASH) {
            KCNetwork.CHANNEL.sendToServer(
                new C2S_ThunderclapCharge(C2S_ThunderclapCharge.Action.CANCEL));
        } else if (chargingTechnique == TechniqueId.FLAME_RENGOKU) {
            KCNetwork.CHANNEL.sendToServer(new C2S_CancelRengokuCharge());
        }
        cancelCharging();
    }

    public static void resetChargingState() {
        cancelCharging();
    }
}
