/*
 * Holds one gun's recoil and spread settings and works out the {up, right} offset of shot i in a
 * burst. A non-empty preset array is indexed with i clamped to its last entry; otherwise the
 * offset is generated, with the upward climb nearing maxUp exponentially once freeShots shots have
 * passed and a sideways sine swing whose direction and phase come from the gun id's hash. Both
 * paths multiply the result by scale.
 */
package com.zalvabex;

/**
 * 某支枪（gunId）的散布/后座参数。预设序列优先；无预设时按公式自动生成。
 */
public final class SprayPattern {

    /** 预设偏移序列：double[i] = {up, right}，i 超出末尾取末尾。null 或空 = 无预设，自动生成 */
    public final double[][] explicit;
    /** 距上发超过此 tick 数视为新点射，从第 0 发重新计数 */
    public final int resetTicks;

    // ---- 以下除 scale 外仅在无预设时生效 ----
    /** 偏移量总倍率（自动/预设序列都乘） */
    public final double scale;
    /** 无预设时垂直方向的渐近上升上限 */
    public final double maxUp;
    /** 无预设时：开头不上升的发数 */
    public final int freeShots;
    /** 无预设时：每发初始上升量 */
    public final double climbPerShot;
    /** 无预设时：水平摆动幅度 */
    public final double swing;

    /** 上升量软上限；≤0 = 用配置的上限 */
    public final double upLimit;
    /** 视角后座强度（随射击包发给客户端） */
    public final double kick;

    // ---- 开镜相关的额外散布 ----
    /** 未开镜时额外叠加的散布；≤0 = 关 */
    public final double unscopedSpread;
    /** 开镜移动时的散布：<0 = 不启用，用通用移动散布；≥0 = 专属值 */
    public final double scopedMoveSpread;

    public SprayPattern(double[][] explicit, int reset,
                        double scale, double maxUp, int freeShots, double climbPerShot, double swing) {
        // Defaults are upLimit 0, kick 1, no unscoped spread (0) and no scoped move spread (-1).
        this(explicit, reset, scale, maxUp, freeShots, climbPerShot, swing, 0, 1, 0, -1);
    }

    public SprayPattern(double[][] explicit, int reset,
                        double scale, double maxUp, int freeShots, double climbPerShot, double swing,
                        double upLimit, double kick) {
        // Same as the full form with unscopedSpread 0 and scopedMoveSpread -1.
        this(explicit, reset, scale, maxUp, freeShots, climbPerShot, swing, upLimit, kick, 0, -1);
    }

    public SprayPattern(double[][] explicit, int reset,
                        double scale, double maxUp, int freeShots, double climbPerShot, double swing,
                        double upLimit, double kick, double unscopedSpread, double scopedMoveSpread) {
        this.explicit = explicit;
        this.resetTicks = reset;
        this.scale = scale;
        this.maxUp = maxUp;
        this.freeShots = freeShots;
        this.climbPerShot = climbPerShot;
        this.swing = swing;
        this.upLimit = upLimit;
        this.kick = kick;
        this.unscopedSpread = unscopedSpread;
        this.scopedMoveSpread = scopedMoveSpread;
    }

    /** 预设长度；无预设返回 -1 */
    public int length() {
        return explicit != null ? explicit.length : -1;
    }

    /** 第 i 发（从 0 计）的 {up, right} 偏移量 */
    public double[] offsetFor(int i, String gunId) {
        double up, right;
        if (explicit != null && explicit.length > 0) {
            // With three entries, shot 5 reuses entry 2; each entry needs at least two elements.
            double[] o = explicit[Math.min(i, explicit.length - 1)];
            up = o[0];
            right = o[1];
        } else {
            // With freeShots 2, shots 0 to 2 all give n 0 and so no climb.
            int n = Math.max(0, i - freeShots);
            // 上升量按指数逼近 maxUp，初始斜率约为 climbPerShot
            double tau = Math.max(0.01, maxUp / Math.max(0.01, climbPerShot));
            up = maxUp * (1 - Math.exp(-n / tau));
            // 每枪左右摆动方向/相位由 gunId 固定
            int h = gunId == null ? 0 : gunId.hashCode();
            // The lowest hash bit picks the side; a null gunId hashes as 0, giving +1 and phase 0.
            double sign = ((h & 1) == 0) ? 1 : -1;
            // The next three bits select one of eight phases from 0 to 2.8 radians in steps of
            // 0.4.
            double phase = ((h >>> 1) & 7) * 0.4;
            int m = Math.max(0, n - 4);
            // The swing waits four shots past freeShots, then fades in over six. For example, n 7
            // gives m 3 and ramp 0.5, so right = sign × swing × 0.5 × sin(1.35 + phase).
            double ramp = Math.min(1.0, m / 6.0);
            right = sign * swing * ramp * Math.sin(m * 0.45 + phase);
        }
        return new double[]{up * scale, right * scale};
    }
}
