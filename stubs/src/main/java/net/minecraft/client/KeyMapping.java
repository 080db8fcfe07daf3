// Stand-in for Minecraft 1.20.1's KeyMapping, so this project runs here without the game.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final String category;
    private final IKeyConflictContext context;
    private InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) { this(name, InputConstants.Type.KEYSYM, keyCode, category); }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, keyCode, category);
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.context = context;
        this.key = type.getOrCreate(keyCode);
        ALL.add(this);
    }

    public String getName() { return name; }

    public InputConstants.Key getKey() { return key; }

    public void setKey(InputConstants.Key k) { key = k; }

    public boolean m_90857_() { return down && context.isActive(); }

    public void m_7249_(boolean v) { down = v; }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /**
     * The scancode argument is ignored in this stub; the game also matches a key bound by scancode
     * when the keysym passed is unknown.
     */
    public boolean m_90832_(int keysym, int scancode) { return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keysym; }

    public boolean m_90830_(int button) { return key.getType() == InputConstants.Type.MOUSE && key.getValue() == button; }

    /** A press of the key: the first mapping bound to it whose context is active counts a click, as Forge does. */
    public static void click(InputConstants.Key k) {
        for (KeyMapping m : ALL) {
            if (m.key == k && m.context.isActive()) {
                m.clickCount++;
                return;
            }
        }
    }

    public static void set(InputConstants.Key k, boolean down) {
        for (KeyMapping m : ALL) if (m.key == k) m.down = down;
    }

    public static void releaseAll() {
        for (KeyMapping m : ALL) m.down = false;
    }

    public static List<KeyMapping> all() { return ALL; }

    @Override
    public int compareTo(KeyMapping o) { return name.compareTo(o.name); }

    @Override
    public String toString() { return name + "=" + key; }
}
