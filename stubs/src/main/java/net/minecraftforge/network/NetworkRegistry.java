// Stand-in for Forge's NetworkRegistry, so this project runs here without the game.
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    public static final String ABSENT = "ABSENT \uD83E\uDD14";
    public static final String ACCEPTVANILLA = "ALLOWVANILLA \uD83D\uDC93\uD83D\uDC93\uD83D\uDC93";
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
                                                 Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        // one JVM holds both sides: the client and the server speak the same version, which both must accept
        String v = version.get();
        if (!clientAccepts.test(v) || !serverAccepts.test(v))
            throw new IllegalStateException("Channel " + name + " refuses its own protocol version " + v);
        SimpleChannel ch = new SimpleChannel(name);
        CHANNELS.put(name, ch);
        return ch;
    }

    public static Predicate<String> acceptMissingOr(String version) {
        return v -> version.equals(v) || ABSENT.equals(v) || ACCEPTVANILLA.equals(v);
    }
}
