// Stand-in for KubeJS with the modpack's scripts: the items kubejs:gradient_case, gradient_key, musickit_case, cs_coin and the command /csskin apply, so this project runs here without the mod.
package dev.latvian.mods.kubejs;

import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

import standin.Launcher;

@Mod(KubeJS.MOD_ID)
public class KubeJS {
    public static final String MOD_ID = "kubejs";
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);

    static {
        ITEMS.register("gradient_case", () -> new CaseItem("gradient_key"));
        ITEMS.register("gradient_key", () -> new Item(new Item.Properties()));
        ITEMS.register("musickit_case", () -> new CaseItem(null));
        ITEMS.register("cs_coin", () -> new Item(new Item.Properties()));
    }

    public KubeJS() {
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        MinecraftForge.EVENT_BUS.register(this);
    }

    /** The modpack's server command that puts the chosen skins on the player's guns; here it only says that it ran. */
    @SubscribeEvent
    public void onCommands(RegisterCommandsEvent e) {
        e.getDispatcher().register(Commands.m_82127_("csskin").then(Commands.m_82127_("apply")
                .then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(c -> {
                    Launcher.current().print("[kubejs] csskin apply " + EntityArgument.m_91474_(c, "player").getScoreboardName());
                    return 1;
                }))));
    }

    /** A case: using it takes the case and one key of that case (when the case has a key) and opens the case's container. */
    static class CaseItem extends Item {
        private final String key;

        CaseItem(String key) {
            super(new Item.Properties());
            this.key = key;
        }

        @Override
        public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
            ItemStack stack = player.m_21120_(hand);
            if (!(player instanceof ServerPlayer sp)) return InteractionResultHolder.m_19098_(stack);
            Inventory inv = sp.m_150109_();
            int keySlot = -1;
            Item keyItem = key == null ? null : ForgeRegistries.ITEMS.getValue(new ResourceLocation(MOD_ID, key));
            for (int i = 0; keyItem != null && keySlot < 0 && i < inv.m_6643_(); i++) if (inv.m_8020_(i).m_150930_(keyItem)) keySlot = i;
            if (keyItem != null && keySlot < 0) {
                sp.m_5661_(Component.m_237113_("This case needs a key"), true);
                return InteractionResultHolder.fail(stack);
            }
            String id = String.valueOf(ForgeRegistries.ITEMS.getKey(this));
            stack.m_41774_(1);
            if (keySlot >= 0) inv.removeItem(keySlot, 1);
            sp.openMenu(new ChestMenu(new Chest(), Component.m_237113_(id)));
            Launcher.current().print("[kubejs] " + sp.getScoreboardName() + " opened " + id);
            return InteractionResultHolder.consume(stack);
        }
    }

    /** The case's container: a chest of 27 slots. */
    private static final class Chest implements Container {
        private final ItemStack[] slots = new ItemStack[27];

        Chest() { java.util.Arrays.fill(slots, ItemStack.f_41583_); }

        @Override
        public int m_6643_() { return slots.length; }

        @Override
        public ItemStack m_8020_(int slot) { return slots[slot]; }

        @Override
        public void m_6836_(int slot, ItemStack stack) { slots[slot] = stack; }
    }
}
