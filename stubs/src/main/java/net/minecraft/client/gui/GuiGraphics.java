// Stand-in for Minecraft 1.20.1's GuiGraphics: draws into a Java2D image of the window's framebuffer; textures are blank placeholders unless their pixels are known, so this project runs here without the game.
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.Deque;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

public class GuiGraphics {
    private static boolean systemFontBroken;
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
    }

    public PoseStack m_280168_() { return pose; }

    public MultiBufferSource.BufferSource m_280091_() { return bufferSource; }

    public int guiWidth() { return minecraft.m_91268_().m_85445_(); }

    public int guiHeight() { return minecraft.m_91268_().m_85446_(); }

    public void m_280262_() { bufferSource.m_109911_(); }

    /** As in the game, the shader colour: it tints all that is drawn after it. */
    public void m_280246_(float r, float g, float b, float a) { RenderSystem.setShaderColor(r, g, b, a); }

    /** A Java2D context on the frame with the pose (and GUI scale) applied and the scissor set. */
    private Graphics2D g() {
        BufferedImage frame = minecraft.frame();
        Graphics2D g = frame.createGraphics();
        double s = minecraft.m_91268_().m_85449_();
        Rectangle clip = scissors.peekLast();
        if (clip != null) g.setClip(clip);
        Matrix4f m = pose.m_85850_().m_252922_();
        g.setTransform(new AffineTransform(m.m00() * s, m.m01() * s, m.m10() * s, m.m11() * s, m.m30() * s, m.m31() * s));
        g.setComposite(AlphaComposite.SrcOver);
        return g;
    }

    private Color tint(int argb) {
        float[] color = RenderSystem.getShaderColor();
        int a = (int) ((argb >>> 24) * color[3]), r = (int) ((argb >> 16 & 255) * color[0]),
                gr = (int) ((argb >> 8 & 255) * color[1]), b = (int) ((argb & 255) * color[2]);
        return new Color(clamp(r), clamp(gr), clamp(b), clamp(a));
    }

    private static int clamp(int v) { return Math.max(0, Math.min(255, v)); }

    public void m_280509_(int x1, int y1, int x2, int y2, int argb) { m_285795_(RenderType.gui(), x1, y1, x2, y2, 0, argb); }

    /**
     * The render type and z are ignored in this stub, where every fill goes to the same image; in
     * the game the type picks how the quad is drawn and z sets its depth.
     */
    public void m_285795_(RenderType type, int x1, int y1, int x2, int y2, int z, int argb) { fillRect(x1, y1, x2, y2, argb); }

    public void fill(RenderType type, int x1, int y1, int x2, int y2, int argb) { fillRect(x1, y1, x2, y2, argb); }

    private void fillRect(int x1, int y1, int x2, int y2, int argb) {
        if ((argb >>> 24) == 0) return;
        Graphics2D g = g();
        g.setColor(tint(argb));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        g.dispose();
    }

    public void m_280024_(int x1, int y1, int x2, int y2, int from, int to) {
        Graphics2D g = g();
        g.setPaint(new GradientPaint(0, y1, tint(from), 0, y2, tint(to)));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        g.dispose();
    }

    /** Scissor in GUI coordinates (the pose does not move it, as in 1.20.1); nested ones intersect. */
    public void m_280588_(int x1, int y1, int x2, int y2) {
        double s = minecraft.m_91268_().m_85449_();
        Rectangle r = new Rectangle((int) (x1 * s), (int) (y1 * s), (int) ((x2 - x1) * s), (int) ((y2 - y1) * s));
        Rectangle top = scissors.peekLast();
        scissors.addLast(top == null ? r : top.intersection(r));
    }

    public void m_280618_() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.removeLast();
    }

    // ---- text ----

    public int m_280056_(Font font, String text, int x, int y, int argb, boolean shadow) { return text(font, text, Style.EMPTY, x, y, argb, shadow); }

    public int drawString(Font font, String text, int x, int y, int argb) { return m_280056_(font, text, x, y, argb, true); }

    public int m_280614_(Font font, Component text, int x, int y, int argb, boolean shadow) {
        int[] cx = { x };
        text.visit((s, st) -> cx[0] = text(font, s, st, cx[0], y, argb, shadow), Style.EMPTY);
        return cx[0];
    }

    public int drawString(Font font, Component text, int x, int y, int argb) { return m_280614_(font, text, x, y, argb, true); }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        return text(font, text.text(), text.style(), x, y, argb, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int argb) { return m_280649_(font, text, x, y, argb, true); }

    public void m_280137_(Font font, String text, int cx, int y, int argb) { m_280056_(font, text, cx - font.m_92895_(text) / 2, y, argb, true); }

    public void m_280653_(Font font, Component text, int cx, int y, int argb) { m_280614_(font, text, cx - font.m_92852_(text) / 2, y, argb, true); }

    /** Draws the text (style colour wins over argb, as in the game; alpha 0 means opaque) and returns the x after it. */
    private int text(Font font, String s, Style style, int x, int y, int argb, boolean shadow) {
        String p = Font.plain(s);
        if ((argb & 0xFC000000) == 0) argb |= 0xFF000000;
        if (style.getColor() != null) argb = argb & 0xFF000000 | style.getColor();
        if (shadow) glyphs(p, x + 1, y + 1, (argb & 0xFCFCFC) >> 2 | argb & 0xFF000000);
        glyphs(p, x, y, argb);
        // Returns the x after the text even with a shadow, where the game's font adds one more
        // pixel for a shadowed string.
        return x + font.m_92895_(p);
    }

    private void glyphs(String p, int x, int y, int argb) {
        if (p.isEmpty()) return;
        Graphics2D g = g();
        g.setColor(tint(argb));
        if (!systemFontBroken) {
            try {
                g.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 8));
                for (int i = 0; i < p.length(); i++) g.drawString(String.valueOf(p.charAt(i)), x + i * Font.ADVANCE, y + 7);
                g.dispose();
                return;
            } catch (Throwable t) {
                systemFontBroken = true; // no fonts on this machine: fall back to blocks
            }
        }
        for (int i = 0; i < p.length(); i++) if (p.charAt(i) != ' ') g.fillRect(x + i * Font.ADVANCE, y + 1, Font.ADVANCE - 1, 7);
        g.dispose();
    }

    // ---- textures and items ----

    public void m_280163_(ResourceLocation tex, int x, int y, float u, float v, int w, int h, int texW, int texH) {
        m_280411_(tex, x, y, w, h, u, v, w, h, texW, texH);
    }

    public void blit(ResourceLocation tex, int x, int y, int u, int v, int w, int h) { m_280411_(tex, x, y, w, h, u, v, w, h, 256, 256); }

    public void blit(ResourceLocation tex, int x, int y, int z, float u, float v, int w, int h, int texW, int texH) {
        m_280411_(tex, x, y, w, h, u, v, w, h, texW, texH);
    }

    /** Draws the texture region if its pixels are known (a DynamicTexture), else a blank placeholder rectangle (missing art). */
    public void m_280411_(ResourceLocation tex, int x, int y, int w, int h, float u, float v, int uw, int vh, int texW, int texH) {
        NativeImage img = minecraft.m_91097_().pixelsOf(tex);
        Graphics2D g = g();
        if (img == null) {
            g.setColor(tint(0x80808080));
            g.fillRect(x, y, w, h);
        } else {
            BufferedImage src = tinted(img.toBufferedImage());
            double sx = src.getWidth() / (double) texW, sy = src.getHeight() / (double) texH;
            int u0 = (int) (u * sx), v0 = (int) (v * sy), u1 = (int) ((u + uw) * sx), v1 = (int) ((v + vh) * sy);
            g.drawImage(src, x, y, x + w, y + h, u0, v0, Math.max(u0 + 1, u1), Math.max(v0 + 1, v1), null);
        }
        g.dispose();
    }

    /** The texture's pixels times the shader colour. */
    private static BufferedImage tinted(BufferedImage src) {
        float[] c = RenderSystem.getShaderColor();
        if (c[0] == 1 && c[1] == 1 && c[2] == 1 && c[3] == 1) return src;
        BufferedImage out = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < src.getHeight(); y++)
            for (int x = 0; x < src.getWidth(); x++) {
                int p = src.getRGB(x, y);
                out.setRGB(x, y, (int) ((p >>> 24) * c[3]) << 24 | (int) ((p >> 16 & 255) * c[0]) << 16 | (int) ((p >> 8 & 255) * c[1]) << 8 | (int) ((p & 255) * c[2]));
            }
        return out;
    }

    public void m_280480_(ItemStack stack, int x, int y) { item(stack, x, y); }

    /**
     * The entity and seed are ignored in this stub; the game passes them on to choose the item's
     * model.
     */
    public void m_280638_(LivingEntity entity, ItemStack stack, int x, int y, int seed) { item(stack, x, y); }

    /** Items have no art here: a 16x16 placeholder for a non-empty stack. */
    private void item(ItemStack stack, int x, int y) {
        if (stack.m_41619_()) return;
        fillRect(x + 1, y + 1, x + 15, y + 15, 0xFF8B8B8B);
    }
}
