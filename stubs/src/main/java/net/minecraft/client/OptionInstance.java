// Stand-in for Minecraft 1.20.1's OptionInstance, so this project runs here without the game.
package net.minecraft.client;

public class OptionInstance<T> {
    private T value;

    public OptionInstance(T value) { this.value = value; }

    public T m_231551_() { return value; }

    public void set(T v) { value = v; }
}
