// Part of the stand-in launcher: finds the mods on the class path and constructs them, as Forge's loader does.
package standin;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

final class ModLoader {
    private record Found(String modId, Class<?> modClass, Path root) {}

    private ModLoader() {}

    /** Every class-path root with META-INF/mods.toml whose @Mod class names one of its mod ids. */
    static List<ModContainer> load() {
        List<Found> found = new ArrayList<>();
        for (Path root : Classpath.roots("META-INF/mods.toml")) {
            List<String> ids = modIds(root);
            for (String name : Classpath.classNames(root)) {
                Class<?> c = peek(name);
                Mod mod = c == null ? null : c.getAnnotation(Mod.class);
                if (mod != null && ids.contains(mod.value())) found.add(new Found(mod.value(), c, root));
            }
        }
        // Mods are ordered by id alone, whereas Forge orders them by the dependencies declared in
        // mods.toml.
        found.sort(Comparator.comparing(Found::modId));
        // -Dstandin.without=a,b: those mods are left out, as if their jars were not installed
        found.removeIf(f -> Arrays.asList(System.getProperty("standin.without", "").split(",")).contains(f.modId));
        List<ModContainer> out = new ArrayList<>();
        // as in Forge, ModList knows every mod before the first one is constructed
        for (Found f : found) ModList.get().containers().put(f.modId, new ModContainer(f.modId));
        for (Found f : found) {
            ModContainer container = ModList.get().containers().get(f.modId);
            ModLoadingContext.get().setActiveContainer(container);
            try {
                container.setMod(f.modClass.getConstructor().newInstance());
                subscribe(container, f.root);
            } catch (ReflectiveOperationException e) {
                // A failing constructor stops loading at once, whereas Forge gathers loading
                // errors and reports them together.
                throw new IllegalStateException("Could not construct mod " + f.modId, e.getCause() != null ? e.getCause() : e);
            } finally {
                ModLoadingContext.get().setActiveContainer(null);
            }
            out.add(container);
        }
        return out;
    }

    /** Registers the root's @Mod.EventBusSubscriber classes of this mod on the bus they name, for this dist. */
    private static void subscribe(ModContainer container, Path root) {
        for (String name : Classpath.classNames(root)) {
            Class<?> c = peek(name);
            Mod.EventBusSubscriber sub = c == null ? null : c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null) continue;
            String modid = sub.modid().isEmpty() ? container.getModId() : sub.modid();
            if (!modid.equals(container.getModId()) || !Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? container.getEventBus() : MinecraftForge.EVENT_BUS).register(c);
        }
    }

    private static Class<?> peek(String name) {
        try {
            return Class.forName(name, false, Classpath.loader());
        } catch (ClassNotFoundException | LinkageError e) {
            return null;
        }
    }

    private static List<String> modIds(Path root) {
        List<String> ids = new ArrayList<>();
        try {
            URL url = root.toFile().isDirectory() ? root.resolve("META-INF/mods.toml").toUri().toURL()
                    : new URL("jar:" + root.toUri() + "!/META-INF/mods.toml");
            try (InputStream in = url.openStream()) {
                Config toml = new TomlParser().parse(in);
                List<UnmodifiableConfig> mods = toml.get("mods");
                if (mods != null) for (UnmodifiableConfig m : mods) ids.add(m.get("modId"));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad META-INF/mods.toml in " + root, e);
        }
        return ids;
    }

    /** Posts a fresh event to every mod bus, with that mod active. */
    static <E extends Event> List<E> postToMods(List<ModContainer> mods, java.util.function.Supplier<E> make) {
        List<E> events = new ArrayList<>();
        for (ModContainer m : mods) {
            ModLoadingContext.get().setActiveContainer(m);
            try {
                E e = make.get();
                m.getEventBus().post(e);
                events.add(e);
            } finally {
                ModLoadingContext.get().setActiveContainer(null);
            }
        }
        return events;
    }

}
