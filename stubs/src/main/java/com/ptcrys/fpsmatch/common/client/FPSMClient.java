// Stand-in for FPSMatch's FPSMClient: what the client knows of its match (game type, team), so this project runs here without the mod.
package com.ptcrys.fpsmatch.common.client;

import javax.annotation.Nullable;

public class FPSMClient {
    private static final GlobalData DATA = new GlobalData();

    public static GlobalData getGlobalData() { return DATA; }

    public static class GlobalData {
        @Nullable private String gameType, team;

        /** Empty strings: in no map. */
        public void set(String gameType, String team) {
            this.gameType = gameType.isEmpty() ? null : gameType;
            this.team = team.isEmpty() ? null : team;
        }

        @Nullable
        public String getCurrentGameType() { return gameType; }

        @Nullable
        public String getCurrentTeam() { return team; }
    }
}
