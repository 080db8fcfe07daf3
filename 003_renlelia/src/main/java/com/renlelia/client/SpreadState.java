package com.renlelia.client;

import com.renlelia.config.CrosshairConfig;
import com.renlelia.config.CrosshairStyle;

/** CS-style spread: rises with movement and shooting, recovers smoothly when idle. */
public final class SpreadState {
    /** Current spread. */
    public float spread;
    /** Shot kick, decays to 0. */
    private float kick;
    private long last = System.nanoTime();

    /** Adds to the kick (capped at 14). */
    public void addKick(float units) {
        kick = Math.min(kick + units, 14f);
    }

    /**
     * @param moveUnits movement amount feeding the move spread
     */
    public void update(CrosshairConfig cfg, float moveUnits) {
        long now = System.nanoTime();
        float dt = Math.min(0.1f, (now - last) / 1_000_000_000f);
        last = now;

        CrosshairStyle st = cfg.style;

        // Static styles never spread, recover or carry a kick — reset them so enabling dynamic
        // starts from a clean slate instead of inheriting residual movement/recoil spread.
        if (!st.dynamic) {
            spread = 0f;
            kick = 0f;
            return;
        }

        // Kick decays exponentially.
        kick *= (float) Math.exp(-dt * 6.0f);

        float target = st.moveMul * cfg.moveSpread * moveUnits
                + st.shootMul * cfg.shootSpread * kick;

        // Open with speedUp while below the target, close with speedDown once above it.
        float k = (target > spread) ? st.speedUp : st.speedDown;
        spread += (target - spread) * (1f - (float) Math.exp(-dt * k));
        if (spread < 0.001f) spread = 0f;
    }
}
