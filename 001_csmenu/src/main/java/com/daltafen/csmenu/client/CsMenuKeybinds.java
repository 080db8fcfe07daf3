package com.daltafen.csmenu.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Клавиши мода.
 */
public class CsMenuKeybinds {
    /**
     * Открыть меню — по умолчанию N.
     */
    public static final KeyMapping OPEN_MENU =
            new KeyMapping("key.csmenu.open", InputConstants.Type.KEYSYM,
                    GLFW.GLFW_KEY_N, "key.categories.csmenu");

    /** Регистрация бинда. Вызывай из {@code RegisterKeyMappingsEvent}. */
    public static void register(RegisterKeyMappingsEvent event) {
        event.register(OPEN_MENU);
    }
}
