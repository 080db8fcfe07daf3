// Stand-in for Minecraft 1.20.1's RenderType (only its name here), so this project runs here without the game.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public class RenderType {
    private static final RenderType LIGHTNING = new RenderType("lightning");
    private static final RenderType GUI = new RenderType("gui");
    private final String name;

    protected RenderType(String name) { this.name = name; }

    public static RenderType m_110502_() { return LIGHTNING; }

    public static RenderType gui() { return GUI; }

    /**
     * New object per call; the game caches and reuses one per texture.
     */
    public static RenderType m_110458_(ResourceLocation texture) { return new RenderType("entity_cutout_no_cull[" + texture + "]"); }

    @Override
    public boolean equals(Object o) { return o instanceof RenderType r && r.name.equals(name); }

    @Override
    public int hashCode() { return name.hashCode(); }

    @Override
    public String toString() { return name; }
}
