// Stand-in for Brigadier's ParsedArgument, so this project runs here without the game.
package com.mojang.brigadier.context;

public class ParsedArgument<S, T> {
    private final StringRange range;
    private final T result;

    public ParsedArgument(int start, int end, T result) {
        this.range = StringRange.between(start, end);
        this.result = result;
    }

    public StringRange getRange() { return range; }
    public T getResult() { return result; }

    @Override
    public String toString() {
        return "ParsedArgument{range=" + range + ", result=" + result + "}";
    }
}
