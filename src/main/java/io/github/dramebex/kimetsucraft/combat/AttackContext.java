package io.github.dramebex.kimetsucraft.combat;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 공격 우선도에 필요한 컨텍스트를 스레드-로컬로 전달하는 유틸.
 * 예: 기술 사용 시작 시 priority를 설정하고, 피해 판단/피격 로직에서 읽어서 사용.
 */
public final class AttackContext {

    private static final ThreadLocal<AtomicInteger> CURRENT =
            ThreadLocal.withInitial(() -> new AtomicInteger(0));

    private AttackContext() {}

    public static int getCurrentPriority() {
        AtomicInteger v = CURRENT.get();
        return v == null ? 0 : v.get();
    }

    public static void setCurrentPriority(int priority) {
        CURRENT.get().set(priority);
    }

    /** 선택적으로 호출: 컨텍스트를 초기화하고 싶을 때 */
    public static void clear() {
        setCurrentPriority(0);
    }

    /** 블록 실행 시 일시적으로 priority를 적용하고 자동 복귀 */
    public static void withPriority(int priority, Runnable action) {
        int prev = getCurrentPriority();
        setCurrentPriority(priority);
        try {
            action.run();
        } finally {
            setCurrentPriority(prev);
        }
    }
}
