/*
 * Shows one player's profile, keyed by the UUID given at construction, and asks the server for it
 * with RequestProfilePacket when the screen opens. Each draw pass reads the latest
 * ProfileDataPacket from CsClientData.profiles and asks again once more than 10 s have passed
 * since the last request. Until data arrives, only the background and a loading or "none" message
 * are drawn. With data, the left area shows the shadow, the 3D model and the weapon caption, and
 * the right panel is laid out top to bottom by a running y offset. skinTex, slim and skinKey are
 * shared between the model and the avatar, so resolveSkin runs before either is drawn. A
 * left-button drag left of the panel rotates the model through yaw.
 */
package com.daltafen.csmenu.client.screen;

import com.daltafen.csmenu.client.CsClientData;
import com.daltafen.csmenu.client.CsLang;
import com.daltafen.csmenu.client.CsMenuBackground;
import com.daltafen.csmenu.client.CsServiceIcons;
import com.daltafen.csmenu.client.SoundUtil;
import com.daltafen.csmenu.client.render.CsCharacterRenderer;
import com.daltafen.csmenu.data.CsKnifeCatalog;
import com.daltafen.csmenu.data.CsMenuLook;
import com.daltafen.csmenu.data.CsMusicCatalog;
import com.daltafen.csmenu.data.CsPlayerColors;
import com.daltafen.csmenu.data.CsServiceInfo;
import com.daltafen.csmenu.data.CsSkinCatalog;
import com.daltafen.csmenu.data.CsSkinLookup;
import com.daltafen.csmenu.network.CsNetwork;
import com.daltafen.csmenu.network.ProfileDataPacket;
import com.daltafen.csmenu.network.RequestProfilePacket;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;
import com.mojang.authlib.properties.Property;
import com.mojang.logging.LogUtils;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;

/**
 * Профиль игрока. Слева — 3D-персонаж с подписью оружия и скина, справа — панель
 * со статусом, рангом и статистикой. Данные приходят с сервера пакетом {@link ProfileDataPacket}
 * и берутся из {@link CsClientData}; запрос повторяется раз в 10 секунд.
 */
public class CsProfileScreen extends CsBaseScreen {

    private static final Logger LOGGER = LogUtils.getLogger();
    /** Шрифт ранговых иконок. */
    private static final ResourceLocation RANK_FONT = new ResourceLocation("kubejs", "ranks");
    /** Высота глифа рангового шрифта — по ней масштабируется иконка. */
    private static final float RANK_GLYPH_H = 10f;
    /** Если рендер модели упал — больше не пытаемся (не спамим лог каждый кадр). */
    private static boolean renderFailed = false;
    /**
     * Used as the panel width: panelX puts the panel's left edge PW + 24 in from the right edge,
     * and renderPanel fills PW across.
     */
    private static final int PW = 300;
    /**
     * Inner margin of the panel; content width is PW - 2*PAD = 272.
     */
    private static final int PAD = 14;
    /**
     * Height of the customize button, which sits PAD above the panel bottom.
     */
    private static final int BTN_H = 28;

    private static final int TEXT_MUTED = 0xFF9A9DA4;
    private static final int ONLINE_DOT = 0xFF2FA84F;

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /**
     * Key into CsClientData.profiles, payload of every request, and the value isMe compares with
     * the local player.
     */
    private final UUID id;
    /**
     * May be null, in which case closing opens a new CsMainMenuScreen instead.
     */
    private final Screen parent;

    /**
     * Rotation handed to the character renderer; only drags change it and it is not wrapped or
     * clamped.
     */
    private float yaw;
    /**
     * Set only by a left press below BAR_H and left of the panel, and cleared by any left release.
     */
    private boolean dragging;
    /**
     * openedAt drives the 4 s switch from "loading" to "none"; lastRequest drives the 10 s
     * re-request.
     */
    private long openedAt, lastRequest;

    // Скин для аватара и 3D-модели: свой — с LocalPlayer, онлайн-игрока — из PlayerInfo,
    // оффлайн — через SkinManager по UUID и текстуре из пакета. Оффлайн-скин кэшируется
    // по текстуре, чтобы не грузить его каждый кадр.
    private String skinKey = "";
    /**
     * Null until the first resolveSkin call; the offline branch always leaves it non-null through
     * the default-skin fallback.
     */
    private ResourceLocation skinTex;
    private boolean slim;

    public CsProfileScreen(UUID id, Screen parent) {
        super(Component.m_237113_("CS Menu"), -1);
        this.id = id;
        this.parent = parent;
    }

    /**
     * False when there is no local player, so own-profile features disappear outside a world.
     */
    private boolean isMe() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(id);
    }

    /**
     * With a scaled width of 820, the panel starts at 820 - 300 - 24 = 496; panelY and panelBottom
     * are fixed insets.
     */
    private int panelX() { return f_96543_ - PW - 24; }
    private int panelY() { return 60; }
    private int panelBottom() { return f_96544_ - 16; }

    @Override
    protected void m_7856_() {
        // Must run first: it resets f_96543_ and f_96544_, which panelX and panelBottom read when
        // placing the customize button.
        applyScale();
        openedAt = System.currentTimeMillis();
        m_169413_();
        addTabs();
        // The back button goes through m_7379_, the same path as Esc, so both lead to the parent
        // or the main menu.
        m_142416_(new CsIconButton(16, 58, 40, 30, CsIconButton.Icon.BACK, CsLang.t("tag.back"), false, b -> {
            SoundUtil.play("cs2lootbox:buttonclick");
            m_7379_();
        }));
        // На своём профиле — кнопка кастомизации; чужие профили только для просмотра.
        if (isMe()) {
            // Spans the panel's inner width and is bottom-aligned: its top is panelBottom - 14 -
            // 28.
            m_142416_(new CsActionButton(panelX() + PAD, panelBottom() - PAD - BTN_H,
                    PW - PAD * 2, BTN_H, Component.m_237113_(CsLang.t("card.btn.customize")), false,
                    () -> true, b -> {
                SoundUtil.play("cs2lootbox:buttonclick");
                // This screen is passed as the customize screen's parent.
                Minecraft.m_91087_().m_91152_(new CsCustomizeScreen(this));
            }));
        }
        // Also stamps lastRequest, so the first draw pass does not send a second request right
        // away.
        requestData();
    }

    private void requestData() {
        lastRequest = System.currentTimeMillis();
        CsNetwork.CHANNEL.sendToServer(new RequestProfilePacket(id));
    }

    /**
     * Определяет текстуру скина и модель (slim/classic). Если скин получить не удалось,
     * берётся стандартный скин по UUID.
     */
    private void resolveSkin(ProfileDataPacket p) {
        // Three sources in order: the local player, the tab-list entry of an online player, then a
        // texture decoded from the packet's tex string. Only the last is cached.
        Minecraft mc = Minecraft.m_91087_();
        // Свой скин — прямо с LocalPlayer.
        if (isMe() && mc.f_91074_ != null) {
            skinTex = mc.f_91074_.m_108560_();
            slim = "slim".equals(mc.f_91074_.m_108564_());
            return;
        }
        ClientPacketListener conn = mc.m_91403_();
        PlayerInfo info = conn != null ? conn.m_104949_(id) : null;
        if (info != null) {
            skinTex = info.m_105337_();
            slim = "slim".equals(info.m_105336_());
            // Marks the cache as taken by the online path, so a later offline lookup never matches
            // a stale key and loads again.
            skinKey = "online";
            return;
        }
        // The cache key contains the texture string: the same texture with a loaded skinTex
        // returns at once, so the skin manager runs once per texture instead of every frame.
        String key = "off|" + p.tex;
        if (key.equals(skinKey) && skinTex != null) return;
        skinKey = key;
        // Cleared before loading so that any failure below falls through to the default skin.
        skinTex = null;
        // An empty texture string skips loading and goes straight to the UUID default.
        if (!p.tex.isEmpty()) {
            try {
                var skins = mc.m_91109_();
                GameProfile gp = new GameProfile(id, p.name);
                gp.getProperties().put("textures",
                    new Property("textures", p.tex));
                Map<MinecraftProfileTexture.Type,
                        MinecraftProfileTexture> map = skins.m_118815_(gp);
                MinecraftProfileTexture skin = map.get(MinecraftProfileTexture.Type.SKIN);
                if (skin != null) {
                    skinTex = skins.m_118825_(skin, MinecraftProfileTexture.Type.SKIN);
                    slim = "slim".equals(skin.getMetadata("model"));
                }
            } catch (Throwable t) {
                LOGGER.warn("[csmenu] Не удалось получить скин игрока {}: {}", p.name, t.toString());
            }
        }
        // Reached when tex is empty, when no SKIN entry came back, or after an exception.
        if (skinTex == null) {
            skinTex = DefaultPlayerSkin.m_118627_(id);
            slim = "slim".equals(DefaultPlayerSkin.m_118629_(id));
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // Re-request throttle: a pass 10 001 ms after the last request sends a new one and resets
        // the timer.
        if (System.currentTimeMillis() - lastRequest > 10000) requestData();
        ProfileDataPacket p = CsClientData.profiles.get(id);
        // Maps the mouse to -1..1 on each axis for the background: mx = 0 gives -1, mx =
        // f_96543_/2 gives 0.
        float px = ((float) mx / f_96543_ - 0.5f) * 2f;
        float py = ((float) my / f_96544_ - 0.5f) * 2f;
        // Фон — панорама из данных профиля; пока данных нет, на своём профиле берётся своя.
        String pano = p != null ? p.pano : (isMe() ? CsClientData.myPano : "");
        boolean hasScene = CsMenuBackground.draw(g, f_96543_, f_96544_, px, py, pano);
        if (hasScene) {
            // Фото-маска стоит во весь экран — глушим её тёмным градиентом, иначе она спорит со статистикой.
            g.m_280024_(0, 0, f_96543_, f_96544_, 0x28000000, 0x70000000);
        } else {
            renderBody(g);
        }

        // Horizontal centre of the area left of the panel; the model's feet sit 56 above the
        // bottom edge.
        int cx = panelX() / 2;
        int feet = f_96544_ - 56;
        if (p != null) {
            drawShadow(g, cx, feet, 70, 10);
            renderCharacter(g, p, cx, feet);
            drawWeaponCaption(g, p, cx, feet + 14);
        }

        renderBar(g);
        // Панель и виджеты поднимаем по z, чтобы 3D-модель не рисовалась поверх них.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 300);
        renderPanel(g, p);
        g.m_280168_().m_85849_();
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 400);
        super.m_88315_(g, mx, my, partial);
        g.m_280168_().m_85849_();
    }

    /** 3D-персонаж по центру левой части экрана; {@code player} передаётся только на своём профиле. */
    private void renderCharacter(GuiGraphics g, ProfileDataPacket p, int cx, int feet) {
        // renderFailed is static and nothing here sets it back, so one failure disables the model
        // for every later profile screen.
        if (renderFailed) return;
        try {
            // Runs every frame: the own and online paths refresh each time, while the offline path
            // hits its cache.
            resolveSkin(p);
            LocalPlayer player = isMe() ? Minecraft.m_91087_().f_91074_ : null;
            CsCharacterRenderer.render(g, cx, feet, f_96544_ * 0.32f, yaw,
                CsMenuLook.normGun(p.gun), p.skin, skinTex, slim, player);
        } catch (Throwable t) {
            renderFailed = true;
            LOGGER.error("[csmenu] Не удалось отрисовать персонажа в профиле", t);
        }
    }

    /** Эллипс-тень под ногами. Затухание градиентом, чтобы не было резкой рамки с подложкой. */
    private void drawShadow(GuiGraphics g, int cx, int feet, int rx, int ry) {
        // Each row is one ellipse slice: t = 1 - (dy/ry)^2, half-width = rx*sqrt(t), alpha =
        // 112*t. With rx=70, ry=10, dy=5: t=0.75, half=60, alpha=84; the top and bottom rows have
        // zero width. ry must be positive.
        for (int dy = -ry; dy <= ry; dy++) {
            float t = 1f - (float) dy / ry * ((float) dy / ry);
            int half = (int) (rx * Math.sqrt(t));
            int a = (int) (112 * t);
            g.m_280509_(cx - half, feet + dy, cx + half, feet + dy + 1, a << 24);
        }
    }

    /** Подпись под персонажем: оружие и выбранный скин на полупрозрачной подложке. */
    private void drawWeaponCaption(GuiGraphics g, ProfileDataPacket p, int cx, int y) {
        // Nothing is drawn for an unknown gun; the skin lookup is skipped for an empty skin id.
        CsSkinCatalog.Gun gun = CsSkinCatalog.gun(CsMenuLook.normGun(p.gun));
        if (gun == null) return;
        CsSkinCatalog.Skin skin = p.skin.isEmpty() ? null : CsSkinLookup.skin(p.skin);
        String left = gun.label();
        String right = skin != null ? skin.name() : "";
        String sep = right.isEmpty() ? "" : "  |  ";
        int total = f_96547_.m_92895_(left) + f_96547_.m_92895_(sep) + f_96547_.m_92895_(right);
        // Centres the combined text, and the backdrop extends 8 px beyond it on each side.
        int x = cx - total / 2;
        g.m_280509_(x - 8, y - 4, x + total + 8, y + 12, 0x80000000);
        g.m_280056_(f_96547_, left, x, y, 0xFFFFFFFF, true);
        x += f_96547_.m_92895_(left);
        if (!right.isEmpty()) {
            g.m_280056_(f_96547_, sep, x, y, TEXT_MUTED, true);
            x += f_96547_.m_92895_(sep);
            // right is non-empty only when skin was found, so skin is non-null here.
            g.m_280056_(f_96547_, right, x, y, skin.color(), true);
        }
    }

    private void renderPanel(GuiGraphics g, ProfileDataPacket p) {
        int px = panelX(), py = panelY();
        // The 1-px-larger rectangle drawn first shows as a border around the fill.
        g.m_280509_(px - 1, py - 1, px + PW + 1, panelBottom() + 1, 0xFF3A3D44);
        g.m_280509_(px, py, px + PW, panelBottom(), 0xF0232529);

        if (p == null) {
            // Requests keep going from the draw pass even after the text switches to "none".
            boolean failed = System.currentTimeMillis() - openedAt > 4000;
            String msg = CsLang.t(failed ? "prof.none" : "lb.loading");
            g.m_280653_(f_96547_, Component.m_237113_(msg), px + PW / 2, (py + panelBottom()) / 2, TEXT_MUTED);
            return;
        }

        int x = px + PAD, w = PW - PAD * 2, y = py + PAD;

        int ring = CsPlayerColors.rgb(p.color);
        // Drawn only for a non-zero colour; OR-ing in full alpha makes it opaque, giving a 2-px
        // frame around the 36-px face.
        if (ring != 0) g.m_280509_(x - 2, y - 2, x + 38, y + 38, 0xFF000000 | ring);
        PlayerFaceRenderer.m_280354_(g, avatarTexture(p), x, y, 36);
        // Медаль сервиса — на углу аватара.
        CsServiceInfo svc = CsClientData.serviceOf(p.id);
        CsServiceIcons.drawBadge(g, svc.medal(), x, y, 36f);
        MutableComponent nameC = Component.m_237113_("");
        if (!p.tag.isEmpty()) {
            nameC.m_7220_(Component.m_237113_("[" + p.tag + "] ").m_130940_(ChatFormatting.GRAY));
        }
        nameC.m_7220_(Component.m_237113_(p.name).m_130940_(ChatFormatting.BOLD));
        // Уровень сервиса — справа; ник сжимается, чтобы поместиться до него.
        int svcW = 34;
        CsServiceIcons.drawLevel(g, svc.level(), x + w - svcW + 17, y + 18, 34f);
        float nameScale = 1.2f;
        // Space from after the avatar up to the level icon: 272 - 36 - 12 - 34 - 6 = 184. A name
        // 100 px wide keeps scale 1.2, while one 200 px wide shrinks to 0.92; max(1, …) avoids
        // dividing by zero for an empty name.
        float nameAvail = w - 36 - 12 - svcW - 6; // до иконки уровня
        float k = Math.min(nameScale, nameAvail / Math.max(1, f_96547_.m_92852_(nameC)));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x + 46, y + 4, 0);
        g.m_280168_().m_85841_(k, k, 1f);
        g.m_280614_(f_96547_, nameC, 0, 0, -1, false);
        g.m_280168_().m_85849_();
        drawStatus(g, p, x + 46, y + 24);
        y += 48;

        divider(g, x, y, w);
        y += 12;
        // Ранг: крупная иконка + имя + рейтинг/место.
        int idx = CsKnifeCatalog.rankIndex(p.points);
        float rankIconS = 52f;
        // The measured icon width decides where the rank text column starts (icon + 14 px).
        float iconW = rankIconWidth(idx, rankIconS);
        drawRankIcon(g, idx, x + iconW / 2f, y + rankIconS / 2f, rankIconS);
        int tx = x + Math.round(iconW) + 14, tw = x + w - tx;
        // Only the last rank drops the "/ next threshold" part and shows a full bar.
        boolean top = idx >= CsKnifeCatalog.RANKS.length - 1;
        g.m_280614_(f_96547_, Component.m_237113_(f_96547_.m_92834_(CsKnifeCatalog.rankName(idx), tw))
            .m_130940_(ChatFormatting.BOLD), tx, y + 2, -1, false);
        // Below the top rank the target is (idx + 1) * POINTS_PER_RANK, so rank index 2 shows
        // "points / 3×POINTS_PER_RANK".
        String points = top ? String.valueOf(p.points) : p.points + " / " + ((idx + 1) * CsKnifeCatalog.POINTS_PER_RANK);
        g.m_280056_(f_96547_, points + " ELO", tx, y + 16, TEXT_MUTED, false);
        drawBar(g, tx, y + 30, tw, 4, rankProgress(p.points));
        // A place of zero or less shows the no-place text in the muted colour.
        String place = p.place > 0 ? CsLang.t("prof.place", p.place) : CsLang.t("prof.noplace");
        g.m_280056_(f_96547_, f_96547_.m_92834_(place, tw), tx, y + 40, p.place > 0 ? -1 : TEXT_MUTED, false);
        y += (int) rankIconS + 12;

        divider(g, x, y, w);
        y += 12;
        // Two columns with an 8 px gap: (272 - 8) / 2 = 132 each; rows are 46 apart with 40-px
        // cards.
        int half = (w - 8) / 2;
        String dash = "—";
        String knives = p.hasStats ? p.knives + " / " + p.knivesTotal : dash;
        // An unknown kit id shows a dash, the same as missing stats.
        CsMusicCatalog.Kit mvp = CsMusicCatalog.byId(p.mvpKit);
        String mvpName = p.hasStats && mvp != null ? mvp.name() : dash;
        stat(g, x, y, half, CsLang.t("prof.stat.skins"), p.hasStats ? String.valueOf(p.skinsTotal) : dash);
        stat(g, x + half + 8, y, half, CsLang.t("prof.stat.unique"), p.hasStats ? String.valueOf(p.skinsUnique) : dash);
        stat(g, x, y + 46, half, CsLang.t("prof.stat.knives"), knives);
        stat(g, x + half + 8, y + 46, half, CsLang.t("prof.stat.music"), mvpName);
        y += 96;

        // Раритетность — четыре плашки.
        g.m_280614_(f_96547_, Component.m_237113_(CsLang.t("prof.rarity")).m_130940_(ChatFormatting.BOLD), x, y, TEXT_MUTED, false);
        y += 14;
        // Three 6-px gaps: (272 - 18) / 4 = 63, so the four tiles span 4*63 + 18 = 270.
        int bw = (w - 18) / 4;
        for (int r = 0; r < 4; r++) {
            int bx = x + r * (bw + 6);
            g.m_280509_(bx, y, bx + bw, y + 44, 0xFF2A2C31);
            g.m_280509_(bx, y, bx + bw, y + 3, CsMenuLook.RARITY_COLORS[r]);
            // With hasStats, rarity must hold at least four entries, because indexes 0..3 are
            // read.
            String v = p.hasStats ? String.valueOf(p.rarity[r]) : dash;
            MutableComponent vc = Component.m_237113_(v).m_130940_(ChatFormatting.BOLD);
            g.m_280614_(f_96547_, vc, bx + (bw - f_96547_.m_92852_(vc)) / 2, y + 12, -1, false);
            // Название редкости — уменьшенным шрифтом под числом.
            String rn = CsLang.t("prof.r" + r);
            drawSmallCentered(g, rn, bx + bw / 2f, y + 29, 0.75f, TEXT_MUTED);
        }

        y += 56;
        // The first-seen line appears only for a positive timestamp.
        if (p.firstSeen > 0) {
            g.m_280056_(f_96547_, CsLang.t("prof.since", fmt(p.firstSeen)), x, y, TEXT_MUTED, false);
        }
    }

    /** Текстура для аватара в шапке панели; если скин ещё не определён — определяет его. */
    private ResourceLocation avatarTexture(ProfileDataPacket p) {
        // Needed when renderFailed skips renderCharacter, since that is otherwise where the skin
        // is resolved before the panel is drawn.
        if (skinTex == null) resolveSkin(p);
        return skinTex;
    }

    /** Статус «Онлайн» (зелёная точка) или «Оффлайн · последний вход …». */
    private void drawStatus(GuiGraphics g, ProfileDataPacket p, int x, int y) {
        if (p.online) {
            g.m_280509_(x, y + 1, x + 7, y + 8, ONLINE_DOT);
            g.m_280056_(f_96547_, CsLang.t("prof.online"), x + 12, y, ONLINE_DOT, false);
        } else {
            // A positive lastSeen shows a date; otherwise a generic offline label.
            String s = p.lastSeen > 0
                ? CsLang.t("prof.lastseen", fmt(p.lastSeen))
                : CsLang.t("prof.offline");
            g.m_280056_(f_96547_, s, x, y, TEXT_MUTED, false);
        }
    }

    /**
     * Epoch milliseconds converted to a local date in the system time zone, with no time of day.
     */
    private static String fmt(long ms) {
        return DATE.format(Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate());
    }

    private void divider(GuiGraphics g, int x, int y, int w) { g.m_280509_(x, y, x + w, y + 1, 0xFF34363B); }

    /** Карточка статистики: подпись мелким шрифтом + крупное значение. */
    private void stat(GuiGraphics g, int x, int y, int w, String label, String value) {
        g.m_280509_(x, y, x + w, y + 40, 0xFF2A2C31);
        drawSmall(g, label, x + 8, y + 7, 0.85f, TEXT_MUTED);
        // Значение крупнее подписи, обрезается по ширине карточки.
        String v = f_96547_.m_92834_(value, Math.round((w - 16) / 1.3f));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x + 8, y + 21, 0);
        g.m_280168_().m_85841_(1.3f, 1.3f, 1f);
        g.m_280614_(f_96547_, Component.m_237113_(v).m_130940_(ChatFormatting.BOLD), 0, 0, -1, false);
        g.m_280168_().m_85849_();
    }

    /** Текст уменьшенным масштабом, от левого края (x, y). */
    private void drawSmall(GuiGraphics g, String s, float x, float y, float sc, int color) {
        // Translate, then scale, so the text is drawn at the local origin and x, y stay in
        // unscaled units.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(sc, sc, 1f);
        g.m_280056_(f_96547_, s, 0, 0, color, false);
        g.m_280168_().m_85849_();
    }

    private void drawSmallCentered(GuiGraphics g, String s, float cx, float y, float sc, int color) {
        // The width is multiplied by the scale so that centring uses the width as drawn.
        float w = f_96547_.m_92895_(s) * sc;
        drawSmall(g, s, cx - w / 2f, y, sc, color);
    }

    /** Ширина ранговой иконки высотой {@code size}px — по ширине глифа в том же шрифте, что рисуем. */
    private float rankIconWidth(int idx, float size) {
        // Builds the same component as drawRankIcon, so layout and drawing agree. At size 52, k =
        // 5.2, so a glyph 9 units wide takes 46.8 px.
        Component c = Component.m_237113_(CsKnifeCatalog.RANK_ICONS[idx]).m_130938_(s -> s.m_131150_(RANK_FONT));
        return f_96547_.m_92852_(c) * size / RANK_GLYPH_H;
    }

    /** Иконка ранга из шрифта {@code kubejs:ranks}. {@code size} — целевой размер в px. */
    private void drawRankIcon(GuiGraphics g, int idx, float cx, float cy, float size) {
        Component icon = Component.m_237113_(CsKnifeCatalog.RANK_ICONS[idx]).m_130938_(s -> s.m_131150_(RANK_FONT));
        float k = size / RANK_GLYPH_H; // высота глифа → целевой px
        float w = f_96547_.m_92852_(icon) * k;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx - w / 2f, cy, 0);
        g.m_280168_().m_85841_(k, k, 1f);
        // The -4 offset is in glyph units, so at size 52 it moves the icon up 20.8 px relative to
        // cy.
        g.m_280614_(f_96547_, icon, 0, -4, -1, false);
        g.m_280168_().m_85849_();
    }

    private static float rankProgress(int points) {
        // Below the top rank, progress is the remainder within the step; a negative total gives a
        // negative remainder, which drawBar clamps to zero.
        if (CsKnifeCatalog.rankIndex(points) >= CsKnifeCatalog.RANKS.length - 1) return 1f;
        return (points % CsKnifeCatalog.POINTS_PER_RANK) / (float) CsKnifeCatalog.POINTS_PER_RANK;
    }

    private void drawBar(GuiGraphics g, int x, int y, int w, int h, float frac) {
        g.m_280509_(x, y, x + w, y + h, 0xFF3A3D44);
        // The fraction is clamped to 0..1 and rounded: w=100, frac=0.456 gives 46 px, and a zero
        // width skips the fill.
        int fw = Math.round(w * Math.max(0f, Math.min(1f, frac)));
        if (fw > 0) g.m_280509_(x, y, x + fw, y + h, 0xFF5AB0E8);
    }

    // ── Ввод: табы сверху, перетаскивание — на всём поле левее панели ───────

    @Override
    public boolean m_6375_(double mx, double my, int btn) {
        // Tabs and buttons get the click first; only clicks they don't consume can start a drag.
        if (super.m_6375_(mx, my, btn)) return true;
        if (btn == 0 && my > BAR_H && mx < panelX()) { dragging = true; return true; }
        return false;
    }

    @Override
    public boolean m_6348_(double mx, double my, int btn) {
        // The release clears dragging wherever it happens and is still passed on to the base
        // class.
        if (btn == 0) dragging = false;
        return super.m_6348_(mx, my, btn);
    }

    @Override
    public boolean m_7979_(double mx, double my, int btn, double dx, double dy) {
        if (dragging && btn == 0) {
            // Dragging 100 px to the right lowers yaw by 85.
            yaw -= (float) (dx * 0.85);
            return true;
        }
        return super.m_7979_(mx, my, btn, dx, dy);
    }

    // Esc / кнопка «назад» — к родительскому экрану или в главное меню.
    @Override
    public void m_7379_() {
        // A null parent opens a fresh CsMainMenuScreen instead.
        Minecraft mc = Minecraft.m_91087_();
        mc.m_91152_(parent != null ? parent : new CsMainMenuScreen());
    }
}
