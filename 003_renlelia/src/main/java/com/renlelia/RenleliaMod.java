/*
 * Registers a common-setup listener on the mod event bus when the mod is built, and that setup
 * queues Net.register as deferred work instead of calling it during the parallel setup phase.
 */
package com.renlelia;

import com.renlelia.net.Net;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod(RenleliaMod.MODID)
public class RenleliaMod {
    public static final String MODID = "renlelia";

    public RenleliaMod() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::commonSetup);
    }

    private void commonSetup(FMLCommonSetupEvent e) {
        e.enqueueWork(Net::register);
    }
}
