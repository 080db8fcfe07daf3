// Stand-in for Minecraft 1.20.1's SoundManager: knows the events of every sounds.json on the class path, records and prints what plays, plays no audio, so this project runs here without the game.
package net.minecraft.client.sounds;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

import standin.Classpath;
import standin.Launcher;

public class SoundManager {
    /** The vanilla sound events this project plays (the game's own sounds.json is not here). */
    private static final List<String> VANILLA = List.of("ui.button.click", "entity.experience_orb.pickup", "entity.player.levelup",
            "block.note_block.pling", "entity.firework_rocket.launch", "ui.toast.in", "block.stone.step", "block.grass.step",
            "block.wood.step", "block.sand.step", "music.menu", "music.game",
            "block.amethyst_block.chime", "block.note_block.hat", "block.note_block.chime", "block.note_block.bell", "block.note_block.bass", "ui.loom.select_pattern");
    /** A sound without audio lasts this many ticks here, unless it loops, ticks itself or is stopped. */
    public static final int SOUND_TICKS = 40;

    private final Map<ResourceLocation, WeighedSoundEvents> events = new HashMap<>();
    private final Map<SoundInstance, Integer> playing = new HashMap<>();
    private final List<SoundInstance> history = new ArrayList<>();

    public SoundManager() {
        for (String v : VANILLA) events.put(new ResourceLocation(v), new WeighedSoundEvents(new ResourceLocation(v), List.of()));
        for (String path : Classpath.list("assets/")) {
            String[] parts = path.split("/");
            if (parts.length != 3 || !parts[2].equals("sounds.json")) continue;
            for (var url : Classpath.resources(path)) {
                try (Reader r = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(r).getAsJsonObject().entrySet()) {
                        List<String> files = new ArrayList<>();
                        JsonObject o = e.getValue().getAsJsonObject();
                        if (o.has("sounds")) for (JsonElement s : o.getAsJsonArray("sounds"))
                            files.add(s.isJsonObject() ? s.getAsJsonObject().get("name").getAsString() : s.getAsString());
                        ResourceLocation id = new ResourceLocation(parts[1], e.getKey());
                        // A later file's entry replaces an earlier one; the game adds to it unless
                        // the entry sets replace.
                        events.put(id, new WeighedSoundEvents(id, files));
                    }
                } catch (Exception e) {
                    // A malformed file fails construction here; the game logs it and skips that
                    // file.
                    throw new IllegalStateException("Bad sounds.json " + url, e);
                }
            }
        }
    }

    @Nullable
    public WeighedSoundEvents m_120384_(ResourceLocation id) { return events.get(id); }

    /** Posts PlaySoundEvent (listeners may replace or drop the sound), then records and prints it. */
    public void m_120367_(SoundInstance sound) {
        PlaySoundEvent ev = new PlaySoundEvent(this, sound);
        MinecraftForge.EVENT_BUS.post(ev);
        SoundInstance s = ev.getSound();
        if (s == null) return;
        s.m_6775_(this);
        if (m_120384_(s.m_7904_()) == null) {
            Launcher.current().print("[sound] unknown sound event " + s.m_7904_());
            return;
        }
        playing.put(s, 0);
        history.add(s);
        Launcher.current().print("[sound] " + s.m_7904_() + " " + String.format(java.util.Locale.ROOT, "%.2f", s.m_7769_()));
    }

    public boolean m_120403_(SoundInstance s) { return playing.containsKey(s); }

    public void m_120399_(SoundInstance s) { playing.remove(s); }

    public void stop(@Nullable ResourceLocation id, @Nullable net.minecraft.sounds.SoundSource source) {
        playing.keySet().removeIf(s -> (id == null || s.m_7904_().equals(id)) && (source == null || s.m_8070_() == source));
    }

    /** One client tick: tickable sounds tick, finished ones end. */
    public void tick() {
        for (SoundInstance s : new ArrayList<>(playing.keySet())) {
            if (s instanceof TickableSoundInstance t) {
                t.m_7788_();
                if (t.m_7801_()) playing.remove(s);
            } else if (!s.m_7775_()) {
                int age = playing.merge(s, 1, Integer::sum);
                if (age > SOUND_TICKS) playing.remove(s);
            }
        }
    }

    public List<SoundInstance> history() { return history; }

    public List<SoundInstance> active() { return new ArrayList<>(playing.keySet()); }
}
