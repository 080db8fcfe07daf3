// Stand-in for Forge's event bus implementation, so this project runs here without the game.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Listeners by event class (subclasses included), ordered by priority then registration. */
public class EventBus implements IEventBus {
    private static final class Listener {
        final Object owner;
        final EventPriority priority;
        final boolean receiveCanceled;
        Class<?> type; // null: a lambda whose event type is learnt from its first cast
        final Consumer<Object> call;
        final List<Class<?>> refused = new CopyOnWriteArrayList<>();

        Listener(Object owner, EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Object> call) {
            this.owner = owner; this.priority = priority; this.receiveCanceled = receiveCanceled; this.type = type; this.call = call;
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final String name;

    public EventBus(String name) { this.name = name; }

    public void clear() { listeners.clear(); }

    @Override
    public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            // Forge registers only public methods; this stub reads every declared method, private
            // and protected ones included, and makes each one accessible before calling it.
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
                if (sub == null || Modifier.isStatic(m.getModifiers()) != isClass) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                    throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take one Event");
                m.setAccessible(true);
                Object inst = isClass ? null : target;
                add(new Listener(target, sub.priority(), sub.receiveCanceled(), m.getParameterTypes()[0], e -> invoke(m, inst, e)));
            }
        }
    }

    private static void invoke(Method m, Object inst, Object event) {
        try {
            m.invoke(inst, event);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException r) throw r;
            if (t instanceof Error er) throw er;
            throw new RuntimeException(t);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) { addListener(EventPriority.NORMAL, false, consumer); }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) { addListener(priority, false, consumer); }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
        // Forge works out a lambda's event type when the lambda is added. This stub stores no
        // type, so the consumer is offered every posted event. The event classes it refuses are
        // learnt only when post catches the failed cast.
        add(new Listener(consumer, priority, receiveCanceled, null, (Consumer<Object>) (Consumer<?>) consumer));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(consumer, priority, receiveCanceled, eventType, (Consumer<Object>) (Consumer<?>) consumer));
    }

    private void add(Listener l) {
        List<Listener> all = new ArrayList<>(listeners);
        all.add(l);
        all.sort(Comparator.comparingInt(x -> x.priority.ordinal()));
        listeners.clear();
        listeners.addAll(all);
    }

    @Override
    public void unregister(Object target) { listeners.removeIf(l -> l.owner == target); }

    @Override
    public boolean post(Event event) {
        for (Listener l : listeners) {
            if (l.type != null && !l.type.isInstance(event)) continue;
            if (l.refused.contains(event.getClass())) continue;
            if (event.isCancelable() && event.isCanceled() && !l.receiveCanceled) continue;
            event.setPhase(l.priority);
            if (l.type != null) {
                l.call.accept(event);
                continue;
            }
            try {
                l.call.accept(event);
            } catch (ClassCastException cce) {
                // a lambda listener for another event type: its bridge cast failed before its body ran
                StackTraceElement[] st = cce.getStackTrace();
                if (st.length == 0 || !st[0].getClassName().equals(EventBus.class.getName())) throw cce;
                l.refused.add(event.getClass());
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    @Override
    public String toString() { return "EventBus[" + name + "]"; }
}
