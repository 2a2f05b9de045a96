package app.key;

import java.lang.reflect.Method;

/**
 * One subscriber method: an {@code onEvent} method, the event type it takes and a key naming the
 * method. Two holders of the same method are equal.
 */
final class Creative {
    final Method method;
    final Class<?> eventType;
    final String key;

    /**
     * The method must take at least one parameter, since index 0 is read. An example key is
     * "a.Sub#onEvent(a.Ev)".
     */
    Creative(Method method) {
        this.method = method;
        this.eventType = method.getParameterTypes()[0];
        this.key = method.getDeclaringClass().getName() + "#" + method.getName() + "(" + eventType.getName() + ")";
    }

    @Override
    public final boolean equals(Object other) {
        // Equality rests on the key alone, so two Method objects for the same method compare
        // equal.
        return other instanceof Creative && key.equals(((Creative) other).key);
    }

    @Override
    public final int hashCode() {
        return key.hashCode();
    }
}
