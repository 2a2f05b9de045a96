package app.util;

import java.util.Objects;

/**
 * Holder for a value that may be absent.
 */
public final class OptionalValue<T> {

    private final T value;

    private OptionalValue(
        final T initial
    ) {
        this.value = initial;
    }

    /**
     * Returns an empty {@code Optional} instance.  No value is present for this
     * {@code Optional}.
     *
     * <p>Note: Though it may be tempting to do so, avoid testing if an object
     * is empty by comparing with {@code ==} against instances returned by
     * {@code OptionalValue.empty()}. There is no guarantee that it is a singleton.
     */
    public static <T> OptionalValue<T> empty() {
        // A null value means empty, so of(null) and empty() cannot be told apart.
        return new OptionalValue<T>(null);
    }

    /**
     * Returns an {@code Optional} with the specified value.
     *
     * @param initial the value to hold, may be null
     */
    public static <T> OptionalValue<T> of(
        final T initial
    ) {
        // Accepts null, which gives an empty holder, unlike java.util.Optional.of.
        return new OptionalValue<T>(initial);
    }

    /**
     * If a value is present, returns the value, otherwise throws
     * {@code NullPointerException}.
     */
    public final T get() {
        // Throws NullPointerException when empty; use getOrThrow to get a checked exception
        // instead.
        return Objects.requireNonNull(this.value);
    }

    /**
     * Return the value if present, otherwise return {@code other}.
     *
     * @param other the value to be returned if there is no value present, may
     *              be null
     */
    public final T orElse(
        final T other
    ) {
        return this.value != null
            ? this.value
            : other;
    }

    /**
     * If a value is not present, returns {@code true}, otherwise {@code false}.
     */
    public final boolean isEmpty() {
        return this.value == null;
    }

    /**
     * If a value is present, returns {@code true}, otherwise {@code false}.
     */
    public final boolean isPresent() {
        return this.value != null;
    }

    public final T getNullable() {
        return this.value;
    }

    /**
     * The checked NoValueException makes callers handle absence at compile time.
     */
    public final T getOrThrow() throws NoValueException {
        if (this.value == null) {
            throw new NoValueException();
        }
        return this.value;
    }

    /**
     * It has no message or cause; it only signals that no value is present.
     */
    public static final class NoValueException extends Exception {
    }

    @Override
    public final String toString() {
        if (value == null) {
            return "Optional.empty";
        }
        return "Optional(" + value + ")";
    }

}
