// Stand-in for LrTactical: its melee weapon item lrtactical:melee (which weapon it is lives in the NBT MeleeWeaponId), so this project runs here without the mod.
package com.lrtactical;

import net.minecraft.world.item.Item;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("lrtactical")
public class LrTactical {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "lrtactical");
    public static final RegistryObject<Item> MELEE = ITEMS.register("melee", () -> new Item(new Item.Properties().m_41487_(1)));

    public LrTactical() { ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus()); }
}
