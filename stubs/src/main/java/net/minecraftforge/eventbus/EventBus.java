// Stand-in for Forge (not served by a registry here).
package net.minecraftforge.eventbus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.GenericEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

// The event bus: listeners sorted by priority (then registration order), dispatch by event type.
public class EventBus implements IEventBus {
    private final String name;
    private final List<Listener> listeners = new ArrayList<>();
    private volatile Listener[] snapshot = new Listener[0];

    public EventBus() {
        this("bus");
    }

    public EventBus(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private static final class Listener {
        final Object owner;
        Class<?> eventType;          // null: taken from the lambda on first matching post
        final Type genericFilter;    // for GenericEvent listeners
        final EventPriority priority;
        final boolean receiveCanceled;
        final Consumer<Event> invoker;
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();

        Listener(Object owner, Class<?> eventType, Type genericFilter, EventPriority priority, boolean receiveCanceled, Consumer<Event> invoker) {
            this.owner = owner;
            this.eventType = eventType;
            this.genericFilter = genericFilter;
            this.priority = priority;
            this.receiveCanceled = receiveCanceled;
            this.invoker = invoker;
        }
    }

    private synchronized void add(Listener l) {
        int i = 0;
        while (i < listeners.size() && listeners.get(i).priority.ordinal() <= l.priority.ordinal()) i++;
        listeners.add(i, l);
        snapshot = listeners.toArray(new Listener[0]);
    }

    // Registering the same object (or class) twice does nothing, as on Forge's bus.
    private synchronized boolean alreadyRegistered(Object target) {
        for (Listener l : listeners) if (l.owner == target) return true;
        return false;
    }

    @Override
    public void register(Object target) {
        if (alreadyRegistered(target)) return;
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        List<String> seen = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            // Declared methods are scanned, so non-public @SubscribeEvent methods register here
            // too; Forge's bus takes only public ones.
            for (Method m : c.getDeclaredMethods()) {
                SubscribeEvent ann = m.getAnnotation(SubscribeEvent.class);
                if (ann == null) continue;
                // A method of the wrong kind is skipped silently here, where Forge's bus throws an
                // IllegalArgumentException naming it.
                boolean isStatic = Modifier.isStatic(m.getModifiers());
                if (isClass != isStatic) continue; // a Class registers its static listeners, an object its instance ones
                String sig = m.getName() + java.util.Arrays.toString(m.getParameterTypes());
                if (seen.contains(sig)) continue; // overridden in a subclass
                seen.add(sig);
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                    throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take exactly one Event");
                }
                Class<?> evType = m.getParameterTypes()[0];
                Type filter = null;
                if (GenericEvent.class.isAssignableFrom(evType) && m.getGenericParameterTypes()[0] instanceof ParameterizedType pt) {
                    filter = rawOf(pt.getActualTypeArguments()[0]);
                }
                m.setAccessible(true);
                Object instance = isClass ? null : target;
                Consumer<Event> inv = ev -> {
                    try {
                        m.invoke(instance, ev);
                    } catch (InvocationTargetException e) {
                        Throwable c2 = e.getCause();
                        if (c2 instanceof RuntimeException re) throw re;
                        if (c2 instanceof Error er) throw er;
                        throw new RuntimeException(c2);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                };
                add(new Listener(target, evType, filter, ann.priority(), ann.receiveCanceled(), inv));
            }
        }
    }

    private static Type rawOf(Type t) {
        if (t instanceof ParameterizedType p) return p.getRawType();
        if (t instanceof WildcardType w) return null; // wildcard: any generic type
        return t;
    }

    @Override
    public synchronized void unregister(Object target) {
        listeners.removeIf(l -> l.owner == target);
        snapshot = listeners.toArray(new Listener[0]);
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> consumer) {
        addListener(EventPriority.NORMAL, false, consumer);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
        addListener(priority, false, consumer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
        // The event type stays null and is learned per event class while posting; Forge's bus
        // resolves it from the lambda's type argument when the listener is added, and rejects a
        // lambda it cannot resolve.
        add(new Listener(consumer, null, null, priority, receiveCancelled, (Consumer<Event>) (Consumer<?>) consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        add(new Listener(consumer, eventType, null, priority, receiveCancelled, (Consumer<Event>) (Consumer<?>) consumer));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends GenericEvent<? extends F>, F> void addGenericListener(Class<F> genericClassFilter, Consumer<T> consumer) {
        add(new Listener(consumer, null, genericClassFilter, EventPriority.NORMAL, false, (Consumer<Event>) (Consumer<?>) consumer));
    }

    @Override
    public boolean post(Event event) {
        for (Listener l : snapshot) {
            if (l.eventType != null && !l.eventType.isInstance(event)) continue;
            if (l.genericFilter != null) {
                if (!(event instanceof GenericEvent<?> ge) || !l.genericFilter.equals(ge.getGenericType())) continue;
            }
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.eventType == null) {
                Boolean ok = l.accepts.get(event.getClass());
                if (ok == Boolean.FALSE) continue;
                // The first event of a new class runs the listener to find out: if the lambda's
                // own cast throws, that class is remembered as refused, otherwise as accepted, and
                // the listener is not run a second time for this event.
                if (ok == null) {
                    try {
                        l.invoker.accept(event);
                        l.accepts.put(event.getClass(), Boolean.TRUE);
                    } catch (ClassCastException e) {
                        if (!isListenerCast(e, event)) throw e;
                        l.accepts.put(event.getClass(), Boolean.FALSE);
                    }
                    continue;
                }
            }
            l.invoker.accept(event);
        }
        return event.isCanceled();
    }

    // A lambda listener of unknown event type casts the event first; that cast failing means "not my event".
    private static boolean isListenerCast(ClassCastException e, Event event) {
        String msg = e.getMessage();
        if (msg == null || !msg.startsWith("class " + event.getClass().getName() + " cannot be cast")) return false;
        StackTraceElement[] st = e.getStackTrace();
        if (st.length == 0) return true;
        String top = st[0].getClassName();
        return top.equals(EventBus.class.getName()) || top.contains("$$Lambda");
    }

    @Override
    public String toString() {
        return "EventBus[" + name + "]";
    }
}
