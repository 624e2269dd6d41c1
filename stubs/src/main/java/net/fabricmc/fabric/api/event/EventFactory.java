// Stand-in for the loader API's EventFactory, for running the mod without the game or loader.
package net.fabricmc.fabric.api.event;

import java.util.function.Function;

public final class EventFactory {

    private EventFactory() {
    }

    /** An event whose invoker is built from the array of listeners by {@code invokerFactory}. */
    public static <T> Event<T> createArrayBacked(Class<? super T> type, Function<T[], T> invokerFactory) {
        return new Event<>(type, invokerFactory);
    }
}
