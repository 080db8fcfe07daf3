package com.daltafen.csmenu.server;

import com.daltafen.csmenu.network.CsNetwork;

import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import standin.Launcher;

/** What the csmenu server tests share: boot, the chat a player sees, the last packet, a packet from the client. */
final class Cs {
    private Cs() {}

    /**
     * Console output is dropped; each run call returns the lines the tests read.
     */
    static Launcher boot(Path dir) { return Launcher.start(dir, "Player", new PrintStream(PrintStream.nullOutputStream())); }

    /** The chat and action-bar lines the console lines printed. */
    static List<String> chat(Launcher l, String... lines) {
        List<String> out = new ArrayList<>();
        // Keeps only chat and action-bar lines, in the order the commands ran.
        for (String s : lines) l.run(s).stream().filter(x -> x.startsWith("[chat") || x.startsWith("[actionbar")).forEach(out::add);
        return out;
    }

    static <T> T last(Launcher l, Class<T> type, String player) {
        List<T> s = l.network().sent(type, player);
        // null when the player got no packet of that type.
        return s.isEmpty() ? null : s.get(s.size() - 1);
    }

    /** The client sends the packet as the menu does; a tick delivers it. */
    static List<String> send(Launcher l, Object msg) {
        // Sent from whichever player the client currently is. Nothing reaches the server until the
        // tick.
        CsNetwork.CHANNEL.sendToServer(msg);
        return l.run("tick 1");
    }
}
