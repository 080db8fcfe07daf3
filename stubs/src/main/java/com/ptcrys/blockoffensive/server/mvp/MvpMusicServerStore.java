// Stand-in for BlockOffensive's MvpMusicServerStore: the MVP music files players uploaded (none are uploaded here), so this project runs here without the mod.
package com.ptcrys.blockoffensive.server.mvp;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class MvpMusicServerStore {
    private static final Set<UUID> UPLOADED = new HashSet<>();

    public static boolean hasMusic(UUID player) { return UPLOADED.contains(player); }
}
