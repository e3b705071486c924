/*
 * Checks that each notifier and dispatcher forwards every method of its listener interface, with
 * its arguments, to the registered listeners and stops forwarding to a removed one. Listeners are
 * dynamic proxies that record each call as its method name and argument list. checkBus invokes
 * each interface method on the bus itself by reflection and compares the recorded calls with the
 * ones it made.
 */
package com.bririnex.shurpg;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Each event bus passes every call, with its arguments, to each registered listener. */
public class ListenerBusTest {
    /**
     * An int parameter gets 7, so a dropped or changed value shows in the recorded text; other
     * primitives get false and references get null.
     */
    private static Object argumentFor(Class<?> type) {
        if (type == int.class) {
            return 7;
        }
        return type.isPrimitive() ? false : null;
    }

    /** A listener that records each call with its arguments. */
    @SuppressWarnings("unchecked")
    private static <T> T recorder(Class<T> listenerType, List<String> calls) {
        return (T) Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[] {listenerType},
                (proxy, method, args) -> {
                    // equals, hashCode and toString are answered by identity and not recorded, so
                    // a bus can find and remove this proxy and they do not add entries to the call
                    // list.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "listener";
                    }
                    // A method without parameters has null args, which is recorded as "[]" to
                    // match the expected text.
                    calls.add(method.getName() + Arrays.toString(args == null ? new Object[0] : args));
                    return null;
                });
    }

    private static <T> void checkBus(ListenerSupport<T> bus, Class<T> listenerType) throws Exception {
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        bus.addListener(recorder(listenerType, first));
        // The second listener is added and then removed, so any call it receives shows a failed
        // removal.
        T removed = recorder(listenerType, second);
        bus.addListener(removed);
        bus.removeListener(removed);
        List<String> expected = new ArrayList<>();
        for (Method method : listenerType.getMethods()) {
            Object[] args = new Object[method.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                args[i] = argumentFor(method.getParameterTypes()[i]);
            }
            // The bus must itself implement the listener interface for this invoke to work. The
            // expected text is built in the same order of getMethods, so the comparison does not
            // depend on that order.
            method.invoke(bus, args);
            expected.add(method.getName() + Arrays.toString(args));
        }
        assertEquals(expected, first);
        assertEquals(new ArrayList<String>(), second);
    }

    @Test
    public void everyBusReachesItsListeners() throws Exception {
        checkBus(new EventNotifier(), EventListener.class);
        checkBus(new ItemNotifier(), ItemListener.class);
        checkBus(new PageEventDispatcher(), Inventory.class);
        checkBus(new PairNotifier(), PairListener.class);
        checkBus(new ResultNotifier(), ResultListener.class);
        checkBus(new TripleEventDispatcher(), TripleListener.class);
        checkBus(new ValueNotifier(), ValueListener.class);
        checkBus(new ActionQueue(), ActionListener.class);
    }
}
