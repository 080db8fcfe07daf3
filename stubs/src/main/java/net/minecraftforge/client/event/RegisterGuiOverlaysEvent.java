// Stand-in for Forge's RegisterGuiOverlaysEvent: the HUD parts in order, mod ones placed around vanilla ones, so this project runs here without the game.
package net.minecraftforge.client.event;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

public class RegisterGuiOverlaysEvent extends Event {
    private final List<NamedGuiOverlay> order;

    public RegisterGuiOverlaysEvent(List<NamedGuiOverlay> order) { this.order = order; }

    private ResourceLocation id(String name) { return new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), name); }

    private int indexOf(ResourceLocation other) {
        for (int i = 0; i < order.size(); i++) if (order.get(i).id().equals(other)) return i;
        throw new IllegalArgumentException("No overlay " + other);
    }

    /**
     * No duplicate-id check here; Forge rejects an overlay id registered twice.
     */
    public void registerAboveAll(String name, IGuiOverlay overlay) { order.add(new NamedGuiOverlay(id(name), overlay)); }

    public void registerAbove(ResourceLocation other, String name, IGuiOverlay overlay) { order.add(indexOf(other) + 1, new NamedGuiOverlay(id(name), overlay)); }
}
