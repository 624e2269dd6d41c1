// Stand-in for the command library's Suggestion, for running the mod without the game or loader.
package com.mojang.brigadier.suggestion;

/** One completion: the text that replaces the input from {@code start} on. */
public record Suggestion(int start, String text) {

    public String getText() {
        return text;
    }

    public int getStart() {
        return start;
    }
}
