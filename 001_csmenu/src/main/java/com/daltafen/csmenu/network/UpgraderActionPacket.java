/*
 * Lets the client drive the upgrader through server commands. A single action code is sent, and on
 * the server thread it is turned into a command string that is run for the sending player. Codes
 * other than the three constants are ignored.
 */
package com.daltafen.csmenu.network;

import com.daltafen.csmenu.server.CsKnifeData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Holds only the action code, so encode and decode each move a single value.
 */
public class UpgraderActionPacket {

    public static final int OPEN = 0;
    public static final int WITHDRAW_ONE = 1;
    public static final int WITHDRAW_ALL = 2;

    private final int action;

    public UpgraderActionPacket(int action) {
        this.action = action;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(action);
    }

    public static UpgraderActionPacket decode(FriendlyByteBuf buf) {
        return new UpgraderActionPacket(buf.m_130242_());
    }

    /** Runs the matching command as the player, then resends the data after a withdraw. */
    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer p = ctx.get().getSender();
            // Returns early when there is no sender, or when m_20194_ gives null, since the
            // command call below goes through that result.
            if (p == null || p.m_20194_() == null) return;
            // Maps each code to a fixed command. For example, action 2 runs "coins withdraw all"
            // and then resends data, while action 0 runs "upgrade" with no resend.
            String command = switch (action) {
                case OPEN -> "upgrade";
                case WITHDRAW_ONE -> "coins withdraw 1";
                case WITHDRAW_ALL -> "coins withdraw all";
                default -> null;
            };
            if (command == null) return;
            p.m_20194_().m_129892_().m_230957_(p.m_20203_(), command);
            // After a withdraw, push the fresh data to the client.
            if (action != OPEN) CsKnifeData.sendData(p);
        });
        ctx.get().setPacketHandled(true);
    }
}
