// Stand-in for TACZ's AimKey: the aim key mapping (right mouse button) and its press in the world, so this project runs here without the mod.
package com.tacz.guns.client.input;

import org.lwjgl.glfw.GLFW;

import com.mojang.blaze3d.platform.InputConstants;
import com.tacz.guns.GunMod;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = GunMod.MOD_ID, value = Dist.CLIENT)
public final class AimKey {
    public static final KeyMapping AIM_KEY = new KeyMapping("key.tacz.aim.desc", KeyConflictContext.IN_GAME,
            InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.category.tacz");

    private AimKey() {}

    /** A press that reached the aim key aims with the held gun: held while down (HoldToAim), else toggled. */
    @SubscribeEvent
    public static void onAimPress(InputEvent.MouseButton.Post e) {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        if (p == null || mc.f_91080_ != null || !AIM_KEY.m_90830_(e.getButton()) || !GunMod.isGun(p.m_21205_())) return;
        boolean hold = GunMod.HOLD_TO_AIM.get();
        if (e.getAction() == GLFW.GLFW_PRESS) p.aim(hold || !p.isAim());
        else if (hold) p.aim(false);
    }
}
