package com.zalvabex;

/**
 * Public hooks for other mods to read zalvabex's client-side recoil signals.
 *
 * Called only on the client (signals live in {@link ClientEffects}).
 */
public final class SprayApi {
    private SprayApi() {}

    /**
     * The current follow offset as tracked by {@link ClientEffects}.
     */
    public static double[] getFollowOffset() {
        return ClientEffects.currentFollow();
    }

    /** Whether the crosshair is currently hidden for a scope. */
    public static boolean shouldHideCrosshair() {
        return CrosshairHide.shouldHideNow();
    }
}
