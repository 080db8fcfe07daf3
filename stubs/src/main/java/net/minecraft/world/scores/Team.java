// Stand-in for Minecraft 1.20.1's scoreboard Team, so this project runs here without the game.
package net.minecraft.world.scores;

import java.util.Collection;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public abstract class Team {
    public abstract String m_5758_();

    public abstract ChatFormatting m_7414_();

    public abstract Collection<String> m_6809_();

    public abstract MutableComponent getFormattedName(Component name);
}
