// Stand-in for Forge's FMLCommonSetupEvent, so this project runs here without the game.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {}
