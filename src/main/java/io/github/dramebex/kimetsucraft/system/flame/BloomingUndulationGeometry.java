package io.github.dramebex.kimetsucraft.system.flame;

/**
 * 盛炎のうねりの広範囲スキャンの純粋幾何。
 * 波面が {@code coneLength} ブロックを {@code sweepTicks} 個の step で均等に進む。
 */
public final class BloomingUndulationGeometry {

    /**
     * 波面原点のプレイヤーからの前方オフセット（ブロック）。
     * 軸方向の距離はこのオフセット分だけ差し引いて測る。
     */
    public static final double ORIGIN_FORWARD_OFFSET = 0.8;

    private BloomingUndulationGeometry() {}

    /**
     * step が処理される tick（実行遅延 + step）。
     */
    public static int sweepTick(int executeDelayTicks, int step) {
        return executeDelayTicks + step;
    }

    /**
     * {@code coneLength} を {@code sweepTicks} 個の step で均等分割したときの、
     * {@code step} 時点の波面原点からの距離。{@code 0 <= step < sweepTicks} なら
     * (0, coneLength] 内。
     */
    public static double wavefrontDistance(double coneLength, int sweepTicks, int step) {
        return coneLength * ((step + 1.0) / sweepTicks);
    }

    /**
     * 軸方向距離 {@code axialDistance} のターゲットに波面が届く最初の step。
     * 波面距離 + {@code halfWidth} が {@code axialDistance} 以上になった step を返す。
     * どの step でも届かない場合は {@code -1}。
     */
    public static int firstReachingStep(double coneLength, int sweepTicks, double axialDistance, double halfWidth) {
        for (int step = 0; step < sweepTicks; step++) {
            if (wavefrontDistance(coneLength, sweepTicks, step) + halfWidth >= axialDistance) {
                return step;
            }
        }
        return -1;
    }

    /**
     * プレイヤーから {@code standOff} ブロック前方に立つターゲットの、波面原点からの
     * 軸方向距離 (ORIGIN_FORWARD_OFFSET 分だけ短縮)。
     */
    public static double axialDistance(double standOff) {
        return standOff - ORIGIN_FORWARD_OFFSET;
    }
}
