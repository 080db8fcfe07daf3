/*
 * Holds the client's current CrosshairConfig, replaced through onSync (null or reset() falls back
 * to a new default) and read through get(); sendToServer sends a config's tag without changing
 * current.
 */
package com.renlelia.client;

import com.renlelia.config.CrosshairConfig;
import com.renlelia.net.Net;
import com.renlelia.net.SaveCrosshairPacket;

/**
 * Client-side copy of the crosshair config last synced from the server.
 */
public final class ClientState {
    private static CrosshairConfig current = new CrosshairConfig();

    private ClientState() {}

    public static CrosshairConfig get() {
        return current;
    }

    public static void onSync(CrosshairConfig cfg) {
        current = cfg == null ? new CrosshairConfig() : cfg;
    }

    public static void reset() {
        current = new CrosshairConfig();
    }

    public static void sendToServer(CrosshairConfig cfg) {
        Net.CHANNEL.sendToServer(new SaveCrosshairPacket(cfg.toTag()));
    }
}
