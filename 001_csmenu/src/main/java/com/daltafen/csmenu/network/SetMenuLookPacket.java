/*
 * Sends the client's chosen panorama and gun to the server. handle stores them through
 * CsProfileStore.setLook for the sending player on the server thread.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.server.CsProfileStore;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S пакет: сохранить выбранную панораму и любимое оружие на сервере.
 */
public class SetMenuLookPacket {

    private final String pano;
    private final String gun;

    public SetMenuLookPacket(String pano, String gun) {
        this.pano = pano;
        this.gun = gun;
    }

    public void encode(FriendlyByteBuf buf) {
        // The same limits, 40 for pano and 64 for gun, appear in decode. ProfileDataPacket uses
        // these same limits for its pano and gun fields.
        buf.m_130072_(pano, 40);
        buf.m_130072_(gun, 64);
    }

    public static SetMenuLookPacket decode(FriendlyByteBuf buf) {
        return new SetMenuLookPacket(buf.m_130136_(40), buf.m_130136_(64));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer sender = ctx.get().getSender();
            if (sender != null) {
                CsProfileStore.setLook(sender, pano, gun);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
