package com.ixbevo.cs2minimap.client;

import com.ixbevo.cs2minimap.api.SiteZone;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.Arrays;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;

/**
 * Maintains the top-down map texture: a fixed 256x256 wrapping texture where
 * block X/Z map to pixels by floorMod(coord, 256), so texels never shift as
 * the player moves. Each tick a budget of columns around the player is
 * re-scanned and written into the NativeImage.
 */
public final class WorldMapCache {

    /** Map image side in pixels == window size in blocks (block X → pixel mod 256). */
    public static final int N = 256;
    public static final ResourceLocation TEXTURE_ID = new ResourceLocation("cs2minimap", "world_map");

    /** Block kinds stored per pixel (same addressing as the texture). */
    private static final byte K_VOID = 0;   // nothing found in the probe range
    private static final byte K_WALL = 1;   // solid without a standable top
    private static final byte K_FLOOR = 2;  // air-capped standing surface
    private static final byte K_WATER = 3;  // fluid floor
    private static final byte K_UNKNOWN = -1; // not scanned yet
    /** Probe up to this many blocks above the reference Y... */
    private static final int UP = 3;
    /** ...and up to this many blocks below. */
    private static final int DOWN = 6;

    /** Void backdrop for pixels with nothing found. */
    private static final int[] VOID_RGB = {22, 27, 38};
    private static final int[] WATER_SHALLOW = {104, 190, 245};
    private static final int[] WATER_DEEP = {38, 108, 214};
    private static final byte[] KIND = new byte[N * N];

    // Reference Y the map is built at: the player's own level, held steady
    // while airborne and updated once grounded or after a long time in the air.
    private static int refY = 0;
    private static boolean refInit = false;
    private static int airTicks = 0;
    /** Remaining ticks with a raised column budget. */
    private static int burst = 0;

    private static DynamicTexture texture;
    private static ClientLevel lastLevel;
    private static int cursor = 0;
    private static int tickCounter = 0;
    private static boolean dirty = false;

    // Bomb-site zone cells for the current dimension (cell key -> RGB tint).
    private static java.util.Map<Long, Integer> zoneMap = null;
    private static int seenZonesVersion = -1;

    // Chunk cache for consecutive updateColumn calls in the same chunk.
    private static ChunkAccess cachedChunk;
    /**
     * MIN_VALUE never equals a real chunk coordinate (x >> 4 bottoms out at -2^27), so the first
     * call after a reset always loads a chunk.
     */
    private static int cachedCx = Integer.MIN_VALUE;
    private static int cachedCz = Integer.MIN_VALUE;

    /**
     * One shared position for every probe, so updateColumn must not run on several threads at
     * once.
     */
    private static final BlockPos.MutableBlockPos MP = new BlockPos.MutableBlockPos();

    private WorldMapCache() {
    }

    private static int abgr(int[] c) {
        return abgr(c[0], c[1], c[2]);
    }

    private static int abgr(int r, int g, int b) {
        // Packs into the NativeImage layout: alpha in the top byte, then blue, green, red.
        // VOID_RGB (22, 27, 38) becomes 0xFF261B16. Channels must already be 0..255, or they spill
        // into the neighbouring byte.
        return (255 << 24) | (b << 16) | (g << 8) | r;
    }

    public static boolean isReady() {
        return texture != null;
    }

    public static int textureId() {
        // Only valid once isReady() is true; before the first tick texture is null.
        return texture.m_117963_();
    }

    /** Forget the level so the next tick() rebuilds. */
    public static void reset() {
        // Clearing lastLevel sends the next tick through the level-change branch, which also
        // resets the cursor.
        lastLevel = null;
        refInit = false; // next reference Y is taken from the player's position
        cachedChunk = null;
        cachedCz = Integer.MIN_VALUE;
        cachedCx = Integer.MIN_VALUE;
        if (texture != null) {
            fill(abgr(VOID_RGB));
        }
    }

    private static void ensureTexture(Minecraft mc) {
        if (texture != null) return;
        texture = new DynamicTexture(N, N, false);
        mc.m_91097_().m_118495_(TEXTURE_ID, texture);
        fill(abgr(VOID_RGB));
        applyParams();
    }

    private static void fill(int color) {
        // Kinds are reset together with the pixels, so edge shading never reads kinds from an old
        // level.
        java.util.Arrays.fill(KIND, K_UNKNOWN);
        NativeImage img = texture.m_117991_();
        if (img == null) return;
        for (int y = 0; y < N; y++) {
            for (int x = 0; x < N; x++) {
                img.m_84988_(x, y, color);
            }
        }
        dirty = true;
    }

    private static void applyParams() {
        texture.m_117966_();
        // Linear filter, no mipmaps; REPEAT wrap so UVs can range past [0,1]
        // across the seam instead of clamping.
        texture.m_117960_(true, false);
        com.mojang.blaze3d.platform.GlStateManager._texParameter(
                org.lwjgl.opengl.GL11.GL_TEXTURE_2D, org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_S,
                org.lwjgl.opengl.GL11.GL_REPEAT);
        com.mojang.blaze3d.platform.GlStateManager._texParameter(
                org.lwjgl.opengl.GL11.GL_TEXTURE_2D, org.lwjgl.opengl.GL11.GL_TEXTURE_WRAP_T,
                org.lwjgl.opengl.GL11.GL_REPEAT);
    }

    /** Called once per client tick. */
    public static void tick(Minecraft mc) {
        ClientLevel level = mc.f_91073_;
        LocalPlayer player = mc.f_91074_;
        if (level == null || player == null) return;

        ensureTexture(mc);

        if (level != lastLevel) {
            lastLevel = level;
            cachedChunk = null;
            cachedCx = Integer.MIN_VALUE;
            cachedCz = Integer.MIN_VALUE;
            cursor = 0;
            refInit = false; // re-anchor to the player's level
            fill(abgr(VOID_RGB));
        }

        // A dimension with no zone entry leaves zoneMap null, which skips tinting.
        zoneMap = ClientState.zoneCells.get(level.m_46472_().m_135782_().toString());
        if (ClientState.zonesVersion != seenZonesVersion) {
            seenZonesVersion = ClientState.zonesVersion;
            burst = Math.max(burst, 4); // repaint quickly with the new zone colors
        }

        int px = Mth.m_14107_(player.m_20185_());
        int pz = Mth.m_14107_(player.m_20189_());

        updateRef(player);
        int py = refY;
        // scan radius follows the zoom level: zoomed out shows more blocks
        int radius = Mth.m_14045_((int) Math.ceil(MinimapRenderer.BASE_RADIUS / MinimapConfig.ZOOM.get()) + 4, 24, 120);

        // Every other tick, refresh the area right around the player.
        if ((tickCounter++ & 1) == 0) {
            // 41 * 41 = 1681 columns every other tick, on top of the round-robin budget.
            int ir = 20;
            for (int dz = -ir; dz <= ir; dz++) {
                for (int dx = -ir; dx <= ir; dx++) {
                    updateColumn(level, px + dx, py, pz + dz);
                }
            }
        }
        // round-robin budget through the whole scan square
        int w = radius * 2 + 1;
        int total = w * w;
        // At the largest radius, 120, the square is 241 * 241 = 58081 columns. That takes about 10
        // ticks per full pass at 6000, or about 5 during a burst.
        int budget = Math.min(total, burst > 0 ? 14000 : 6000);
        if (burst > 0) burst--;
        // The radius can shrink between ticks (zoom change), leaving cursor past the smaller
        // square, so it restarts at 0.
        if (cursor >= total) cursor = 0;
        for (int i = 0; i < budget; i++) {
            int k = cursor + i;
            // budget never exceeds total, so k stays below 2*total and one subtraction is enough
            // to wrap it.
            if (k >= total) k -= total;
            updateColumn(level, px - radius + (k % w), py, pz - radius + (k / w));
        }
        cursor = (cursor + budget) % total;

        if (dirty) {
            texture.m_117985_();
            applyParams(); // re-assert wrap + filter on the handle we just uploaded to
            dirty = false;
        }
    }

    /** Updates the reference Y: taken immediately when grounded (or on
     *  ladders, in water, flying or riding), otherwise only after more than
     *  30 ticks in the air. */
    private static void updateRef(LocalPlayer p) {
        int cand = Mth.m_14107_(p.m_20186_() + 0.5);
        boolean grounded = p.m_20096_() || p.m_20069_() || p.m_150110_().f_35935_
                || p.m_6147_() || p.m_20159_();
        // Counts consecutive airborne ticks. The reference Y follows an airborne player only from
        // the 31st such tick.
        airTicks = grounded ? 0 : airTicks + 1;
        if (!refInit) {
            refInit = true;
            refY = cand;
            return;
        }
        if ((grounded || airTicks > 30) && cand != refY) {
            // A change of two or more blocks repaints the area at the higher budget for 4 ticks.
            if (java.lang.Math.abs(cand - refY) >= 2) burst = 4; // larger level change
            refY = cand;
        }
    }

    private static int mix(int a, int b, float t) {
        return Math.round(a + (b - a) * t);
    }

    /** Floor palette: a desaturated, darkened version of the floor's map
     *  color, lifted by a cool undertone. */
    private static int[] floorColor(int rgb, float shade) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // Example: gray 0x808080 has lum 128 and stays gray after desaturation. It comes out as
        // roughly (121, 124, 132), with blue lifted most.
        float lum = 0.30f * r + 0.59f * g + 0.11f * b;
        float sat = 0.68f; // pull toward gray
        float rr = lum + (r - lum) * sat;
        float gg = lum + (g - lum) * sat;
        float bb = lum + (b - lum) * sat;
        float k = 0.74f * shade; // dim + the height shading from updateColumn
        rr = rr * k * 0.86f + 9.8f + 30.0f;
        gg = gg * k * 0.86f + 10.92f + 32.0f;
        bb = bb * k * 0.86f + 12.88f + 38.0f;
        return new int[]{clamp(rr), clamp(gg), clamp(bb)};
    }

    /** Wall palette: the void color lifted by a faint trace of the block color. */
    private static int[] wallColor(int rgb) {
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        return new int[]{
                clamp(VOID_RGB[0] + 8 + r * 0.20f),
                clamp(VOID_RGB[1] + 10 + g * 0.20f),
                clamp(VOID_RGB[2] + 14 + b * 0.22f),
        };
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : (v > 255 ? 255 : (int) v);
    }

    private static void updateColumn(ClientLevel level, int x, int ref, int z) {
        int cx = x >> 4;
        int cz = z >> 4;
        if (cx != cachedCx || cz != cachedCz) {
            cachedCx = cx;
            cachedCz = cz;
            cachedChunk = level.m_7726_().m_7587_(cx, cz, ChunkStatus.f_62326_, false);
        }
        // Columns in unavailable chunks keep their previous pixel and kind.
        if (cachedChunk == null) return;

        // The +2 lets the scan see the two blocks above the highest accepted top: a solid at ref+2
        // gives a top at ref+3 (dh = UP), with ref+3 and ref+4 checked. Likewise bottom =
        // ref-DOWN-1 admits a top at exactly ref-DOWN.
        int top = Math.min(ref + UP + 2, level.m_151558_() - 1);
        int bottom = Math.max(ref - DOWN - 1, level.m_141937_());
        int airAbove = 2; // start air-rich so the first solid block counts as a top
        int fluidRun = 0;
        boolean anySolid = false;
        int topColor = 0x707070;
        // Best standable top (solid with two non-solid blocks above) within
        // the probe band, closest to the reference Y.
        int bestTop = Integer.MIN_VALUE;
        int bestColor = 0x808080;
        int bestDepth = 0;
        float bestScore = Float.MAX_VALUE;

        for (int y = top; y >= bottom; y--) {
            MP.m_122178_(x, y, z);
            BlockState s = cachedChunk.m_8055_(MP);
            boolean solid = s.m_280555_() && !s.m_204336_(BlockTags.f_13035_);
            if (solid) {
                // The first solid from the top is kept for wall colouring when no standable top is
                // found.
                if (!anySolid) topColor = s.m_284242_(cachedChunk, MP).f_283871_;
                anySolid = true;
                if (airAbove >= 2) {
                    int t = y + 1;
                    int dh = t - ref;
                    if (dh <= UP && dh >= -DOWN) {
                        // level (dh=0) is ideal; a top above costs half a
                        // block more than one the same distance below.
                        // Once a top at or below the reference is found,
                        // nothing deeper can be closer, so the scan stops.
                        float score = dh > 0 ? dh + 0.5f : -dh;
                        if (score < bestScore) {
                            bestScore = score;
                            bestTop = t;
                            // fluidRun only counts the unbroken fluid run directly above this top.
                            // Any non-fluid gap resets it, so water separated by air does not
                            // count as depth.
                            bestDepth = fluidRun;
                            bestColor = s.m_284242_(cachedChunk, MP).f_283871_;
                        }
                        if (dh <= 0) break;
                    }
                }
                airAbove = 0;
                fluidRun = 0;
            } else {
                airAbove++;
                fluidRun = s.m_60819_().m_76178_() ? 0 : fluidRun + 1;
            }
        }

        // floorMod keeps negative coordinates in range, so x = -1 lands on column 255. This index
        // matches the pixel written at the end of this method and the lookups in
        // isOpen/isBlocking.
        int idx = Math.floorMod(z, N) * N + Math.floorMod(x, N);

        int[] c;
        byte kind;
        if (bestTop != Integer.MIN_VALUE) {
            int dh = bestTop - ref;
            // Higher floors slightly brighter, lower floors darker.
            float shade = dh >= 0 ? 1.0f + 0.04f * dh : java.lang.Math.max(0.5f, 1.0f + 0.09f * dh);
            c = floorColor(bestColor, shade);
            kind = K_FLOOR;

            if (bestDepth > 0) {
                // Depth 1 gives t = 0 (shallow colour), depth 3 gives 0.5, and depth 5 or more
                // gives fully deep.
                float t = bestDepth >= 5 ? 1f : (bestDepth - 1) / 4f;
                int[] w = {
                        mix(WATER_SHALLOW[0], WATER_DEEP[0], t),
                        mix(WATER_SHALLOW[1], WATER_DEEP[1], t),
                        mix(WATER_SHALLOW[2], WATER_DEEP[2], t)
                };
                c = new int[]{
                        mix((int) (c[0] * 0.7f), w[0], 0.8f),
                        mix((int) (c[1] * 0.7f), w[1], 0.8f),
                        mix((int) (c[2] * 0.7f), w[2], 0.8f),
                };
                kind = K_WATER;
            } else {
                // Shade floor pixels next to walls: stronger on the upper-left
                // side, lighter on the lower-right side.
                float k = 1.0f;
                // Neighbours are read from KIND as left by earlier scans. K_UNKNOWN is neither
                // blocking nor open, so unscanned neighbours add no shading. This pixel's own kind
                // is written only after these checks.
                if (isBlocking(x, z - 1) || isBlocking(x - 1, z)) k = 0.74f;
                else if (isBlocking(x + 1, z) || isBlocking(x, z + 1)) k = 0.90f;
                if (k < 1.0f) {
                    // Blue is dimmed slightly less than red and green so shaded floor keeps its
                    // cool tint.
                    c = new int[]{(int) (c[0] * k), (int) (c[1] * k), (int) (c[2] * (k + 0.02f))};
                }
            }
        } else if (anySolid) {
            c = wallColor(topColor);
            kind = K_WALL;

            // A wall facing open space below or to the right gets a lit edge.
            if (isOpen(x, z + 1) || isOpen(x + 1, z)) {
                c = new int[]{clamp(c[0] * 1.35f + 14), clamp(c[1] * 1.35f + 16), clamp(c[2] * 1.30f + 20)};
            }
        } else {
            // Nothing solid anywhere in the probe range.
            c = VOID_RGB;
            kind = K_VOID;
        }

        // Bomb-site zone cells get a tint of the zone color.
        if (zoneMap != null) {
            Integer zc = zoneMap.get(com.ixbevo.cs2minimap.api.SiteZone.cellKey(x, z));
            if (zc != null) {
                int zr = (zc >> 16) & 0xFF;
                int zg = (zc >> 8) & 0xFF;
                int zb = zc & 0xFF;
                // Moves the pixel 42 % of the way toward the zone colour.
                c = new int[]{mix(c[0], zr, 0.42f), mix(c[1], zg, 0.42f), mix(c[2], zb, 0.42f)};
            }
        }

        // KIND is updated even when no image is available, so neighbour shading stays consistent.
        KIND[idx] = kind;
        NativeImage img = texture.m_117991_();
        if (img != null) {
            img.m_84988_(Math.floorMod(x, N), Math.floorMod(z, N), abgr(c));
            dirty = true;
        }
    }

    private static boolean touchesWall(int x, int z) {
        return isBlocking(x - 1, z) || isBlocking(x + 1, z) || isBlocking(x, z - 1) || isBlocking(x, z + 1);
    }

    private static boolean isOpen(int x, int z) {
        byte k = KIND[Math.floorMod(z, N) * N + Math.floorMod(x, N)];
        return k == K_FLOOR || k == K_WATER;
    }

    private static boolean isBlocking(int x, int z) {
        byte k = KIND[Math.floorMod(z, N) * N + Math.floorMod(x, N)];
        return k == K_WALL || k == K_VOID;
    }
}
