package com.daltafen.csmenu.client;

import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.scores.Team;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * HUD хоткеев следует командам CS: CT = синий, T = оранжевый.
 *
 * <p>Сначала команда берётся из мода FPSMatch (читаем через reflection,
 * чтобы CS2 Menu собирался без FPSMatch):
 * {@code FPSMClient.getGlobalData().getCurrentTeam()}. Если там ничего нет —
 * по имени scoreboard-команды игрока, затем по её цвету, иначе нейтральный.</p>
 */
@Mod.EventBusSubscriber(modid = "csmenu", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class CsTeamColor {

    private CsTeamColor() {
    }

    /**
     * These are 24-bit RGB values with no alpha byte.
     */
    public static final int CT = 0x8FD0FF; // синий
    public static final int T = 0xFFAE45;  // оранжевый
    public static final int NEUTRAL = 0xE8E8E8;

    // кэш reflection-доступа к FPSMatch (находим один раз)
    private static Method getData;     // FPSMClient.getGlobalData()
    private static Method getTeam;     // GlobalData.getCurrentTeam()
    private static boolean reflectionFailed;

    /** Имя текущей команды из FPSMatch или null, если его нет. */
    static String fpsmTeam() {
        // After any failure FPSMatch is not asked again this session. That includes an exception
        // thrown from inside getGlobalData or getCurrentTeam.
        if (reflectionFailed) return null;
        try {
            // The methods are looked up once. getCurrentTeam is taken from the declared return
            // type of getGlobalData.
            if (getData == null) {
                Class<?> client = Class.forName("com.ptcrys.fpsmatch.common.client.FPSMClient");
                getData = client.getMethod("getGlobalData");
                Class<?> data = getData.getReturnType();
                getTeam = data.getMethod("getCurrentTeam");
            }
            Object gd = getData.invoke(null);
            if (gd == null) return null;
            Object team = getTeam.invoke(gd);
            // A team value that is not a String counts as unknown.
            return team instanceof String s ? s : null;
        } catch (Throwable t) {
            reflectionFailed = true; // FPSMatch нет — больше не пытаемся
            return null;
        }
    }

    /** 1 = CT, 2 = T, 0 = неизвестно. */
    public static int kind() {
        // The order is FPSMatch, then the scoreboard team name, then the team colour. An FPSMatch
        // name that classifies as 0 still falls through to the scoreboard.
        int known = classify(fpsmTeam());
        if (known != 0) return known;
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) return 0;
        Team team = p.m_5647_();
        if (team == null) return 0;
        int byName = classify(team.m_5758_());
        if (byName != 0) return byName;
        // фолбэк на цвет команды
        ChatFormatting c = team.m_7414_();
        if (c == ChatFormatting.BLUE || c == ChatFormatting.DARK_BLUE || c == ChatFormatting.AQUA
                || c == ChatFormatting.DARK_AQUA) return 1;
        if (c == ChatFormatting.GOLD || c == ChatFormatting.RED || c == ChatFormatting.YELLOW
                || c == ChatFormatting.DARK_RED) return 2;
        return 0;
    }

    public static int rgb() {
        return switch (kind()) {
            case 1 -> CT;
            case 2 -> T;
            default -> NEUTRAL;
        };
    }

    /** "ct"/"cts"/"counter…" → 1 (CT), "t"/"ts"/"terror…" → 2 (T), иначе 0. */
    static int classify(String name) {
        if (name == null) return 0;
        String n = name.toLowerCase(Locale.ROOT);
        // разбиваем на слова: CT/T ловим по точному слову (иначе "t" зацепит пол-алфавита),
        // "counter"/"terror" ловим как префикс слова.
        String[] tok = n.split("[^a-z0-9]+");
        // All tokens are checked for CT before any are checked for T. That is why
        // "Counter-Terrorists" gives 1 even though "terrorists" matches T.
        for (String s : tok) if (s.equals("ct") || s.equals("cts") || s.startsWith("counter")) return 1;
        for (String s : tok) if (s.equals("t") || s.equals("ts") || s.startsWith("terror")) return 2;
        return 0;
    }

    // ---- диагностика: /csteam — что мод видит как команду (проверить CT/T) ----

    @SubscribeEvent
    public static void onClientCommands(RegisterClientCommandsEvent e) {
        // The /csteam command prints what each source reports, then the classification result and
        // every team on the client. It always returns 1.
        e.getDispatcher().register(Commands.m_82127_("csteam").executes(ctx -> {
            Minecraft mc = Minecraft.m_91087_();
            LocalPlayer p = mc.f_91074_;
            StringBuilder sb = new StringBuilder();
            if (p == null || mc.f_91073_ == null) {
                sb.append("csmenu: нет игрока");
            } else {
                Team sbTeam = p.m_5647_();
                sb.append("csmenu: команда FPSMatch = ").append(fpsmTeam())
                  .append(", scoreboard = ").append(sbTeam == null ? "нет"
                          : (sbTeam.m_5758_() + " цвет=" + sbTeam.m_7414_())).append(", HUD: ")
                  .append(switch (kind()) { case 1 -> "CT (синий)"; case 2 -> "T (оранжевый)"; default -> "не определено (серый)"; });
                // все scoreboard-команды на клиенте
                sb.append("\nвсе команды на клиенте:");
                var scoreboard = mc.f_91073_.m_6188_();
                for (var t : scoreboard.m_83491_()) {
                    sb.append("\n  ").append(t.m_5758_()).append(" цвет=").append(t.m_7414_())
                      .append(" игроков=").append(t.m_6809_().size());
                }
            }
            // The text is frozen into one string so the message supplier returns fixed content.
            String out = sb.toString();
            ctx.getSource().m_288197_(() -> Component.m_237113_(out), false);
            return 1;
        }));
    }
}
