// Stand-in for Mojang's InputConstants (key codes as GLFW numbers them), so this project runs here without the game.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

public class InputConstants {
    public static final int KEY_P = GLFW.GLFW_KEY_P, KEY_ESCAPE = GLFW.GLFW_KEY_ESCAPE, KEY_RETURN = GLFW.GLFW_KEY_ENTER;
    public static final Key UNKNOWN = Type.KEYSYM.getOrCreate(-1);

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        private final Map<Integer, Key> keys = new HashMap<>();

        public Key getOrCreate(int value) { return keys.computeIfAbsent(value, v -> new Key(this, v)); }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }

        public int getValue() { return value; }

        public String getName() { return type == Type.MOUSE ? "key.mouse." + (value + 1) : "key.keyboard." + value; }

        @Override
        public String toString() { return getName(); }
    }

    /**
     * The scancode is ignored here, unlike the game, which returns a SCANCODE key when keysym is
     * -1.
     */
    public static Key getKey(int keysym, int scancode) { return Type.KEYSYM.getOrCreate(keysym); }
}
