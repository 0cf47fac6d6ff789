package net.fabricmc.fabric.api.event;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Fabric API's Event: the invoker calls every registered listener in order. */
public abstract class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private T invoker;

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }

    /** Host: an event whose listeners implement the interface type. */
    public static <T> Event<T> create(Class<T> type) {
        Event<T> event = new Event<>() {
        };
        event.invoker = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            for (T listener : event.listeners) method.invoke(listener, args);
            // Listener results dropped; Fabric invokers can combine them.
            return null;
        }));
        return event;
    }
}
