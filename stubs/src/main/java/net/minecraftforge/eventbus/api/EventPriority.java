// Stand-in for Forge's eventbus EventPriority, so this project runs here without the game.
package net.minecraftforge.eventbus.api;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
