// Stand-in for the game's SharedSuggestionProvider, for running the mod without the game or loader.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/** What a command source can complete from; also the shared filter for completions. */
public interface SharedSuggestionProvider {

    Collection<String> getOnlinePlayerNames();

    /** Suggests the candidates that start with what has been typed of the word, case ignored. */
    static CompletableFuture<Suggestions> suggest(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String candidate : candidates) {
            // This is a plain prefix match; the game also matches the typed text just after an
            // underscore inside a candidate.
            if (candidate.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(candidate);
        }
        return builder.buildFuture();
    }
}
