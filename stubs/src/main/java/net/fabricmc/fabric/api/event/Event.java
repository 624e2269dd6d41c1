// Stand-in for the loader API's Event, for running the mod without the game or loader.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * An event: listeners register here and the host calls {@link #invoker()}, which dispatches to
 * all of them in registration order.
 */
public final class Event<T> {
    /** Every event created, so the harness can clear all listeners before a new boot. */
    private static final List<Event<?>> ALL = new CopyOnWriteArrayList<>();

    private final Class<? super T> type;
    private final Function<T[], T> invokerFactory;
    private T[] handlers;
    private volatile T invoker;

    Event(Class<? super T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        clear();
        ALL.add(this);
    }

    public T invoker() {
        return invoker;
    }

    /**
     * Phases are not supported; Fabric's Event also takes a phase id to order listeners.
     */
    public synchronized void register(T listener) {
        if (listener == null) throw new NullPointerException("Tried to register a null listener!");
        T[] grown = Arrays.copyOf(handlers, handlers.length + 1);
        grown[handlers.length] = listener;
        handlers = grown;
        invoker = invokerFactory.apply(grown);
    }

    @SuppressWarnings("unchecked")
    private synchronized void clear() {
        handlers = (T[]) Array.newInstance(type, 0);
        invoker = invokerFactory.apply(handlers);
    }

    /** Stub-only: drops the listeners of every event, as a fresh game start would have none. */
    public static void clearAllListeners() {
        ALL.forEach(Event::clear);
    }
}
