// Stand-in for Minecraft 1.20.1's BlockPosArgument (x y z, each absolute or ~relative), so this project runs here without the game.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

public class BlockPosArgument implements ArgumentType<BlockPosArgument.Coordinates> {
    public static final SimpleCommandExceptionType ERROR_NOT_COMPLETE = new SimpleCommandExceptionType(Component.m_237113_("Incomplete (expected 3 coordinates)"));

    public record Coordinates(boolean[] relative, int[] values) {
        BlockPos resolve(Vec3 origin) {
            double[] o = { origin.f_82479_, origin.f_82480_, origin.f_82481_ };
            int[] r = new int[3];
            for (int i = 0; i < 3; i++) r[i] = relative[i] ? (int) Math.floor(o[i]) + values[i] : values[i];
            return new BlockPos(r[0], r[1], r[2]);
        }
    }

    public static BlockPosArgument m_118239_() { return new BlockPosArgument(); }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        boolean[] rel = new boolean[3];
        int[] v = new int[3];
        int start = reader.getCursor();
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') {
                    reader.setCursor(start);
                    throw ERROR_NOT_COMPLETE.createWithContext(reader);
                }
                reader.skip();
            }
            // Only absolute and ~ forms are read; ^ local coordinates, which the game accepts,
            // fail as a bad integer here.
            if (reader.canRead() && reader.peek() == '~') {
                reader.skip();
                rel[i] = true;
                v[i] = reader.canRead() && reader.peek() != ' ' ? reader.readInt() : 0;
            } else v[i] = reader.readInt();
        }
        return new Coordinates(rel, v);
    }

    public static BlockPos m_264582_(CommandContext<CommandSourceStack> ctx, String name) {
        return ctx.getArgument(name, Coordinates.class).resolve(ctx.getSource().m_81371_());
    }
}
