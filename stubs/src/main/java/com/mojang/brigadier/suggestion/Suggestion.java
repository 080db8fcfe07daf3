// Stand-in for Brigadier's Suggestion, so this project runs here without the game.
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;
import com.mojang.brigadier.context.StringRange;

import java.util.Objects;

public class Suggestion implements Comparable<Suggestion> {
    private final StringRange range;
    private final String text;
    private final Message tooltip;

    public Suggestion(StringRange range, String text) {
        this(range, text, null);
    }

    public Suggestion(StringRange range, String text, Message tooltip) {
        this.range = range;
        this.text = text;
        this.tooltip = tooltip;
    }

    public StringRange getRange() { return range; }
    public String getText() { return text; }
    public Message getTooltip() { return tooltip; }

    public String apply(String input) {
        return input.substring(0, range.getStart()) + text + input.substring(range.getEnd());
    }

    public Suggestion expand(String command, StringRange range) {
        if (range.equals(this.range)) {
            return this;
        }
        String before = command.substring(range.getStart(), this.range.getStart());
        String after = command.substring(this.range.getEnd(), range.getEnd());
        return new Suggestion(range, before + text + after, tooltip);
    }

    @Override
    public int compareTo(Suggestion o) {
        return text.compareTo(o.text);
    }

    public int compareToIgnoreCase(Suggestion o) {
        return text.compareToIgnoreCase(o.text);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Suggestion && range.equals(((Suggestion) o).range) && text.equals(((Suggestion) o).text)
                && Objects.equals(tooltip, ((Suggestion) o).tooltip);
    }

    @Override
    public int hashCode() {
        return Objects.hash(range, text, tooltip);
    }

    @Override
    public String toString() {
        // Leaves out the tooltip, which Brigadier's own toString also prints.
        return "Suggestion{range=" + range + ", text='" + text + "'}";
    }
}
