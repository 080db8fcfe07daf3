package com.daltafen.csmenu.client;

import com.daltafen.csmenu.data.CsMenuLook;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.CubeMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;

/**
 * Фон главного меню — панорама-скайбокс.
 *
 * Источник — {@code assets/csmenu/textures/gui/panorama/panorama_0..5.png} (общая панорама) или
 * {@code textures/gui/panorama/<id>/panorama_0..5.png}: шесть граней куба, собираемых в {@link CubeMap}.
 *
 * Если граней нет (или скайбокс упал) — рисуется {@code menu_bg.png} как запасной вариант
 * (см. {@link #draw}).
 */
public final class CsMenuBackground {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Запасной вариант (показывается, если скайбокса нет). */
    private static final ResourceLocation TEXTURE =
            new ResourceLocation("csmenu", "textures/gui/menu_bg.png");

    /** Амплитуда покачивания камеры (синус по времени), в градусах. */
    private static final float SWAY_DEG = 2.5F;
    /** Период покачивания, секунды. */
    private static final float SWAY_PERIOD_SEC = 40.0F;

    /** Базовый поворот камеры по горизонтали. */
    private static final float PANORAMA_YAW = 0.0F;
    /** Базовый наклон камеры: 0 = горизонт в центре. */
    private static final float PANORAMA_PITCH = 0.0F;

    /** Каталог панорам: textures/gui/panorama/&lt;id&gt;/panorama_N.png (N=0..5). */
    private static final String PANO_DIR = "textures/gui/panorama/";
    /** Суффикс грани 0 — по нему ищутся доступные панорамы. */
    private static final String FACE0_SUFFIX = "/panorama_0.png";

    /** Кэш кубических карт по id ('' = общая панорама). */
    private static final Map<String, CubeMap> CUBES = new HashMap<>();
    /** id, чей скайбокс упал — больше не пытаемся. */
    private static final Set<String> BROKEN = new HashSet<>();
    /** Кэш размеров грани 0 каждой панорамы (для кропа в превью),
     *  {0,0} = грань не открылась. */
    private static final Map<String, int[]> FACE_SIZE = new HashMap<>();
    /** Доступные панорамы: null = ещё не сканировали; '' = общая панорама (если все 6 граней есть). */
    private static java.util.List<String> found = null;

    // Запасной вариант — размер menu_bg.png (читается один раз лениво).
    private static boolean probed = false;
    private static boolean present = false;
    private static int imgW, imgH;

    private CsMenuBackground() {}

    /**
     * Базовый путь граней кубической карты без {@code "_N.png"} — {@link CubeMap} подставляет
     * его сам. '' = общая панорама.
     */
    private static String basePath(String id) {
        return id.isEmpty() ? "textures/gui/panorama/panorama" : PANO_DIR + id + "/panorama";
    }

    /** Ресурс одной грани панорамы. id '' = общая панорама. */
    public static ResourceLocation face(String id, int i) {
        return new ResourceLocation("csmenu", basePath(id) + "_" + i + ".png");
    }

    /** Есть ли в ресурсах все 6 граней панорамы. */
    private static boolean hasAllFaces(ResourceManager rm, String id) {
        for (int i = 0; i < 6; i++) {
            if (rm.m_213713_(face(id, i)).isEmpty()) return false;
        }
        return true;
    }

    /** Все доступные панорамы ('' = общая панорама в начале, дальше остальные по алфавиту).
     *  Каждая проверяется на наличие всех 6 граней и валидность id. Результат кэшируется. */
    public static synchronized java.util.List<String> available() {
        if (found != null) return found;
        java.util.List<String> out = new java.util.ArrayList<>();
        try {
            ResourceManager rm = Minecraft.m_91087_().m_91098_();
            if (hasAllFaces(rm, "")) out.add("");
            java.util.List<String> ids = new java.util.ArrayList<>();
            for (ResourceLocation rl : rm.m_214159_("textures/gui/panorama",
                    r -> r.m_135827_().equals("csmenu")
                            && r.m_135815_().endsWith(FACE0_SUFFIX)).keySet()) {
                String p = rl.m_135815_();
                if (p.length() <= PANO_DIR.length() + FACE0_SUFFIX.length()) continue;
                String id = p.substring(PANO_DIR.length(), p.length() - FACE0_SUFFIX.length());
                if (!id.isEmpty() && CsMenuLook.validPano(id) && hasAllFaces(rm, id)) ids.add(id);
            }
            java.util.Collections.sort(ids);
            out.addAll(ids);
        } catch (Throwable e) {
            LOGGER.warn("[csmenu] Не удалось получить список панорам", e);
        }
        found = out;
        LOGGER.info("[csmenu] Панорамы меню: {}", out.isEmpty() ? "нет" : out.toString());
        return found;
    }

    /** Активная панорама: если такая найдена — она, иначе первая из доступных;
     *  '' — когда панорам нет вообще. */
    public static String resolve(String id) {
        java.util.List<String> all = available();
        if (all.contains(id)) return id;
        return all.isEmpty() ? "" : all.get(0);
    }

    /** Человеческое имя панорамы: ключ pano.&lt;id&gt; из lang, без него — читаемая форма id. */
    public static String displayName(String id) {
        if (id.isEmpty()) return CsLang.t("pano.default");
        String key = "pano." + id;
        String t = CsLang.t(key);
        if (!t.equals(key)) return t;
        StringBuilder sb = new StringBuilder();
        for (String part : id.replace('-', ' ').replace('_', ' ').split(" ")) {
            if (part.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(part.substring(0, 1).toUpperCase(java.util.Locale.ROOT)).append(part.substring(1));
        }
        return sb.toString();
    }

    /** CubeMap панорамы из кэша ('' = общая панорама), null если упала. */
    private static CubeMap cube(String id) {
        if (BROKEN.contains(id)) return null;
        CubeMap c = CUBES.get(id);
        if (c != null) return c;
        try {
            c = new CubeMap(new ResourceLocation("csmenu", basePath(id)));
            CUBES.put(id, c);
            return c;
        } catch (Throwable e) { // откат на запасной вариант навсегда — без повторных попыток
            LOGGER.warn("[csmenu] Не удалось подготовить панораму '{}'", id, e);
            BROKEN.add(id);
            return null;
        }
    }

    /* Размер menu_bg.png читается один раз, при первом обращении к запасному варианту. */
    private static void probe() {
        probed = true;
        try {
            ResourceManager rm = Minecraft.m_91087_().m_91098_();
            java.util.Optional<Resource> res = rm.m_213713_(TEXTURE);
            if (res.isEmpty()) return;
            try (InputStream in = res.get().m_215507_(); NativeImage img = NativeImage.m_85058_(in)) {
                imgW = img.m_84982_();
                imgH = img.m_85084_();
                present = imgW > 0 && imgH > 0;
            }
        } catch (Exception e) {
            LOGGER.warn("[csmenu] Не удалось прочитать menu_bg.png: {}", e.toString());
        }
    }

    /** Нарисовать фон текущей панорамой игрока. */
    public static boolean draw(GuiGraphics gfx, int w, int h, float px, float py) {
        return draw(gfx, w, h, px, py, CsClientData.myPano);
    }

    /** Нарисовать фон заданной панорамой без прозрачности. */
    public static boolean draw(GuiGraphics gfx, int w, int h, float px, float py, String pano) {
        return draw(gfx, w, h, px, py, pano, 1f);
    }

    /** Нарисовать фон заданной панорамой с альфой. Камера покачивается синусом
     *  (SWAY_DEG/SWAY_PERIOD_SEC) и поворачивается вслед за px/py. Если панорамы нет —
     *  рисуется menu_bg.png; false, если нет и его. */
    public static boolean draw(GuiGraphics gfx, int w, int h, float px, float py, String pano, float alpha) {
        String id = resolve(pano == null ? "" : pano);
        if (hasAny(id)) {
            CubeMap cm = cube(id);
            if (cm != null) {
                double t = System.nanoTime() / 1.0e9;
                float yaw = PANORAMA_YAW
                        + (float) Math.sin(t * 2.0 * Math.PI / SWAY_PERIOD_SEC) * SWAY_DEG
                        + px * 1.5F;
                try {
                    cm.m_108849_(Minecraft.m_91087_(), PANORAMA_PITCH + py * 0.8F, yaw, alpha);
                    return true;
                } catch (Throwable e) { // откат: упавшую карту больше не пробуем
                    LOGGER.error("[csmenu] Ошибка отрисовки панорамы '{}', отключаю её", id, e);
                    BROKEN.add(id);
                }
            }
        }
        if (!probed) probe();
        if (!present) return false;
        // покрыть весь экран с обрезкой краёв (cover); лёгкий параллакс по курсору
        float s = Math.max((float) w / imgW, (float) h / imgH) * 1.05F;
        int dw = (int) Math.ceil(imgW * s), dh = (int) Math.ceil(imgH * s);
        int x = (w - dw) / 2 - (int) (px * 10F);
        int y = (h - dh) / 2 - (int) (py * 6F);
        gfx.m_280246_(1F, 1F, 1F, alpha);
        gfx.m_280411_(TEXTURE, x, y, dw, dh, 0, 0, imgW, imgH, imgW, imgH);
        gfx.m_280246_(1F, 1F, 1F, 1F);
        return true;
    }

    private static boolean hasAny(String id) {
        return available().contains(id);
    }

    /** Превью панорамы: грань 0 с cover-кропом. */
    public static void drawPreview(GuiGraphics gfx, String id, int x, int y, int w, int h) {
        gfx.m_280509_(x, y, x + w, y + h, 0xFF15171A); // тёмная плашка под превью
        if (!available().contains(id)) return;
        int[] size = FACE_SIZE.computeIfAbsent(id, key -> {
            try {
                ResourceManager rm = Minecraft.m_91087_().m_91098_();
                java.util.Optional<Resource> res = rm.m_213713_(face(id, 0));
                if (res.isPresent()) {
                    try (InputStream in = res.get().m_215507_();
                         NativeImage img = NativeImage.m_85058_(in)) {
                        return new int[]{img.m_84982_(), img.m_85084_()};
                    }
                }
            } catch (Exception e) {
                LOGGER.warn("[csmenu] Не удалось прочитать грань панорамы '{}': {}", id, e.toString());
            }
            return new int[]{0, 0};
        });
        int tw = size[0], th = size[1];
        if (tw <= 0 || th <= 0) return;
        float k = Math.max((float) w / tw, (float) h / th);
        int sw = Math.min(tw, Math.round(w / k)), sh = Math.min(th, Math.round(h / k));
        int su = (tw - sw) / 2, sv = (th - sh) / 2;
        gfx.m_280411_(face(id, 0), x, y, w, h, su, sv, sw, sh, tw, th);
    }
}
