package com.ixbevo.cs2minimap.client;

import com.ixbevo.cs2minimap.api.SiteMarker;
import com.ixbevo.cs2minimap.api.SiteZone;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

import org.joml.Matrix4f;

/**
 * The HUD minimap: a circular world-map view centred on the player.
 *
 *   - Detailed world-map texture ({@link WorldMapCache}), optionally rotating with the player.
 *   - Site zone outlines and site letters from {@link ClientState#sites}, limited to the
 *     current dimension and each site's range.
 *   - Death crosses, enemies, teammates and the player's own marker. With icon clamping on,
 *     markers out of view stick to the frame edge with a direction arrow; otherwise they are hidden.
 */
public final class MinimapRenderer implements IGuiOverlay {

    public static final float BASE_RADIUS = 40f;

    /** Projects a world point into HUD-pixel offsets from the centre; scratch lent by caller. */
    private static final class View {
        /**
         * Basis of the view: (rx,rz) is the world direction drawn to the right and (ux,uz) the one
         * drawn up, both unit length; ppb is HUD pixels per world block.
         */
        double px, pz, rx, rz, ux, uz; float ppb;

        /**
         * Screen y is negated because HUD y grows downward. In fixed mode a point 2 blocks north
         * of the player (dz = -2) gives out[1] = -2 * ppb, above the centre.
         */
        void project(double wx, double wz, float[] out) {
            double dx = wx - px, dz = wz - pz;
            out[0] = (float) ((dx * rx + dz * rz) * ppb);
            out[1] = (float) (-(dx * ux + dz * uz) * ppb);
        }

        /** World yaw -> unit HUD direction in the view's frame (y flipped). */
        void direction(float yawDeg, float[] out) {
            double r = Math.toRadians(yawDeg);
            // Forward vector for a yaw: yaw 0 faces +z and yaw 90 faces -x.
            double fx = -Math.sin(r), fz = Math.cos(r);
            double a = fx * rx + fz * rz, b = fx * ux + fz * uz;
            double len = Math.sqrt(a * a + b * b);
            // A direction with no component in the view plane falls back to pointing straight up,
            // so callers never get a zero vector.
            if (len < 1.0E-6) { out[0] = 0; out[1] = -1; }
            else { out[0] = (float) (a / len); out[1] = (float) (-b / len); }
        }
    }

    private static final int ENEMY_RGB = 0xE63232;
    private static final int WHITE = 0xFFFFFF;

    private final float[] tmp = new float[2];
    /**
     * Grown on demand, never shrunk; reused across frames for site-zone line segments.
     */
    private float[] segBuf = new float[256];
    private final float[] tmp2 = new float[2];

    @Override
    public void render(ForgeGui gui, GuiGraphics g, float pt, int sw, int sh) {
        Minecraft mc = Minecraft.m_91087_();
        if (!MinimapConfig.ENABLED.get() || mc.f_91066_.f_92062_) return;
        LocalPlayer self = mc.f_91074_;
        ClientLevel level = mc.f_91073_;
        if (self == null || level == null || !WorldMapCache.isReady()) return;
        ClientState.frame();

        Window win = mc.m_91268_();
        double guiScale = win.m_85449_();
        float H = win.m_85442_(), W = win.m_85441_();
        // At 1440 pixels tall u = 1.333, so a 14 px 1080p offset becomes about 18.7 px.
        float u = H / 1080f; // every hardcoded 1080p pixel -> screen-relative px

        // SIZE is a percentage of screen height: at 1080 px and SIZE 20 the diameter is 216 px and
        // R = 108.
        float diameter = H * MinimapConfig.SIZE.get() / 100f;
        float R = diameter / 2f;
        float margin = H * 0.03f;
        Corner corner = MinimapConfig.CORNER.get();
        boolean right = corner == Corner.TOP_RIGHT || corner == Corner.BOTTOM_RIGHT;
        boolean bottom = corner == Corner.BOTTOM_LEFT || corner == Corner.BOTTOM_RIGHT;
        float cx = right ? (W - margin - R) : (margin + R);
        float cy = bottom ? (H - margin - R) : (margin + R);

        Vec3 pos = self.m_20318_(pt);
        float yaw = self.m_5675_(pt);

        double zoom = MinimapConfig.ZOOM.get();
        View v = new View();
        // The view radius covers BASE_RADIUS / zoom blocks. With R = 108 and zoom 1 that is 40
        // blocks, so ppb = 2.7; zoom 2 halves the blocks and doubles ppb.
        v.px = pos.f_82479_; v.pz = pos.f_82481_; v.ppb = (float) (R / (BASE_RADIUS / zoom));
        boolean rotate = MinimapConfig.ROTATE.get();
        if (rotate) {
            double r = Math.toRadians(yaw);
            double s = Math.sin(r), c = Math.cos(r);
            // Forward (-sin, cos) becomes screen-up, and right is forward turned clockwise. At yaw
            // 0, up is +z and right is -x.
            v.rx = -c; v.rz = -s; v.ux = -s; v.uz = c; // map rotates with the player
        } else {
            v.rx = 1; v.rz = 0; v.ux = 0; v.uz = -1;   // identity: north-up fixed
        }

        PoseStack ps = g.m_280168_();
        ps.m_85836_();
        // Undoes the GUI scale so every coordinate below is in the same pixel units as W and H.
        // The matching pop is the last statement of render.
        ps.m_85841_((float) (1.0 / guiScale), (float) (1.0 / guiScale), 1f);
        Matrix4f m = ps.m_85850_().m_252922_();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // Icon size scales with the panel diameter, with a 4px minimum.
        float iconR = Math.max(4f, diameter * 0.026f);
        long now = Util.m_137550_();
        float opacity = MinimapConfig.OPACITY.get() / 100f;

        // 1) dark base + detailed world-map texture clipped to the circle.
        DrawUtil.fillCircle(m, cx, cy, R, DrawUtil.argb(0x161B26, Math.min(1f, opacity * 0.7f)), 96);
        drawMap(m, cx, cy, R, v, opacity);

        // Dark vignette fading in towards the rim.
        DrawUtil.gradRing(m, cx, cy, R * 0.74f, R, DrawUtil.argb(0x10141E, 0f), DrawUtil.argb(0x10141E, 0.62f * Math.min(1f, opacity + 0.15f)), 96);

        // 2) Site zone outlines, clipped to a circle just inside the border.
        boolean showSites = MinimapConfig.SHOW_SITES.get();
        String levelId = level.m_46472_().m_135782_().toString();
        if (showSites) {
            float rin = R - Math.max(2f, 3f * u);
            float th = Math.max(2f, 2.2f * u);
            // Culling radius in blocks: 1.5 times the view radius. At zoom 1 that is 60 blocks.
            double visible = BASE_RADIUS / zoom * 1.5; // skip faint polygons far past the view edge
            for (SiteMarker s : ClientState.sites) {
                SiteZone z = s.zone();
                if (z == null || z.isEmpty() || !s.dimension().equals(levelId)) continue;   // no zone or not this dimension
                if (s.distanceTo(pos.f_82479_, pos.f_82481_) > s.range()) continue;          // outside our range -> not drawn
                // Gap along x from the player to the zone bounds, or 0 when the player is within
                // them. The +1 makes the max block count as a full block wide.
                double cxz = Math.max(Math.max(z.boundsMinX() - pos.f_82479_, pos.f_82479_ - (z.boundsMaxX() + 1)), 0.0);
                double czz = Math.max(Math.max(z.boundsMinZ() - pos.f_82481_, pos.f_82481_ - (z.boundsMaxZ() + 1)), 0.0);
                if (Math.hypot(cxz, czz) > visible) continue; // nearest point of the bounds is well past the view edge
                int[] e = z.edges();
                int count = 0;
                // Each edge uses 4 ints and yields at most 4 floats, so e.length floats always fit
                // every clipped segment.
                if (segBuf.length < e.length) segBuf = new float[e.length];
                // Edges are stored flat as x0,z0,x1,z1 quadruples; a trailing partial group is
                // ignored.
                for (int i = 0; i + 3 < e.length; i += 4) {
                    v.project(e[i], e[i + 1], tmp);
                    v.project(e[i + 2], e[i + 3], tmp2);
                    count = clipInto(segBuf, count, cx, cy, tmp[0], tmp[1], tmp2[0], tmp2[1], rin);
                }
                DrawUtil.lineBatch(m, segBuf, count, th, DrawUtil.argb(s.zoneRgb(), 0.95f));
            }
        }

        // 4) outer shadow, border ring, gloss arc and compass ticks.
        DrawUtil.gradRing(m, cx, cy, R, R + Math.max(2f, 3.2f * u), DrawUtil.argb(0x0A0D14, 0.55f), DrawUtil.argb(0x0A0D14, 0f), 96);
        DrawUtil.ring(m, cx, cy, R, Math.max(1.5f, 1.6f * u), DrawUtil.argb(WHITE, 0.58f), 96);
        DrawUtil.glossArc(m, cx, cy, R - Math.max(1.5f, 1.6f * u) - Math.max(2f, 2.4f * u), R - Math.max(1.5f, 1.6f * u), Math.toRadians(195), Math.toRadians(285), WHITE, 0.30f, 32);
        // N marker: in rotate mode it orbits to where "geographic north" lies on screen
        // (projected point - center); in fixed mode north is therefore always up.
        v.project(pos.f_82479_, pos.f_82481_ - 1.0, tmp);
        float nx = tmp[0], ny = tmp[1];
        float nl = (float) Math.hypot(nx, ny);
        if (nl > 0.0001f) {
            nx /= nl; ny /= nl;
            for (int k = 0; k < 4; k++) {
                // k = 0 is north; each next k turns the unit vector by 90 degrees to give the
                // other three ticks. Only north is longer and fully opaque.
                float dx = k == 0 ? nx : k == 1 ? -ny : k == 2 ? -nx : ny;
                float dy = k == 0 ? ny : k == 1 ? nx : k == 2 ? -ny : -nx;
                float len = (k == 0 ? 5.5f : 3.2f) * u;
                float ro = R - Math.max(1.5f, 1.6f * u) * 0.5f;
                DrawUtil.line(m, cx + dx * ro, cy + dy * ro, cx + dx * (ro - len), cy + dy * (ro - len),
                        Math.max(1.5f, 1.5f * u), DrawUtil.argb(WHITE, k == 0 ? 1f : 0.5f));
            }
        }

        // 5) markers: with clamping on, markers out of view stick to the frame with an
        // arrow; with it off they are hidden.
        boolean clamp = MinimapConfig.CLAMP_ICONS.get();
        // Clamped markers stop short of the rim. Their edge arrow sits 1.7 icon radii further out
        // and must stay inside the frame.
        float lim = R - iconR * 2.3f;

        // Misc/site letters.
        if (showSites) {
            Font font = mc.f_91062_;
            for (SiteMarker s : ClientState.sites) {
                // Dimension + per-site range gate: out of sight -> no marker and no edge arrow.
                if (!s.dimension().equals(levelId) || s.distanceTo(pos.f_82479_, pos.f_82481_) > s.range()) continue;
                v.project(s.pos().m_123341_() + 0.5, s.pos().m_123343_() + 0.5, tmp);
                float sx = tmp[0], sy = tmp[1];
                float d = (float) Math.hypot(sx, sy);
                // Letters use their own edge, 14 px at 1080p inside the rim, rather than lim.
                float edge = R - 14f * u;
                boolean off = d > edge;
                float odx = 0, ody = 0;
                if (off) {
                    if (!clamp) continue;
                    // Keeps the outward unit direction for the arrow, then pulls the letter back
                    // onto the edge circle.
                    odx = sx / d; ody = sy / d; sx *= edge / d; sy *= edge / d;
                }
                float scale = 2.3f * u;
                float lh = font.f_92710_ * scale;
                if (off) DrawUtil.arrow(m, cx + sx + odx * lh * 0.62f, cy + sy + ody * lh * 0.62f, odx, ody, 3.4f * u, DrawUtil.argb(s.letterRgb(), 0.9f));
                Component letter = Component.m_237113_(s.letter()).m_130940_(ChatFormatting.BOLD);
                ps.m_85836_();
                ps.m_252880_(cx + sx, cy + sy, 0);
                ps.m_85841_(scale, scale, 1f);
                g.m_280614_(font, letter, -font.m_92852_(letter) / 2, -font.f_92710_ / 2, 0xFF000000 | s.letterRgb(), true);
                ps.m_85849_();
            }
        }

        // 6a) death crosses with an appear pop and ping ring, fading out at the end of their lifetime.
        if (MinimapConfig.SHOW_DEATHS.get()) {
            long life = (long) (MinimapConfig.DEATH_SECONDS.get() * 1000d);
            for (ClientState.Death d : ClientState.DEATHS) {
                long age = now - d.startMs;
                float a = 1f;
                // Alpha ramps from 1 to 0 over the last 600 ms of the lifetime. Once age passes
                // life it stays at 0.
                if (life - age < 600) a = Math.max(0f, (life - age) / 600f); // fade last 0.6s
                v.project(d.x, d.z, tmp);
                if (!place(tmp, lim, clamp)) continue;
                // Starts at 1.45x size and shrinks linearly to 1x by 260 ms.
                float pop = age < 260 ? 1f + 0.45f * (1f - age / 260f) : 1f; // little appear-pop
                float size = iconR * 0.95f * pop;
                float th = Math.max(2f, iconR * 0.5f);
                int col = DrawUtil.argb(0xE02020, a);
                float x = cx + tmp[0], y = cy + tmp[1];
                if (age < 650) { // expanding ring ping
                    // Over 650 ms the ring radius grows from 1.2 to 3.8 icon radii while its alpha
                    // falls to 0.
                    float t = age / 650f;
                    DrawUtil.ring(m, x, y, iconR * (1.2f + 2.6f * t), Math.max(1.2f, iconR * 0.22f), DrawUtil.argb(0xE02020, (1f - t) * 0.55f * a), 32);
                }
                DrawUtil.line(m, x - size, y - size, x + size, y + size, th, col);
                DrawUtil.line(m, x - size, y + size, x + size, y - size, th, col);
            }
        }

        // 6b) enemies (red, no label); ones no longer visible fade out over the linger time.
        if (ClientState.inTeam && MinimapConfig.SHOW_ENEMIES.get()) {
            int linger = MinimapConfig.ENEMY_LINGER_MS.get();
            for (var e : ClientState.SEEN.entrySet()) {
                ClientState.Seen s = e.getValue();
                double ex = s.x, ez = s.z;
                float a = 1f;
                if (s.visibleNow) {
                    // A currently visible enemy loaded in the level uses its interpolated
                    // position. Otherwise the last recorded one is used.
                    Player p = level.m_46003_(e.getKey());
                    if (p != null) { Vec3 pp = p.m_20318_(pt); ex = pp.f_82479_; ez = pp.f_82481_; }
                } else {
                    long age = now - s.lastSeenMs;
                    if (age > linger) continue;
                    // Linear fade over the linger time. The max(1, ...) keeps a linger of 0 from
                    // dividing by zero.
                    a = 1f - (float) age / Math.max(1, linger);
                }
                // Over the first 160 ms alpha rises from 0 and size from 0.65 to 1 icon radius.
                float in = Math.min(1f, (now - s.appearMs) / 160f); // quick scale-in pop
                a *= in;
                v.project(ex, ez, tmp);
                if (!place(tmp, lim, clamp)) continue;
                float x = cx + tmp[0], y = cy + tmp[1];
                marker(m, x, y, iconR * (0.65f + 0.35f * in), ENEMY_RGB, a, 0, 0, false);
                // Must follow the place call for this enemy, because edgeArrow reads the static
                // state that call just set.
                edgeArrow(m, x, y, iconR, ENEMY_RGB, a); // always an arrow when clamped
            }
        }

        // 6c) teammates, dimmed when far above or below the player.
        if (ClientState.inTeam) {
            for (ClientState.Mate mate : ClientState.MATES.values()) {
                double mx = mate.x, my = mate.y, mz = mate.z;
                float myaw = mate.yaw;
                // A teammate not loaded in this level falls back to the last position and yaw
                // stored in its Mate entry.
                Player p = level.m_46003_(mate.id);
                if (p != null) {
                    Vec3 pp = p.m_20318_(pt);
                    mx = pp.f_82479_; my = pp.f_82480_; mz = pp.f_82481_;
                    myaw = p.m_5675_(pt);
                }
                v.project(mx, mz, tmp);
                if (!place(tmp, lim, clamp)) continue;
                // Dimmed when more than 3.5 blocks above or below the player.
                float a = Math.abs(my - pos.f_82480_) > 3.5 ? 0.55f : 1f;
                float x = cx + tmp[0], y = cy + tmp[1];
                v.direction(myaw, tmp2);
                marker(m, x, y, iconR, mate.color, a, tmp2[0], tmp2[1], true);
                edgeArrow(m, x, y, iconR, mate.color, a); // clamped -> non-rotating direction arrow
            }
        }

        // 7) player at the centre with a direction arrow, tinted by their colour.
        v.direction(yaw, tmp2);
        marker(m, cx, cy, iconR, ClientState.selfColor, 1f, tmp2[0], tmp2[1], true);

        // 8) current site label below the map (above it at bottom corners).
        if (showSites && MinimapConfig.SHOW_SITE_LABEL.get()) {
            SiteMarker in = siteAround(level, pos, levelId);
            if (in != null) {
                float dir = bottom ? -1f : 1f; // below, or above the map at bottom corners
                float ty = cy + dir * (R + 18f * u);
                DrawUtil.arrow(m, cx, ty, 0, 1, 7f * u, DrawUtil.argb(WHITE, 0.95f));
                Font font = mc.f_91062_;
                Component label = Component.m_237110_("cs2minimap.site", in.letter()).m_130940_(ChatFormatting.BOLD);
                float scale = 1.9f * u;
                ps.m_85836_();
                ps.m_252880_(cx, ty + dir * 26f * u, 0);
                ps.m_85841_(scale, scale, 1f);
                g.m_280614_(font, label, -font.m_92852_(label) / 2, -font.f_92710_ / 2, 0xFFFFFFFF, true);
                ps.m_85849_();
            }
        }

        // Restores the render state changed at the start, so later overlays see blending off and
        // culling on.
        RenderSystem.enableCull();
        RenderSystem.disableBlend();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        ps.m_85849_();
    }

    /** Outcome of the last {@link #place} call, used by {@link #edgeArrow}. */
    private static float clampDx, clampDy;
    private static boolean clampedNow;

    private static void edgeArrow(Matrix4f m, float x, float y, float r, int rgb, float alpha) {
        if (!clampedNow) return;
        DrawUtil.arrow(m, x + clampDx * r * 1.7f, y + clampDy * r * 1.7f, clampDx, clampDy, r * 0.85f, DrawUtil.argb(rgb, alpha * 0.9f));
    }

    /** Returns true if the offset (cx,cy-centered) should be drawn, clamping it to lim when clamp is on.
     *  Records the clamped direction for {@link #edgeArrow}. */
    private static boolean place(float[] o, float lim, boolean clamp) {
        float d = (float) Math.hypot(o[0], o[1]);
        // Reset first, so a marker drawn unclamped never reuses an arrow direction from the marker
        // before it.
        clampedNow = false;
        if (d <= lim) return true;
        if (!clamp) return false;
        clampedNow = true;
        clampDx = o[0] / d; clampDy = o[1] / d;
        // Scales the offset onto the lim circle while keeping its direction.
        o[0] *= lim / d; o[1] *= lim / d;
        return true;
    }

    /** Marker: soft glow + small (optionally directed) white arrow + disk. */
    private static void marker(Matrix4f m, float x, float y, float r, int rgb, float alpha, float dirX, float dirY, boolean arrow) {
        DrawUtil.fillCircle(m, x, y, r * 1.2f, DrawUtil.argb(0x06080D, 0.2f * alpha), 40);
        if (arrow) {
            // Base half-width 0.85 r. The tip is 1.5 r out along the direction and the base 0.2 r,
            // so the tip sticks out past the disk.
            float px = -dirY, py = dirX; // perpendicular
            float tx = x + dirX * r * 1.5f, ty = y + dirY * r * 1.5f;
            float bx = x + dirX * r * 0.2f, by = y + dirY * r * 0.2f;
            DrawUtil.triangle(m, tx, ty, bx + px * r * 0.85f, by + py * r * 0.85f, bx - px * r * 0.85f, by - py * r * 0.85f, DrawUtil.argb(WHITE, alpha));
        }
        DrawUtil.fillCircle(m, x, y, r, DrawUtil.argb(rgb, alpha), 24);
    }

    /** Nearest non-hostage site the player is in: inside its zone, or, for sites without a zone,
     *  within the configured horizontal block range of the marker and 12 blocks vertically. */
    private static SiteMarker siteAround(ClientLevel level, Vec3 pos, String levelId) {
        // Half-side, in blocks, of the square used for sites without a zone.
        double fallback = MinimapConfig.SITE_ZONE.get();
        SiteMarker best = null;
        double bestD = Double.MAX_VALUE;
        for (SiteMarker s : ClientState.sites) {
            if (s.isHostage() || !s.dimension().equals(levelId)) continue;
            boolean inside;
            double d;
            if (s.zone() != null && !s.zone().isEmpty()) {
                inside = s.zone().contains(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                d = Math.hypot(pos.f_82479_ - s.zone().centerX(), pos.f_82481_ - s.zone().centerZ());
            } else {
                double dx = Math.abs(pos.f_82479_ - (s.pos().m_123341_() + 0.5));
                double dz = Math.abs(pos.f_82481_ - (s.pos().m_123343_() + 0.5));
                // Square around the marker horizontally, limited vertically.
                inside = dx <= fallback && dz <= fallback && Math.abs(pos.f_82480_ - s.pos().m_123342_()) <= 12;
                // Squared distance is enough to rank sites that have no zone.
                d = dx * dx + dz * dz;
            }
            if (inside && d < bestD) { bestD = d; best = s; }
        }
        return best;
    }

    /**
     * Appends the part of segment (x0,y0)-(x1,y1) inside the circle of radius rin (circle
     * centred at cx,cy) to buf[n..]; returns the new count. Segments that do not fit in buf are dropped.
     */
    private static int clipInto(float[] buf, int n, float cx, float cy, float x0, float y0, float x1, float y1, float rin) {
        float dx = x1 - x0, dy = y1 - y0;
        float a = dx * dx + dy * dy;
        // A zero-length segment would make a zero and the roots undefined.
        if (a < 1.0e-6f) return n;
        float b = 2f * (x0 * dx + y0 * dy);
        // Solves |p0 + t*d|^2 = rin^2 for t. The roots t0 and t1, clamped to the segment's 0..1
        // range, bound the part inside the circle.
        float c = x0 * x0 + y0 * y0 - rin * rin; // offsets are relative to the centre
        float disc = b * b - 4f * a * c;
        // No real roots, or a single touching point, means the line never passes through the
        // circle's inside.
        if (disc <= 0f) return n;
        float sq = (float) Math.sqrt(disc);
        float t0 = Math.max(0f, (-b - sq) / (2f * a));
        float t1 = Math.min(1f, (-b + sq) / (2f * a));
        // Empty after clamping means the segment lies wholly inside the line but outside the
        // circle.
        if (t0 >= t1 || n + 4 > buf.length) return n;
        buf[n++] = cx + x0 + dx * t0; buf[n++] = cy + y0 + dy * t0;
        buf[n++] = cx + x0 + dx * t1; buf[n++] = cy + y0 + dy * t1;
        return n;
    }

    /** Detailed world map as a textured triangle fan centred on the player, in the view's orientation. */
    private static void drawMap(Matrix4f m, float cx, float cy, float R, View v, float opacity) {
        int seg = 96;
        float n = WorldMapCache.N;
        // One UV transform for the whole fan: the centre vertex samples the player's position
        // and each rim vertex is offset by its world-block displacement from the player.
        double baseU = (v.px / n) % 1, baseV = (v.pz / n) % 1;
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, WorldMapCache.textureId());
        BufferBuilder b = Tesselator.m_85913_().m_85915_();
        b.m_166779_(VertexFormat.Mode.TRIANGLE_FAN, DefaultVertexFormat.f_85819_);
        b.m_252986_(m, cx, cy, 0).m_7421_((float) baseU, (float) baseV).m_85950_(1, 1, 1, opacity).m_5752_();
        // Runs to i == seg so the last rim vertex repeats the first one and closes the fan.
        for (int i = 0; i <= seg; i++) {
            double a = Math.PI * 2 * i / seg;
            float sx = (float) Math.cos(a) * R, sy = (float) Math.sin(a) * R;
            // Reverses project: a screen offset is turned back into world blocks. The basis is
            // orthonormal, so the inverse is its transpose.
            double aa = sx / v.ppb, bb = -sy / v.ppb;   // fan axes: right, screen-up
            double dx = v.rx * aa + v.ux * bb;          // -> player-relative world blocks
            double dz = v.rz * aa + v.uz * bb;
            b.m_252986_(m, cx + sx, cy + sy, 0).m_7421_((float) (baseU + dx / n), (float) (baseV + dz / n)).m_85950_(1, 1, 1, opacity).m_5752_();
        }
        BufferUploader.m_231202_(b.m_231175_());
    }
}
