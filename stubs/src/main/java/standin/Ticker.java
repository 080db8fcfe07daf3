// Part of the stand-in launcher: one game tick (server, then client) and one rendered frame, with the events the game fires.
package standin;

import java.awt.Graphics2D;
import java.util.ArrayList;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Matrix4f;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

/**
 * Runs one server tick, one client tick and one frame in a fixed order, firing the Forge events
 * the game would fire. The game behind those events is much smaller: the local player is never
 * moved, and the world is not drawn, only filled with a flat colour.
 */
public final class Ticker {
    private static final double GRAVITY = 0.08;
    private final Launcher launcher;
    private int mouseX, mouseY;
    private int frames;
    /** The camera angles of the last frame, after ComputeCameraAngles listeners changed them. */
    public float cameraYaw, cameraPitch, cameraRoll;
    /** The main hand's pose of the last frame, after RenderHandEvent listeners changed it. */
    public Matrix4f mainHandPose = new Matrix4f();
    private final java.util.Map<String, String> nameTags = new java.util.HashMap<>();

    Ticker(Launcher launcher) { this.launcher = launcher; }

    public void setMouse(int x, int y) {
        mouseX = x;
        mouseY = y;
    }

    public int frames() { return frames; }

    /** One game tick: the server ticks its level and players, then the client ticks, then a frame is drawn. */
    public void tick() {
        MinecraftServer server = launcher.server();
        ServerLevel level = server.m_129783_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level));
        for (ServerPlayer p : new ArrayList<>(level.players())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            move(p);
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        level.tickEntities();
        level.shared().gameTime++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        server.runTasks();
        server.tickCounter();
        launcher.network().pump();

        Minecraft mc = launcher.client();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        launcher.syncClient();
        if (mc.f_91080_ != null) mc.f_91080_.m_86600_();
        LocalPlayer lp = mc.f_91074_;
        if (lp != null) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, lp));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, lp));
        }
        mc.m_91106_().tick();
        mc.m_91397_().tick(mc.f_91073_ != null);
        mc.runTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        launcher.network().pump();
        render();
    }

    /** A player's movement for one tick: its motion, gravity while in the air, landing on a solid block. */
    private static void move(ServerPlayer p) {
        p.tick();
        Vec3 v = p.m_20184_();
        // Ground friction here is a flat 0.6, whereas vanilla uses the block's slipperiness times
        // 0.91 (0.546 for most blocks); air drag 0.91, gravity 0.08 and vertical drag 0.98 follow
        // vanilla.
        v = p.m_20096_() && v.f_82480_ <= 0 ? new Vec3(v.f_82479_ * 0.6, 0, v.f_82481_ * 0.6)
                : new Vec3(v.f_82479_ * 0.91, (v.f_82480_ - GRAVITY) * 0.98, v.f_82481_ * 0.91);
        Vec3 to = p.m_20182_().m_82549_(v);
        BlockPos feet = BlockPos.m_274446_(to);
        boolean ground;
        // Only the block under the new position is checked, so players pass through walls and
        // ceilings, unlike vanilla collision.
        if (v.f_82480_ <= 0 && p.m_9236_().m_8055_(feet).m_280555_()) {
            to = new Vec3(to.f_82479_, feet.m_123342_() + 1, to.f_82481_);
            v = new Vec3(v.f_82479_, 0, v.f_82481_);
            ground = true;
        } else ground = v.f_82480_ <= 0 && p.m_9236_().m_8055_(BlockPos.m_274446_(to.m_82520_(0, -0.01, 0))).m_280555_();
        if (!ground && v.f_82480_ < 0) p.fallDistance -= (float) v.f_82480_;
        if (ground) p.fallDistance = 0;
        p.setOnGround(ground);
        p.m_20256_(v);
        p.setPos(to.f_82479_, to.f_82480_, to.f_82481_);
    }

    /** One frame: the world's render hooks, the HUD overlays and the screen, drawn into the client's frame image. */
    public void render() {
        Minecraft mc = launcher.client();
        frames++;
        Graphics2D g2 = mc.frame().createGraphics();
        g2.setColor(new java.awt.Color(mc.f_91073_ != null ? 0xFF78A7FF : 0xFF1E1E1E, true));
        g2.fillRect(0, 0, mc.frame().getWidth(), mc.frame().getHeight());
        g2.dispose();
        // The partial tick is always 1, so nothing is interpolated between ticks as the game does.
        float pt = 1.0F;
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, pt));
        GuiGraphics g = new GuiGraphics(mc, mc.m_91269_().m_110104_());
        int w = mc.m_91268_().m_85445_(), h = mc.m_91268_().m_85446_();
        if (mc.f_91073_ != null && mc.f_91074_ != null) {
            Camera camera = mc.gameRenderer.getMainCamera();
            camera.setup(mc.f_91074_, pt);
            ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(mc.gameRenderer, camera, pt,
                    camera.getYRot(), camera.getXRot(), 0);
            MinecraftForge.EVENT_BUS.post(angles);
            cameraYaw = angles.getYaw();
            cameraPitch = angles.getPitch();
            cameraRoll = angles.getRoll();
            PoseStack world = new PoseStack();
            for (RenderLevelStageEvent.Stage s : RenderLevelStageEvent.Stage.ALL)
                MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(s, world, new Matrix4f(), frames, pt, camera));
            for (var p : mc.f_91073_.players()) // the name tags of the other players within 64 blocks, printed when they change
                if (p != mc.f_91074_ && p.m_20182_().distanceToSqr(mc.f_91074_.m_20182_()) < 64 * 64) {
                    RenderNameTagEvent e = new RenderNameTagEvent(p, p.m_5446_(), world, mc.m_91269_().m_110104_(), 0xF000F0, pt);
                    MinecraftForge.EVENT_BUS.post(e);
                    String tag = e.getContent().getString();
                    if (!tag.equals(nameTags.put(p.getScoreboardName(), tag))) launcher.print("[nametag] " + p.getScoreboardName() + ": " + tag);
                }
            if (mc.f_91066_.m_92176_().m_90612_() && !mc.f_91066_.f_92062_) {
                PoseStack hand = new PoseStack();
                for (InteractionHand which : InteractionHand.values()) {
                    // Swing and equip progress are always passed as 0.
                    MinecraftForge.EVENT_BUS.post(new RenderHandEvent(which, hand, mc.m_91269_().m_110104_(), 0xF000F0, pt,
                            mc.f_91074_.getXRot(), 0, 0, mc.f_91074_.m_21120_(which)));
                    if (which == InteractionHand.MAIN_HAND) mainHandPose = new Matrix4f(hand.m_85850_().m_252922_());
                }
            }
            mc.m_91269_().m_110104_().m_109911_();
            if (!mc.f_91066_.f_92062_) {
                for (NamedGuiOverlay o : new ArrayList<>(launcher.overlays())) {
                    if (MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(mc.m_91268_(), g, pt, o))) continue;
                    o.overlay().render((ForgeGui) mc.f_91065_, g, pt, w, h);
                    MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(mc.m_91268_(), g, pt, o));
                }
                MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(mc.m_91268_(), g, pt));
            }
        }
        Screen s = mc.f_91080_;
        if (s != null && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(s, g, mouseX, mouseY, pt))) {
            s.m_88315_(g, mouseX, mouseY, pt);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(s, g, mouseX, mouseY, pt));
        }
        g.m_280262_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, pt));
    }
}
