// Stand-in for Brigadier's Message, so this project runs here without the game.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
