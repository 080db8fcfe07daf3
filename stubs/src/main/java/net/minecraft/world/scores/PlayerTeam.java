// Stand-in for Minecraft 1.20.1's PlayerTeam, so this project runs here without the game.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private ChatFormatting color = ChatFormatting.RESET;

    public PlayerTeam(String name) { this.name = name; }

    @Override
    public String m_5758_() { return name; }

    @Override
    public ChatFormatting m_7414_() { return color; }

    public void setColor(ChatFormatting c) { color = c; }

    @Override
    public Collection<String> m_6809_() { return players; }

    @Override
    public MutableComponent getFormattedName(Component n) {
        // There is no prefix or suffix here, unlike the game, which wraps the name in both.
        MutableComponent c = n.m_6881_();
        return color.isColor() ? c.m_130940_(color) : c;
    }
}
