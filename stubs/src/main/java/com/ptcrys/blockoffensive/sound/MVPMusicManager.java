// Stand-in for BlockOffensive's MVPMusicManager: each player's MVP music and its name, so this project runs here without the mod.
package com.ptcrys.blockoffensive.sound;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

public class MVPMusicManager {
    private static final MVPMusicManager INSTANCE = new MVPMusicManager();
    private final Map<String, Music> musics = new HashMap<>();

    public record Music(ResourceLocation sound, String name) {}

    public static MVPMusicManager getInstance() { return INSTANCE; }

    public void addMvpMusic(String uuid, ResourceLocation sound, String name) { musics.put(uuid, new Music(sound, name)); }

    @Nullable
    public Music getMvpMusic(String uuid) { return musics.get(uuid); }

    public void clear() { musics.clear(); }
}
