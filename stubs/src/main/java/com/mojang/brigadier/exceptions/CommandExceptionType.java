// Stand-in for Brigadier's CommandExceptionType, so this project runs here without the game.
package com.mojang.brigadier.exceptions;

public interface CommandExceptionType {
}
